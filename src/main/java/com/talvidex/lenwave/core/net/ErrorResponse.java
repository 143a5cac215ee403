/*
 * Holds the code and message of a server error body, filled by Gson in parse using the shared
 * GsonProvider instance. Fields stay 0 and null when the JSON lacks them.
 */
package com.talvidex.lenwave.core.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;

public class ErrorResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static ErrorResponse parse(String json) {
        Gson gson = GsonProvider.getGson();
        return (ErrorResponse) gson.fromJson(json, new TypeToken<ErrorResponse>() {}.getType());
    }
}
