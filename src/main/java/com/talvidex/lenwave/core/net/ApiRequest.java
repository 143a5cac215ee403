/*
 * Builds and sends one HTTP request through afinal's FinalHttp and serves as its own response
 * callback. Callers construct it with a URL, chain addParam and header methods, set a callback,
 * then call get, post, postParams, postJson or postSync. The asynchronous sends call showLoading,
 * and onSuccess and onFailure hide any dialog before dispatching. Parameters accumulate in one
 * AjaxParams, so a second send on the same instance repeats the earlier parameters. Responses go
 * to the ApiCallback when it is set, otherwise to the ResultCallback.
 */
package com.talvidex.lenwave.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.InvalidArgumentException;
import com.talvidex.lenwave.core.auth.AuthKeys;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.version.VersionHelper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.utils.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.entity.StringEntity;

public class ApiRequest extends AjaxCallBack {

    private String url;
    /**
     * This is static, so every ApiRequest shares the Context of the most recent constructor call.
     * The progress dialog, the failure handler and the vouchers hand-off all read it.
     */
    private static Context context;

    private boolean showProgress;
    private String loadingMessage;
    private ProgressDialog progressDialog;

    private AjaxParams params;
    private FinalHttp http;

    private ApiCallback callback;
    private ResultCallback<?> resultCallback;

    /**
     * An empty URL is rejected before any client is created. The user agent is the system
     * http.agent value with " HiSports/" and the current version name appended.
     */
    public ApiRequest(Context context, String url) throws InvalidArgumentException {
        if (Validator.isEmpty(url)) throw new InvalidArgumentException();
        this.http = new FinalHttp();
        this.params = new AjaxParams();

        String userAgent = System.getProperty("http.agent") + " HiSports/" + VersionHelper.getCurrentVersion(context).getVersionName();
        http.configUserAgent(userAgent);

        this.url = url;
        ApiRequest.context = context;
    }

    public ApiRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest addParam(String key, InputStream value) {
        params.put(key, value);
        return this;
    }

    public ApiRequest addParam(String key, File file) throws FileNotFoundException {
        params.put(key, file);
        return this;
    }

    @Deprecated
    public ApiRequest addCommonHeaders() {
        String token = AuthSession.getAuthToken();
        http.addHeader("auth_token", token);
        http.addHeader("APPKey", "YOUR_APP_KEY");
        http.addHeader("app_country", Locale.getDefault().getCountry());
        http.addHeader("app_language", Locale.getDefault().getLanguage());
        return this;
    }

    public ApiRequest addAuthHeaders() {

        // This builds Basic auth with the primary key as the user name and an empty password.
        // NO_WRAP keeps the Base64 text on one line, as a header value must be.
        String encodedKey = Base64.encodeToString((AuthKeys.primaryKey + ":").getBytes(), Base64.NO_WRAP);
        http.addHeader("Authorization", "Basic " + encodedKey);

        http.addHeader("ipt-access-token", AuthSession.getAuthToken());

        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        http.addHeader("app_country", country);
        http.addHeader("app_language", language);

        return this;
    }

    public ApiRequest useV1Format() {
        return addCommonHeaders();
    }

    public ApiRequest useV2Format() {
        return addAuthHeaders();
    }

    private void showLoading() {
        // The dialog is created once and then reused. Showing it is skipped when it is already
        // visible, so repeated sends do not stack dialogs.
        if (showProgress && progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }

        if (showProgress) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(loadingMessage);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideLoading() {
        // Does nothing when no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Deprecated
    public ApiRequest setCallback(ApiCallback callback) {
        this.callback = callback;
        return this;
    }

    public ApiRequest setResultCallback(ResultCallback<?> resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }

    public void get() {
        showLoading();
        http.get(url, this);
    }

    public void post() {
        showLoading();
        http.post(url, params, this);
    }

    public void postParams(Map<String, String> map) {

        showLoading();
        // The caller's map is modified in place. APPKey is added only when missing, so a value the
        // caller supplied is kept.
        if (!map.containsKey("APPKey")) {
            map.put("APPKey", "YOUR_APP_KEY");
        }

        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            params.put(entry.getKey(), entry.getValue());
        }
        http.post(url, params, this);
    }

    public void execute() {
        post();
    }

    public void postAsync(Map<String, String> map) {
        postParams(map);
    }

    /**
     * The body is serialized by a new Gson into a UTF-8 JSON entity. Parameters added with
     * addParam are not sent with it.
     */
    public void postJson(Object body) throws UnsupportedEncodingException {
        showLoading();
        Gson gson = new Gson();
        String value = gson.toJson(body);

        StringEntity entity = new StringEntity(value, "utf-8");
        http.post(url, entity, "application/json", this);
    }

    /**
     * Blocks the calling thread until the response arrives. It shows no dialog, runs neither
     * callback, and returns FinalHttp's raw result.
     */
    public Object postSync(Map<String, String> map) {

        if (!map.containsKey("APPKey"))
            map.put("APPKey", "YOUR_APP_KEY");

        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            params.put(entry.getKey(), entry.getValue());
        }

        return http.postSync(url, params);
    }

    @Override
    public void onSuccess(Object o) {
        hideLoading();
        // ApiCallback takes precedence: when both callbacks are set, resultCallback never hears of
        // a success or a failure.
        if (callback != null) {
            handleResult(o);
        } else if (resultCallback != null) {
            resultCallback.handleResponse(o.toString());
        }
    }

    @Override
    public void onFailure(Throwable t, int errNo, String errMsg) {
        hideLoading();
        // Runs on every failure, including those that handleResult raises for a null or
        // unsuccessful result, and runs before any callback is told.
        DensityUtils.handleRequestFailure(context);
        if (callback != null) {
            callback.onFailure(t, errNo, errMsg);
        } else if (resultCallback != null) {
            resultCallback.onError(t, errNo, errMsg);
        }
    }

    /**
     * A null parse gives code -1, and a non-success result passes Ret and Msg to onFailure.
     * An exception from parseResult is printed and passed to onFailure with code -1; one from
     * onSuccess is only printed.
     */
    private void handleResult(Object o) {
        ResultEntity entity;
        try {
            entity = callback.parseResult(o.toString());
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e, -1, "unknown error");
            return;
        }
        try {
            if (entity == null) {
                onFailure(new Throwable(), -1, "unknown error");
                return;
            }
            if (entity.isSuccess()) {

                // Vouchers reach the application before onSuccess runs.
                if (entity.Vouchers != null && entity.Vouchers.size() > 0) {
                    ((SportApplication) context.getApplicationContext()).onVouchersReceived(entity.Vouchers);
                }
                callback.onSuccess(entity);
            } else {
                // This onFailure call sits inside the second try, so an exception thrown by
                // callback.onFailure here is only printed.
                onFailure(new Throwable(), entity.Ret, entity.Msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ApiCallback<T> {
        default void onSuccess(ResultEntity<T> t) { }

        ResultEntity parseResult(String json);

        default void onFailure(Throwable t, int errNo, String errMsg) { }
    }

}
