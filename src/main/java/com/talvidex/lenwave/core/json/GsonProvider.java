package com.talvidex.lenwave.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The shared Gson for server responses. Dates use the app's format, yyyy-MM-dd HH:mm:ss.
 */
public class GsonProvider {

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static Gson getGson() {
        return gson;
    }
}
