/*
 * Turns a response body into a typed result. Bodies containing the text error_code are parsed as
 * ErrorResponse and reported through onFailure; other bodies are deserialized by Gson into the
 * type from getType and passed to onSuccess. Any exception, including one thrown by onSuccess,
 * becomes onFailure with code -1. onError forwards transport failures to onFailure.
 */
package com.talvidex.lenwave.core.net;

import com.google.gson.Gson;
import com.talvidex.lenwave.core.json.GsonProvider;

import java.lang.reflect.Type;

public abstract class ResultCallback<T> {

    public void handleResponse(String body) {

        try {
            if (body.contains("error_code")) {
                ErrorResponse response = ErrorResponse.parse(body);
                onFailure(response.getCode(), response.getMessage());
            } else {
                Gson gson = GsonProvider.getGson();
                Type type = getType();
                onSuccess((T) gson.fromJson(body, type));
            }
        } catch (Exception e) {
            onFailure(-1, "数据异常错误");
        }
    }

    public abstract Type getType();

    public void onError(Throwable t, int code, String message) {
        onFailure(code, message);
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String errorMessage);

}
