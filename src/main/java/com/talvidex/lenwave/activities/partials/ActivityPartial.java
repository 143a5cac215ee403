/*
 * Base for helpers that drive part of a screen through the Activity they hold.
 */
package com.talvidex.lenwave.activities.partials;

import android.app.Activity;

public abstract class ActivityPartial {

    protected Activity activity;

    public ActivityPartial(Activity activity) {
        this.activity = activity;
    }

}
