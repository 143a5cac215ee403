/*
 * Lists the vouchers from Voucher/Center and claims one by id through Voucher/Claim, reporting
 * both to a VoucherCenterView. Both requests are built with createRequest. A claim passes back the
 * list position it was called with, so the view can update the row whose claim produced the
 * Boolean result.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.VoucherResultEntity;
import com.talvidex.lenwave.shopping.view.VoucherCenterView;

import java.lang.reflect.Type;

public class VoucherPresenter extends BasePresenter {

    private VoucherCenterView voucherView;

    public VoucherPresenter(Context context, VoucherCenterView cb) {
        super(context);
        this.voucherView = cb;
    }

    /***
     * 加载代金券
     */
    public void loadVouchers() {
        // Sends no parameters. The decoded VoucherResultEntity is unwrapped to its List before it
        // reaches showVouchers, and errors go to showError.
        ApiRequest req = createRequest("Voucher/Center");
        req.setCallback(new ApiRequest.ApiCallback<VoucherResultEntity>() {
            @Override
            public ResultEntity<VoucherResultEntity> parseResult(String entryJson) {
                return parseVouchers(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<VoucherResultEntity> result) {
                voucherView.showVouchers(result.Data.List);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                voucherView.showError(errMsg);
            }
        });
        req.post();
    }

    /***
     * 领取代金券
     * @param position
     * @param id
     */
    public void claimVoucher(final int position, int id) {
        // position is never sent; it is final only so the callback can pass it to
        // showReceiveResult alongside the reply's Boolean. For a claim made from row 3 with id 40,
        // the request carries id "40" and the view later receives 3 together with Data.
        ApiRequest req = createRequest("Voucher/Claim");

        req.setCallback(new ApiRequest.ApiCallback<Boolean>() {
            @Override
            public ResultEntity<Boolean> parseResult(String entryJson) {
                return parseClaimResult(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<Boolean> result) {
                voucherView.showReceiveResult(position, result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                // Claim failures go to showInfo, whereas list failures go to showError.
                voucherView.showInfo(errMsg);
            }
        });

        req.addParam("id", "" + id);
        req.post();
    }

    /***
     * 解析代金券
     * @param json
     * @return
     */
    private ResultEntity<VoucherResultEntity> parseVouchers(String json) {
        // The TypeToken keeps VoucherResultEntity as Data's type, so Gson can build the wrapper
        // and its List.
        Type rType = new TypeToken<ResultEntity<VoucherResultEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析结果
     * @param json
     * @return
     */
    private ResultEntity<Boolean> parseClaimResult(String json) {
        // Decodes the claim reply with Data as a Boolean.
        Type rType = new TypeToken<ResultEntity<Boolean>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }
}
