/*
 * Fetches the app policy for a fixed app id. The parsed PolicyEntity, or the failure reason, goes
 * to the PolicyCallback given at construction.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.PolicyEntity;
import com.talvidex.lenwave.entities.ResultEntity;

public class PolicyPresenter extends BasePresenter {

    private PolicyCallback listener;

    public PolicyPresenter(Context context, PolicyCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void requestPolicy() {
        ApiRequest request = createRequest("App/Policy");
        request.setCallback(new ApiRequest.ApiCallback<PolicyEntity>() {

            @Override
            public void onSuccess(ResultEntity<PolicyEntity> model) {
                listener.onSuccess(model.Data);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onFailure(reason);
            }

            @Override
            public ResultEntity parseResult(String body) {
                // Qualified with PolicyPresenter.this because this anonymous method has the same
                // name; an unqualified call would call itself without end.
                return PolicyPresenter.this.parseResult(body);
            }
        });
        request.addParam("appId", "YOUR_APP_ID");
        request.post();
    }

    /**
     * 解析结果
     */
    private ResultEntity<PolicyEntity> parseResult(String body) {
        // Parses the whole body, wrapper included, with the shared Gson from GsonProvider. The
        // TypeToken keeps the generic type so Data is built as a PolicyEntity.
        Gson gson = GsonProvider.getGson();
        ResultEntity<PolicyEntity> result = gson.fromJson(body, new TypeToken<ResultEntity<PolicyEntity>>() {
        }.getType());

        return result;
    }

    public interface PolicyCallback {
        void onSuccess(PolicyEntity entity);

        void onFailure(String reason);
    }

}
