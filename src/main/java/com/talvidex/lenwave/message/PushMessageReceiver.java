package com.talvidex.lenwave.message;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles one category of JPush notification; the bundle holds the JPush extras.
 */
public abstract class PushMessageReceiver {

    public abstract void onReceive(Context context, Bundle extras);
}
