/*
 * Loads the running statistics list from the server and passes it to a SportsStatisticsCallback.
 * loadStats gets a request for "Running/Stats" from the base presenter and sets a callback that
 * parses the raw JSON with parseStats into a ResultEntity. It then posts the request without
 * adding any parameters. Success hands the wrapper's Data list to onLoaded, and failure hands only
 * the message to onError.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.SportsStatisticsEntity;
import com.talvidex.lenwave.views.callback.SportsStatisticsCallback;

import java.util.List;

public class StatsPresenter extends BasePresenter {

    private SportsStatisticsCallback view;

    public StatsPresenter(Context context, SportsStatisticsCallback view) {
        super(context);
        this.view = view;
    }

    public void loadStats() {
        ApiRequest api = createRequest("Running/Stats");
        api.setCallback(new ApiRequest.ApiCallback<List<SportsStatisticsEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<SportsStatisticsEntity>> response) {
                view.onLoaded(response.Data);
            }

            @Override
            public ResultEntity parseResult(String rawJsonData) {
                return parseStats(rawJsonData);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errMsg) {
                // Only the message reaches the view; error and statusCode are not passed on.
                view.onError(errMsg);
            }
        });

        api.post();
    }

    private ResultEntity<List<SportsStatisticsEntity>> parseStats(String data) {
        Gson gson = GsonProvider.getGson();
        // The TypeToken carries the generic element type, so the shared Gson from GsonProvider
        // yields SportsStatisticsEntity objects rather than maps.
        return gson.fromJson(data, new TypeToken<ResultEntity<List<SportsStatisticsEntity>>>() {
        }.getType());
    }

}
