/*
 * Replaces a packed color's alpha with a value from 0 to 255 and keeps its red, green and blue; an
 * alpha outside that range throws.
 */
package com.talvidex.lenwave.core.util;

import android.graphics.Color;

public class ColorUtils {
	public static int withAlpha(int src, int alpha) {
		if (alpha < 0 || alpha > 0xff) {
			throw new IllegalArgumentException("The alpha should be 0 - 255.");
		}
		int red = Color.red(src);
		int green = Color.green(src);
		int blue = Color.blue(src);
		return Color.argb(alpha, red, green, blue);
	}
}
