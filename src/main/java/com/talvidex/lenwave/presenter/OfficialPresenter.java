/*
 * Loads home banners and an event list from version 1 "Official" endpoints and passes the results
 * to an OfficialView supplied at construction. Each load builds its own request and parses the
 * body into a typed ResultEntity in parseResult. It then calls the view's matching show method
 * with Data, or showError with the message. The nested OfficialView interface is the contract a
 * screen implements to receive these calls.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.DiscoveryBannerEntity;
import com.talvidex.lenwave.entities.EventsEntity;
import com.talvidex.lenwave.entities.ResultEntity;

import java.lang.reflect.Type;
import java.util.List;

public class OfficialPresenter extends BasePresenter {

    private OfficialView view;

    public OfficialPresenter(Context context, OfficialView view) {
        super(context);
        this.view = view;
    }

    public void loadBanners() {
        ApiRequest request = createRequest("Official/Home");
        request.setCallback(new ApiRequest.ApiCallback<List<DiscoveryBannerEntity>>() {
            @Override
            public ResultEntity parseResult(String response) {
                // parseResult supplies the typed envelope, and onSuccess then receives that
                // parsed result.
                return parseBanners(response);
            }

            @Override
            public void onSuccess(ResultEntity<List<DiscoveryBannerEntity>> ret) {
                // Data reaches the view unchecked, so an absent list arrives as null.
                view.showBanners(ret.Data);
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                view.showError(msg);
            }
        });
        request.execute();
    }

    /**
     * Both ids are sent as string parameters built by concatenation. Example: catalogId 3 and
     * eventId 0 become "3" and "0".
     */
    public void loadEvents(int catalogId,int eventId) {
        ApiRequest request = createRequest("Official/Events");
        request.setCallback(new ApiRequest.ApiCallback<List<EventsEntity>>() {
            @Override
            public ResultEntity parseResult(String response) {
                return parseEvents(response);
            }

            @Override
            public void onSuccess(ResultEntity<List<EventsEntity>> ret) {
                view.showEvents(ret.Data);
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                view.showError(msg);
            }
        });
        // The parameters are added after setCallback and before execute, which sends them with the
        // request.
        request.addParam("catalogId", "" + catalogId);
        request.addParam("eventId", "" + eventId);
        request.execute();

    }

    private ResultEntity<List<DiscoveryBannerEntity>> parseBanners(String body) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<List<DiscoveryBannerEntity>>>() {
        }.getType();
        return gson.fromJson(body, type);
    }

    /**
     * Each list type needs its own TypeToken so Gson builds the right element class, which is why
     * banners and events have separate helpers.
     */
    private ResultEntity<List<EventsEntity>> parseEvents(String body) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<List<EventsEntity>>>() {
        }.getType();
        return gson.fromJson(body, type);
    }

    /**
     * showBanners and showEvents receive Data exactly as parsed. showError receives only the
     * message, not the error code or the Throwable.
     */
    public interface OfficialView {
        void showBanners(List<DiscoveryBannerEntity> banners);
        void showEvents(List<EventsEntity> events);
        void showError(String message);
    }
}
