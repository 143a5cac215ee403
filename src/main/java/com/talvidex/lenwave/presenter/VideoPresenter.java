/*
 * Loads video catalogs, and the videos of a catalog, from the server and reports both to a
 * VideoView2. Each load method gets a request from the base presenter, sets a callback that parses
 * the raw JSON with the matching parse method, and posts it. Success hands the wrapper's Data list
 * to showVideos or showTabs, and failure hands the message to the matching error method.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TabEntity;
import com.talvidex.lenwave.entities.VideoEntity;

import java.util.List;

public class VideoPresenter extends BasePresenter{
    private VideoView2 view;

    public VideoPresenter(Context context, VideoView2 view) {
        super(context);
        this.view = view;
    }

    public void loadVideos(int catalogId) {
        ApiRequest api = createRequest("Video/List");
        api.setCallback(new ApiRequest.ApiCallback<List<VideoEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<VideoEntity>> response) {
                view.showVideos(response.Data);
            }

            @Override
            public ResultEntity parseResult(String rawJsonData) {
                return parseVideos(rawJsonData);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errMsg) {
                // Only the message reaches the view; error and statusCode are not passed on.
                view.showVideosError(errMsg);
            }
        });

        // The catalogId filter is sent only when it is positive. For example, loadVideos(0) or a
        // negative id posts the request without a catalogId parameter.
        if (catalogId > 0) {api.addParam("catalogId", catalogId + ""); }
        api.post();
    }

    public void loadCatalogs() {
        ApiRequest api = createRequest("Video/catalogs");
        api.setCallback(new ApiRequest.ApiCallback<List<TabEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<TabEntity>> response) {
                view.showTabs(response.Data);
            }

            @Override
            public ResultEntity parseResult(String rawJsonData) {
                return parseCatalogs(rawJsonData);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errMsg) {
                // As with videos, only the message reaches the view; the error and the status code
                // are dropped.
                view.showTabsError(errMsg);
            }
        });
        api.post();
    }


    public ResultEntity<List<VideoEntity>> parseVideos(String data) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(data, new TypeToken<ResultEntity<List<VideoEntity>>>(){}.getType());
    }

    public ResultEntity<List<TabEntity>> parseCatalogs(String data) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(data, new TypeToken<ResultEntity<List<TabEntity>>>(){}.getType());
    }

    /**
     * Every method has an empty body, so a subclass overrides only the events it cares about and
     * the rest are ignored.
     */
    public static class VideoView2 {

        public void showVideos(List<VideoEntity> videos) {}

        public void showVideosError(String error) {}

        public void showTabs(List<TabEntity> tabs) {}

        public void showTabsError(String error) {}
    }
}
