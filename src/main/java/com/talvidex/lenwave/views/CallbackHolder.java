/*
 * Holds the context given at construction and a listener that setListener can replace at any time.
 */
package com.talvidex.lenwave.views;

import android.content.Context;

public class CallbackHolder {

    private Context context;
    private Listener listener;

    public CallbackHolder(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static interface Listener {

    }

}
