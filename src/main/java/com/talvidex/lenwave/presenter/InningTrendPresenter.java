/*
 * Requests trend data for innings, running and pedometer from three endpoints and forwards each
 * result to a TrendCallback together with the unit, mode and startTime the caller asked for. Every
 * method registers a callback that parses the reply into a ResultEntity of TrendEntity through
 * parseTrend. The inning trend posts a PostParams form plus extra parameters added on the request,
 * while the running and pedometer trends add every parameter individually and call post with no
 * form object.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TrendEntity;
import com.talvidex.lenwave.views.callback.TrendCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class InningTrendPresenter extends BasePresenter {

    private TrendCallback view;

    public InningTrendPresenter(Context context, TrendCallback view) {
        super(context);
        this.view = view;
    }

    /**
     * Echoing unit, mode and startTime back in onTrendLoaded lets the view tell which query a
     * reply belongs to when several are in flight.
     */
    public void loadInningTrend(int deviceType, final int unit, final String startTime, final int mode) {
        ApiRequest apiRequest = createRequest("Inning/Trend");
        apiRequest.setCallback(new ApiRequest.ApiCallback<TrendEntity>() {
            @Override
            public void onSuccess(ResultEntity<TrendEntity> result) {
                view.onTrendLoaded(unit, mode, startTime, result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseTrend(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onError(message);
            }
        });

        InningTrendPresenter.PostParams params = new InningTrendPresenter.PostParams();
        params.deviceType = deviceType;
        params.unit = unit;
        // Mode is only sent when positive: mode 3 adds modeArgs=3, while 0 or a negative value
        // leaves the parameter out. This method uses the name modeArgs, whereas the running and
        // pedometer trends use mode.
        if (mode > 0) {
            apiRequest.addParam("modeArgs", mode + "");
        }

        // A null startTime is skipped here, while the running and pedometer variants add it
        // unconditionally.
        if (startTime != null) {
            apiRequest.addParam("startTime", startTime);
        }

        // Only deviceType and unit travel in the form map; mode and start time were attached with
        // addParam above.
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * No device type is sent for running trends; unit is turned into text by concatenation, so 2
     * is sent as "2".
     */
    public void loadRunningTrend(final int unit, final String startTime, final int mode) {
        ApiRequest apiRequest = createRequest("Running/Trend");
        apiRequest.setCallback(new ApiRequest.ApiCallback<TrendEntity>() {
            @Override
            public void onSuccess(ResultEntity<TrendEntity> result) {
                view.onTrendLoaded(unit, mode, startTime, result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseTrend(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onError(message);
            }
        });

        apiRequest.addParam("unit", unit + "");
        apiRequest.addParam("startTime", startTime);

        if (mode > 0) {
            apiRequest.addParam("mode", mode + "");
        }
        apiRequest.post();

    }

    public void loadPedometerTrend(final int unit, final String startTime, final int mode) {
        ApiRequest apiRequest = createRequest("Pedometer/Trend");
        apiRequest.setCallback(new ApiRequest.ApiCallback<TrendEntity>() {
            @Override
            public void onSuccess(ResultEntity<TrendEntity> result) {
                view.onTrendLoaded(unit, mode, startTime, result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseTrend(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onError(message);
            }
        });

        apiRequest.addParam("unit", unit + "");
        apiRequest.addParam("startTime", startTime);

        if (mode > 0) {
            apiRequest.addParam("mode", mode + "");
        }
        apiRequest.post();

    }

    /**
     * The TypeToken names a single TrendEntity, matching the ApiCallback<TrendEntity> type that
     * all three callers declare.
     */
    private ResultEntity<List<TrendEntity>> parseTrend(String json) {
        Type type = new TypeToken<ResultEntity<TrendEntity>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    class PostParams implements Serializable {
        public int deviceType;
        public int unit;
    }
}
