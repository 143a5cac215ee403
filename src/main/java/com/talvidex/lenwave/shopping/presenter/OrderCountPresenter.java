/*
 * Loads the order counts for an OrderCountsView. loadCounts builds a request for the "Order/Count"
 * path, sets a callback, then posts it. The callback turns the response text into
 * ResultEntity<OrderCountsEntity> with Gson. On success it passes Data to showCounts; on failure
 * it passes the message to showError.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.OrderCountsEntity;
import com.talvidex.lenwave.shopping.view.OrderCountsView;

public class OrderCountPresenter extends BasePresenter {
    private OrderCountsView view;

    public OrderCountPresenter(Context context, OrderCountsView view) {
        super(context);
        this.view = view;
    }

    public void loadCounts(){
        ApiRequest req = createServerRequest("Order/Count");
        req.setCallback(new ApiRequest.ApiCallback<OrderCountsEntity>() {

            @Override
            public void onSuccess(ResultEntity<OrderCountsEntity> result) {
                view.showCounts(result.Data);
            }

            @Override
            public ResultEntity<OrderCountsEntity> parseResult(String t) {
                // The qualified this reaches the outer method, because the callback declares its
                // own parseResult with the same signature.
                return OrderCountPresenter.this.parseResult(t);
            }

            @Override
            public void onFailure(Throwable error, int errCode,
                    String msg) {
                view.showError(msg);
            }
        });
        req.post();
    }

    private ResultEntity<OrderCountsEntity> parseResult(String text) {
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson builds
        // Data as an OrderCountsEntity.
        return GsonProvider.getGson().fromJson(text,new TypeToken<ResultEntity<OrderCountsEntity>>() {}.getType());
    }
}
