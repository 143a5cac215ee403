package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.StepCallback;

/**
 * Points reuse StepCallback. On success the point count is delivered through onPointsLoaded. On
 * failure onPointsFailed is called and the reason is not passed on.
 */
public class PointsPresenter extends BasePresenter {

    private StepCallback listener;

    public PointsPresenter(Context context, StepCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void requestPoints() {
        ApiRequest request = createRequest("User/Points");
        request.setCallback(new ApiRequest.ApiCallback<Integer>() {

            @Override
            public void onSuccess(ResultEntity<Integer> model) {
                listener.onPointsLoaded(model.Data);
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseIntResult(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onPointsFailed();
            }
        });
        request.post();
    }

}
