/*
 * Callback that delivers a single int value to its implementer.
 */
package com.talvidex.lenwave.running;

public interface ValueListener {
    void onValue(int value);
}
