package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Region checks read the default Locale, which setLocale changes. Chinese means the language
 * "zh" (zh_CN and zh_TW); the China (domestic) region means the country "CN"; everything else is
 * international.
 */
public class RegionUtils {

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isDomesticRegion() {
        return isChinaRegion();
    }

    public static boolean isInternational() {
        return !isDomesticRegion();
    }

    /**
     * The device type names (R.array.device_type) exist in Chinese only, so Chinese locales are
     * the supported ones.
     */
    public static boolean isSupportedRegion() {
        return isChinese();
    }

    /**
     * "zh_CN" gives Locale("zh", "CN"); a value without "_" gives a language-only Locale.
     */
    public static Locale parseLocale(String value) {
        String[] parts = value.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * Makes the locale the default and applies it to the resources of the context and of its
     * application.
     */
    public static void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        applyLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
