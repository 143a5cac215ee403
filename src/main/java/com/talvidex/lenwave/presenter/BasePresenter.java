/*
 * Shared base for presenters that keeps the Context passed at construction and builds ApiRequest
 * objects for several server roots, each with its own body format. Subclasses call a create
 * method, attach a callback, then send. Every factory catches InvalidArgumentException from the
 * ApiRequest constructor, prints it and returns null instead of throwing. The parse helpers turn a
 * JSON string into a MsgRet or a ResultEntity envelope using the shared Gson. The toast helpers
 * show long toasts on the stored context.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.InvalidArgumentException;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.old.MsgRet;
import com.talvidex.lenwave.services.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class BasePresenter {
    /**
     * Read by every request factory and toast helper, and by subclasses that fetch system services
     * from it.
     */
    protected Context context = null;


    public BasePresenter(Context ctx) {
        this.context = ctx;
    }


    /**
     * Version 1 means no path prefix and V1 body format, under the API root.
     */
    protected ApiRequest createRequest(String apiName) {
        return createVersionedRequest(apiName, 1);
    }


    protected ApiRequest createVersionedRequest(String path, int ver) {
        String apiUrlRoot = ServerUrls.getApiUrl();
        // Example: ver 1, 0 or any negative value gives "", so "Bug/Report" becomes root +
        // "Bug/Report". Ver 2 gives "v2/api/", so "concours/score" becomes root +
        // "v2/api/concours/score".
        String prefix = ver < 2 ? "" : ("v" + ver + "/api/");
        String apiUrl = apiUrlRoot + prefix;
        ApiRequest apiRequest = null;
        try {
            apiRequest = new ApiRequest(context, apiUrl + path);
            // The format uses the same threshold as the prefix, so a prefixed URL gets V2 format
            // and an unprefixed one gets V1.
            if (ver > 1) {
                apiRequest.useV2Format();
            } else {
                apiRequest.useV1Format();
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }


    /**
     * Wallet endpoints use the wallet root plus "/api/" plus the name, and are sent in V2 format
     * with no version choice.
     */
    protected ApiRequest createPostRequest(String apiName) {
        String apiUrlRoot = ServerUrls.getWalletUrl() + "/api/";
        ApiRequest apiRequest = null;
        try {
            apiRequest = new ApiRequest(context, apiUrlRoot + apiName);
            apiRequest.useV2Format();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }


    protected ApiRequest createServerRequest(String apiName) {
        // No separator is inserted between the mall root and apiName.
        String serverUrl = ServerUrls.getMallUrl() + apiName;
        ApiRequest apiRequest = null;
        try {
            apiRequest = new ApiRequest(context, serverUrl);
            apiRequest.useV1Format();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }


    protected ApiRequest createGenerationRequest(String apiName) {
        // The name is appended to whatever ServerUrls.root returns for the fixed base, and the
        // request is sent in V1 format.
        String serverUrl = ServerUrls.root("http://api.sports-app.example/Generation/") + apiName;

        ApiRequest apiRequest = null;
        try {
            apiRequest = new ApiRequest(context, serverUrl);
            apiRequest.useV1Format();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return apiRequest;
    }


    protected MsgRet parseMsgRet(String msg) {
        Gson gson = GsonProvider.getGson();
        Type dataType = new TypeToken<MsgRet>() {}.getType();
        MsgRet ret = gson.fromJson(msg, dataType);
        return ret;
    }


    protected ResultEntity<String> parseStringResult(String json) {
        Gson gson = GsonProvider.getGson();
        // The anonymous TypeToken subclass keeps the generic argument, so Gson fills Data as a
        // String rather than an untyped value.
        Type dataType = new TypeToken<ResultEntity<String>>() {}.getType();
        ResultEntity<String> ret = gson.fromJson(json, dataType);
        return ret;
    }


    protected ResultEntity<Integer> parseIntResult(String json) {
        Gson gson = GsonProvider.getGson();
        Type dataType = new TypeToken<ResultEntity<Integer>>() {}.getType();
        ResultEntity<Integer> ret = gson.fromJson(json, dataType);
        return ret;
    }


    /**
     * Synchronized on the presenter, so concurrent callers run the toast calls one at a time. Both
     * helpers use LENGTH_LONG.
     */
    protected synchronized void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


    protected synchronized void showToastResId(int textResId) {
        Toast.makeText(context, textResId, Toast.LENGTH_LONG).show();
    }


    /**
     * Returns false both when the text is valid JSON without a "MsgType" key and when it is not
     * valid JSON. In the second case the parse error is only printed.
     */
    protected boolean hasMsgType(String msg) {
        boolean hasMsgType = false;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            hasMsgType = jsonObject.has("MsgType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hasMsgType;
    }
}
