// Stand-in for AndroidEventBus (org.simple:androideventbus, not served): the thread a @Subscriber method runs on.
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main (UI) thread. */
    MAIN,
    /** On the thread that called post. */
    POST,
    /** On a background thread. */
    ASYNC
}
