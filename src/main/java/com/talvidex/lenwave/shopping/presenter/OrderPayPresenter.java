/*
 * Starts payment of an order through Order/Pay, choosing how the reply is read from the way code.
 * With way 1 the reply is decoded as a string result via parseStringResult and shown with
 * showInfo. With way 2 it is decoded as a WXPayEntity via parseWxPay and shown with showPayInfo.
 * The two callbacks are named inner classes rather than anonymous ones because payOrder picks
 * between them at run time.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.WXPayEntity;
import com.talvidex.lenwave.shopping.view.WXPayView;

import java.io.Serializable;
import java.lang.reflect.Type;

public class OrderPayPresenter extends BasePresenter {

    private WXPayView payView;
    public OrderPayPresenter(Context context, WXPayView cb) {
        super(context);
        this.payView = cb;
    }

    /**
     * The callback is chosen before posting so that the reply handler matches the way value being
     * sent. orderId and way go out as form fields in either branch.
     */
    public void payOrder(final int orderId, int way) {
        ApiRequest req = createServerRequest("Order/Pay");

        if (way == 1) {
            req.setCallback(new StringPayCallback());
        } else if (way == 2) {
            req.setCallback(new WXPayCallback());
        }

        PostParams p = new PostParams();
        p.orderId = orderId;
        p.way = way;
        req.postParams(FieldMapper.toFieldMap(p));
    }

    /***
     * 解析微信支付数据
     * @param json
     * @return
     */
    private ResultEntity<WXPayEntity> parseWxPay(String json) {
        Type rType = new TypeToken<ResultEntity<WXPayEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /**
     * Form fields for Order/Pay. way is sent as well, so the server receives the same value that
     * selected the callback.
     */
    class PostParams implements Serializable {
        public int orderId;
        public int way;
    }

    /**
     * Handles a way 2 reply: it decodes through parseWxPay, passes Data to showPayInfo, and sends
     * failures to showError.
     */
    class WXPayCallback implements ApiRequest.ApiCallback<WXPayEntity> {
        @Override
        public ResultEntity<WXPayEntity> parseResult(String entryJson) {
            return parseWxPay(entryJson);
        }

        @Override
        public void onSuccess(ResultEntity<WXPayEntity> result) {
            payView.showPayInfo(result.Data);
        }

        @Override
        public void onFailure(Throwable throwable, int errCode, String errMsg) {
            payView.showError(errMsg);
        }
    }

    /**
     * Handles a way 1 reply as a plain string result. parseStringResult is not declared in this
     * class, so it comes through the enclosing presenter's BasePresenter ancestry.
     */
    class StringPayCallback implements ApiRequest.ApiCallback<String> {

        @Override
        public ResultEntity<String> parseResult(String entryJson) {
            return parseStringResult(entryJson);
        }

        @Override
        public void onSuccess(ResultEntity<String> result) {
            payView.showInfo(result.Data);
        }

        @Override
        public void onFailure(Throwable throwable, int errCode, String errMsg) {
            payView.showFailure(errMsg);
        }
    }
}
