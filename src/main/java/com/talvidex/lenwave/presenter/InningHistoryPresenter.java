/*
 * Loads inning and pedometer history lists from the server and reports them to an InningCallback
 * supplied at construction. Each load method creates a request for its endpoint, attaches a
 * callback that parses the reply with Gson into a typed ResultEntity, and posts a PostParams
 * object flattened into form fields by FieldMapper. Results and errors go straight to the view
 * with no null check, so the view given to the constructor has to be non-null.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.InningCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class InningHistoryPresenter extends BasePresenter {

    public InningHistoryPresenter(Context context, InningCallback view) {
        super(context);
        this.view = view;
    }

    private InningCallback view;

    /**
     * Sends deviceType and startTime as form fields; on success only result.Data reaches the view,
     * and on failure only the server message, not the status code or error.
     */
    public void loadInningHistory(int deviceType, String startTime) {
        ApiRequest apiRequest = createRequest("Inning/History");
        apiRequest.setCallback(new ApiRequest.ApiCallback<List<InningEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<InningEntity>> result) {
                view.onInningsLoaded(result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseInnings(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onError(message);
            }
        });
        InningHistoryPresenter.PostParams params = new InningHistoryPresenter.PostParams();
        params.deviceType = deviceType;
        params.startTime = startTime;
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Reuses PostParams with only startTime set, so deviceType keeps its default of 0. Failures go
     * to onPedometerError rather than onError.
     */
    public void loadPedometerHistory(String startTime) {
        ApiRequest apiRequest = createRequest("Pedometer/History");

        apiRequest.setCallback(new ApiRequest.ApiCallback<List<PedometerEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<PedometerEntity>> result) {
                view.onPedometerLoaded(result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parsePedometers(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onPedometerError(message);
            }
        });
        PostParams params = new PostParams();
        params.startTime = startTime;
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * The two parsers are kept separate because each TypeToken has to name the concrete element
     * type for Gson to build the right list items.
     */
    private ResultEntity<List<InningEntity>> parseInnings(String json) {
        Type type = new TypeToken<ResultEntity<List<InningEntity>>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    private ResultEntity<List<PedometerEntity>> parsePedometers(String json) {
        Type type = new TypeToken<ResultEntity<List<PedometerEntity>>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    /**
     * Field names become the posted parameter names through FieldMapper, so renaming a field
     * changes the request the server receives.
     */
    class PostParams implements Serializable {
        public int deviceType;
        public String startTime;
    }

}
