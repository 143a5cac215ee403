/*
 * Turns the integer sex codes Man (0) and Female (1) into localized strings from the app's
 * resources, using the Context passed at construction.
 */
package com.talvidex.lenwave.entities;

import android.content.Context;
import android.content.res.Resources;

import com.talvidex.lenwave.R;

import java.io.Serializable;

public class SexEntity implements Serializable {
    public static final int Man = 0;
    public static final int Female = 1;

    private Context mContext;

    public SexEntity() {
    }

    public SexEntity(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Any value other than 0 yields the female string, for example 1, 2 or -1. The no-argument
     * constructor leaves mContext null, and this call then throws.
     */
    public String toSimpleString(int sex) {
        Resources resources = mContext.getResources();
        return (sex == Man ? resources.getString(R.string.man)
                : resources.getString(R.string.female));
    }
}
