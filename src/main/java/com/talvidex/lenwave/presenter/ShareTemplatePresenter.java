/*
 * Fetches the share templates of one type from the server and reports them to a
 * ShareTemplateCallback. loadTemplates gets a request for the "Share/Templates" endpoint from the
 * base presenter and attaches a callback whose parseResult turns the raw JSON into a ResultEntity
 * through parseTemplates. It then posts the request. On success the wrapper's Data list goes to
 * onTemplatesLoaded, and on failure the message goes to onError.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.ShareTemplateEntity;
import com.talvidex.lenwave.views.callback.ShareTemplateCallback;

import java.util.List;

public class ShareTemplatePresenter extends BasePresenter {

    private ShareTemplateCallback view;

    public ShareTemplatePresenter(Context context, ShareTemplateCallback view) {
        super(context);
        this.view = view;
    }

    public void loadTemplates(int type) {
        ApiRequest api = createRequest("Share/Templates");
        api.setCallback(new ApiRequest.ApiCallback<List<ShareTemplateEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<ShareTemplateEntity>> response) {
                view.onTemplatesLoaded(response.Data);
            }

            @Override
            public ResultEntity parseResult(String rawJsonData) {
                return parseTemplates(rawJsonData);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String errMsg) {
                // Only the message reaches the view; error and statusCode are dropped.
                view.onError(errMsg);
            }
        });

        // The int type is sent as decimal text, so 3 is sent as "3".
        api.addParam("type", type + "");
        api.post();
    }

    private ResultEntity<List<ShareTemplateEntity>> parseTemplates(String data) {
        Gson gson = GsonProvider.getGson();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
        // ShareTemplateEntity items instead of plain maps.
        return gson.fromJson(data, new TypeToken<ResultEntity<List<ShareTemplateEntity>>>() {
        }.getType());
    }
}
