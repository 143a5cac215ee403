/*
 * Requests one page of shop home data and shows it on a ShopHomeView. loadPage sets a callback on
 * a "Home/Page" request, adds the page number, and posts it. Gson parses the response into
 * ResultEntity<ShopHomeEntity>; Data goes to showHome and failure messages go to showError.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.ShopHomeEntity;
import com.talvidex.lenwave.shopping.view.ShopHomeView;

public class ShopHomePresenter extends BasePresenter {

    private ShopHomeView view;

    public ShopHomePresenter(Context context, ShopHomeView view) {
        super(context);
        this.view = view;
    }

    public void loadPage(int pageNum) {
        ApiRequest req = createServerRequest("Home/Page");
        req.setCallback(new ApiRequest.ApiCallback<ShopHomeEntity>() {

            @Override
            public void onSuccess(ResultEntity<ShopHomeEntity> result) {
                view.showHome(result.Data);
            }

            @Override
            public ResultEntity<ShopHomeEntity> parseResult(String t) {
                // Delegates to the public parser below; the qualified this avoids calling this
                // callback's own parseResult.
                return ShopHomePresenter.this.parseResult(t);
            }

            @Override
            public void onFailure(Throwable error, int errCode,
                    String msg) {
                view.showError(msg);
            }
        });
        // The page number is sent as decimal text, so loadPage(3) adds page=3.
        req.addParam("page", pageNum+"");
        req.post();
    }

    public ResultEntity<ShopHomeEntity> parseResult(String text) {
        // The TypeToken keeps ShopHomeEntity as the generic argument, so Gson fills Data with that
        // type.
        return GsonProvider.getGson().fromJson(text,new TypeToken<ResultEntity<ShopHomeEntity>>() {}.getType());
    }
}
