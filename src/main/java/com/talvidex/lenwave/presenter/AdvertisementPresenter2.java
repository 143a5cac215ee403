/*
 * Requests the advertisement list from "Advertisement/List" and hands the result to an
 * AdvertisementCallback. loadAdvertisements builds the request and attaches a callback whose
 * parseResult reads the reply with Gson. It then adds the fixed "location" parameter and only then
 * posts. onSuccess passes Data.Advertisements to the view, and onFailure passes the message text.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.AdvertisementCallback;

public class AdvertisementPresenter2 extends BasePresenter {

    private AdvertisementCallback view;

    public AdvertisementPresenter2(Context context, AdvertisementCallback view) {
        super(context);
        this.view = view;
    }

    public void loadAdvertisements() {
        ApiRequest req = createRequest("Advertisement/List");
        // The Advertisement type argument is the wrapper that Data holds; its Advertisements field
        // is the list the view receives.
        req.setCallback(new ApiRequest.ApiCallback<com.talvidex.lenwave.entities.Advertisement>() {
            @Override
            public void onSuccess(ResultEntity<com.talvidex.lenwave.entities.Advertisement> advResultEntity) {

                view.onLoaded(advResultEntity.Data.Advertisements);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onError(strMsg);
            }

            @Override
            public ResultEntity parseResult(String data) {
                return AdvertisementPresenter2.this.parseResult(data);
            }
        });

        req.addParam("location", "jumping_rope_home_page");
        req.post();
    }

    /**
     * TypeToken keeps the generic argument at run time, so Gson builds a ResultEntity whose Data
     * is an Advertisement rather than an untyped map.
     */
    private ResultEntity<com.talvidex.lenwave.entities.Advertisement> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<com.talvidex.lenwave.entities.Advertisement>>() {
        }.getType());
    }
}
