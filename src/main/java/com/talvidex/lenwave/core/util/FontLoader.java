/*
 * Creates a Typeface from a font file in the application's assets on the first call, then returns
 * that same cached instance on later calls.
 */
package com.talvidex.lenwave.core.util;

import android.graphics.Typeface;

import com.talvidex.lenwave.SportApplication;

public class FontLoader {
    private static Typeface typeface;
    public static Typeface getTypeface(){
        if(typeface == null){
            typeface = Typeface.createFromAsset(
                    SportApplication.getInstance().getAssets(), "fonts/Reznor-Downward-Spiral.ttf");
        }
        return typeface;
    }

}
