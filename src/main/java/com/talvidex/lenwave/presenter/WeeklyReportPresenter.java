/*
 * Loads the weekly report notification from the server and passes it to a
 * WeeklyNotificationCallback. loadWeeklyReport gets a request for "Report/Weekly" from the base
 * presenter and sets a callback that parses the raw JSON with parseWeeklyReport. It then posts the
 * request without adding any parameters. The result wrapper holds a single WeeklyNotification,
 * which goes to onNotificationLoaded, and failure passes only the message to onError.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.message.models.WeeklyNotification;
import com.talvidex.lenwave.views.callback.WeeklyNotificationCallback;

public class WeeklyReportPresenter extends BasePresenter {

    private WeeklyNotificationCallback view;

    public WeeklyReportPresenter(Context context, WeeklyNotificationCallback view) {
        super(context);
        this.view = view;
    }

    public void loadWeeklyReport() {
        ApiRequest api = createRequest("Report/Weekly");
        api.setCallback(new ApiRequest.ApiCallback<WeeklyNotification>() {
            @Override
            public void onSuccess(ResultEntity<WeeklyNotification> response) {
                view.onNotificationLoaded(response.Data);
            }

            @Override
            public ResultEntity parseResult(String rawJsonData) {
                return parseWeeklyReport(rawJsonData);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errMsg) {
                // Only the message reaches the view; error and statusCode are not passed on.
                view.onError(errMsg);
            }
        });

        api.post();
    }

    private ResultEntity<WeeklyNotification> parseWeeklyReport(String data) {
        Gson gson = GsonProvider.getGson();
        // The TypeToken keeps the ResultEntity's generic type, so Data is built as a
        // WeeklyNotification object rather than a map.
        return gson.fromJson(data, new TypeToken<ResultEntity<WeeklyNotification>>() {
        }.getType());
    }

}
