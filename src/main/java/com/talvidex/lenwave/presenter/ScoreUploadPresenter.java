/*
 * Uploads a finished score for one event, along with calorie, duration, trip counts and a guid.
 * The server's OfficialEntity, or the failure message, goes to the UploadCallback2 given at
 * construction.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.OfficialEntity;
import com.talvidex.lenwave.entities.ResultEntity;

public class ScoreUploadPresenter extends BasePresenter {

    private UploadCallback2 listener;

    /**
     * 构造方法
     */
    public ScoreUploadPresenter(Context context, UploadCallback2 listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * 请求
     */
    public void uploadScore(int activityId, int score, float calorie, int duration, String guid
                            ,int numberOfTrips,int maxCountOfTrips) {



        ApiRequest request = createRequest("Official/UploadScore");
        request.setCallback(new ApiRequest.ApiCallback<OfficialEntity>() {

            @Override
            public void onSuccess(ResultEntity<OfficialEntity> model) {
                listener.onUploadSuccess(model.Data);
            }

            @Override
            public ResultEntity parseResult(String body) {
                // Qualified so the anonymous parseResult reaches the outer method of the same name
                // instead of calling itself.
                return ScoreUploadPresenter.this.parseResult(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onUploadFailed(reason);
            }

        });



        // Every value is sent as text through string concatenation. For example, a calorie of 12.5
        // becomes "12.5" and a null guid becomes the text "null".
        request.addParam("eventId", "" + activityId);
        request.addParam("count", "" + score);
        request.addParam("calorie", "" + calorie);
        request.addParam("duration", "" + duration);
        request.addParam("guid", "" + guid);
        request.addParam("numberOfTrips", "" + numberOfTrips);
        request.addParam("maxCountOfTrips", "" + maxCountOfTrips);
        request.post();
    }

    /**
     * 解析结果
     */
    public ResultEntity<OfficialEntity> parseResult(String body) {
        // Parses the full response wrapper with the shared Gson. The TypeToken keeps the generic
        // type so Data is built as an OfficialEntity.
        Gson gson = GsonProvider.getGson();
        ResultEntity<OfficialEntity> result = gson.fromJson(body, new TypeToken<ResultEntity<OfficialEntity>>() {
        }.getType());
        return result;
    }

    /**
     * onUploadSuccess receives the parsed Data, and onUploadFailed receives the request layer's
     * reason.
     */
    public interface UploadCallback2 {
        void onUploadSuccess(OfficialEntity score);
        void onUploadFailed(String errorMessage);
    }

}
