/*
 * Fetches one article's details by id from Article/Detail and hands the decoded GoodsEntity to a
 * GoodsView, or the error message to showError. The only state is the view set in the constructor.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.GoodsEntity;
import com.talvidex.lenwave.shopping.view.GoodsView;

import java.lang.reflect.Type;

public class GoodsPresenter extends BasePresenter {

    private GoodsView goodsView;


    public GoodsPresenter(Context context, GoodsView cb) {
        super(context);
        this.goodsView = cb;
    }

    /***
     * 获取商品信息
     * @param id
     */
    public void loadGoods(int id) {
        ApiRequest req = createServerRequest("Article/Detail");

        req.setCallback(new ApiRequest.ApiCallback<GoodsEntity>() {
            @Override
            public ResultEntity<GoodsEntity> parseResult(String entryJson) {
                return parseGoods(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<GoodsEntity> result) {
                goodsView.showGoods(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                goodsView.showError(errMsg);
            }
        });

        // The int id is sent as its decimal string, so 15 becomes "15".
        req.addParam("id", "" + id);
        req.post();
    }

    /***
     * 解析商品数据
     * @param json
     * @return
     */
    private ResultEntity<GoodsEntity> parseGoods(String json) {
        // The TypeToken keeps ResultEntity's argument so Gson builds Data as a GoodsEntity rather
        // than a map.
        Type rType = new TypeToken<ResultEntity<GoodsEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }
}
