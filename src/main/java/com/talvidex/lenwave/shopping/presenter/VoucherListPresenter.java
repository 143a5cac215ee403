/*
 * Loads the voucher list for a VoucherView. loadVouchers sets a callback on a "Voucher/List"
 * request and posts it with no parameters. Gson parses the response into
 * ResultEntity<CouponEntity>. Only the List field inside Data reaches showVouchers, and failure
 * messages go to showError.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.CouponEntity;
import com.talvidex.lenwave.shopping.view.VoucherView;

public class VoucherListPresenter extends BasePresenter {
    private VoucherView view;

    public VoucherListPresenter(Context context, VoucherView view) {
        super(context);
        this.view = view;
    }

    public void loadVouchers(){
        ApiRequest req = createServerRequest("Voucher/List");
        req.setCallback(new ApiRequest.ApiCallback<CouponEntity>() {

            @Override
            public void onSuccess(ResultEntity<CouponEntity> result) {
                // The view gets the inner List of the parsed CouponEntity, not the entity itself.
                view.showVouchers(result.Data.List);
            }

            @Override
            public ResultEntity<CouponEntity> parseResult(String t) {
                return VoucherListPresenter.this.parseResult(t);
            }

            @Override
            public void onFailure(Throwable error, int errCode,
                    String msg) {
                view.showError(msg);
            }
        });
        req.post();
    }

    private ResultEntity<CouponEntity> parseResult(String text) {
        // The TypeToken carries CouponEntity as the generic argument, which Gson needs to build
        // Data with that type.
        return GsonProvider.getGson().fromJson(text,new TypeToken<ResultEntity<CouponEntity>>() {}.getType());
    }
}
