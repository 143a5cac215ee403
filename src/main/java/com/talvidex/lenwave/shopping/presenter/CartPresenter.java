/*
 * Handles the shopping cart against the server: adding an article with a count and size, deleting
 * one cart line, and fetching a page of cart lines. Parameters go out in two ways: small holder
 * objects passed through FieldMapper.toFieldMap into postParams, or a single addParam followed by
 * post. Each callback decodes its reply through a private Gson helper and reports to the CartView.
 * Each operation uses its own view method for errors.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.CartResultEntity;
import com.talvidex.lenwave.shopping.view.CartView;

import java.io.Serializable;
import java.lang.reflect.Type;

public class CartPresenter extends BasePresenter {

    private CartView cartView;

    public CartPresenter(Context context, CartView cb) {
        super(context);
        this.cartView = cb;
    }

    /***
     * 添加到购物车
     * @param id
     * @param count
     */
    public void addToCart(int id, int count, String size) {
        // The size string is carried in the sku field and id is carried as articleId. What reaches
        // showItem is the CartItemEntity decoded from the reply, not the inputs.
        ApiRequest req = createServerRequest("ShoppingCart/AddToCart");
        req.setCallback(new ApiRequest.ApiCallback<CartItemEntity>() {
            @Override
            public ResultEntity<CartItemEntity> parseResult(String entryJson) {
                return parseCartItem(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<CartItemEntity> result) {
                cartView.showItem(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                cartView.showError(errMsg);
            }
        });

        // PostParams is converted with FieldMapper.toFieldMap before posting, so a field added
        // here changes what that call receives.
        PostParams p = new PostParams();
        p.articleId = id;
        p.count = count;
        p.sku = size;
        req.postParams(FieldMapper.toFieldMap(p));
    }


    /***
     * 删除购物车
     * @param item
     */
    public void deleteCartItem(final CartItemEntity item) {
        // Sends item.getCart_ID() as a decimal string. showItemChecked then receives the reply's
        // Boolean together with the captured item, so the view knows which line the result belongs
        // to.
        ApiRequest req = createServerRequest("ShoppingCart/Delete");
        req.setCallback(new ApiRequest.ApiCallback<Boolean>() {
            @Override
            public ResultEntity<Boolean> parseResult(String entryJson) {
                return parseDeleteResult(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<Boolean> result) {
                cartView.showItemChecked(result.Data, item);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                cartView.showInfo(errMsg);
            }
        });

        req.addParam("id", "" + item.getCart_ID());
        req.post();
    }

    public void loadCart(String keyword, int page, int pageSize) {
        // keyword, page and pageSize are passed exactly as given. Only the List inside the decoded
        // CartResultEntity reaches showItemList; any other fields of that entity are not passed on
        // here.
        ApiRequest req = createServerRequest("ShoppingCart/List");
        req.setCallback(new ApiRequest.ApiCallback<CartResultEntity>() {
            @Override
            public ResultEntity<CartResultEntity> parseResult(String entryJson) {
                return parseCart(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<CartResultEntity> result) {
                cartView.showItemList(result.Data.List);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                cartView.showFailure(errMsg);
            }
        });



        PostParams2 p = new PostParams2();
        p.keyword = keyword;
        p.page = page;
        p.pageSize = pageSize;
        req.postParams(FieldMapper.toFieldMap(p));
    }

    /***
     * 解析购物车
     * @param json
     * @return
     */
    private ResultEntity<CartItemEntity> parseCartItem(String json) {
        // Decodes the AddToCart reply; the TypeToken carries the CartItemEntity argument past
        // erasure.
        Type rType = new TypeToken<ResultEntity<CartItemEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析删除结果
     * @param json
     * @return
     */
    private ResultEntity<Boolean> parseDeleteResult(String json) {
        Type rType = new TypeToken<ResultEntity<Boolean>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析购物车列表
     * @param json
     * @return
     */
    private ResultEntity<CartResultEntity> parseCart(String json) {
        // Decodes the list reply into its wrapper entity, which loadCart unwraps to its List.
        Type rType = new TypeToken<ResultEntity<CartResultEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /**
     * Form fields for ShoppingCart/AddToCart.
     */
    class PostParams implements Serializable {
        public int articleId;
        public int count;
        public String sku;
    }

    /**
     * Form fields for ShoppingCart/List, kept separate from PostParams because the two endpoints
     * take different fields.
     */
    class PostParams2 implements Serializable {
        public String keyword;
        public int page;
        public int pageSize;
    }
}
