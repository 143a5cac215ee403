/*
 * Drives an address screen against the server: listing saved addresses, fetching the freight cost
 * for a cart sent to one address, saving an address and deleting one. Each public method builds a
 * request with createServerRequest, attaches an anonymous ApiCallback and sends it. The callback's
 * parseResult decodes the reply with one of the private Gson helpers into a ResultEntity.
 * onSuccess hands Data to the AddressView, and onFailure hands the error message to a view method
 * chosen per operation. No state is kept apart from the view, so the calls do not depend on each
 * other's order.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;
import com.talvidex.lenwave.shopping.view.AddressView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class AddressPresenter extends BasePresenter {

    /**
     * The only receiver of results and errors from this presenter; it is assigned only in the
     * constructor.
     */
    private AddressView addressView;

    public AddressPresenter(Context context, AddressView cb) {
        super(context);
        this.addressView = cb;
    }

    /**
     * Posts to Address/List with no parameters and passes the decoded list straight to
     * showAddressList.
     */
    public void loadAddresses() {
        ApiRequest req = createServerRequest("Address/List");

        req.setCallback(new ApiRequest.ApiCallback<List<AddressEntity>>() {
            @Override
            public ResultEntity<List<AddressEntity>> parseResult(String entryJson) {
                return parseAddressList(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<List<AddressEntity>> result) {
                addressView.showAddressList(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                addressView.showError(errMsg);
            }
        });

        req.post();
    }

    /**
     * Sends the address id and the cart together as one JSON body through postJson, rather than as
     * separate form parameters, since the cart is a list of entities. A failure here goes to
     * showInfo, not showError as in loadAddresses.
     */
    public void loadFreight(int addressId, List<CartItemEntity> cart) {
        ApiRequest req = createServerRequest("Order/GetPostageAmount");

        req.setCallback(new ApiRequest.ApiCallback<FreightEntity>() {
            @Override
            public ResultEntity<FreightEntity> parseResult(String entryJson) {
                return parseFreight(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<FreightEntity> result) {
                addressView.showFreight(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                addressView.showInfo(errMsg);
            }
        });

        // Bundles both inputs into one object so postJson receives a single body.
        PostParams p = new PostParams();
        p.addressId = addressId;
        p.items = cart;

        try {
            req.postJson(p);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新地址
     * @param address
     */
    public void saveAddress(final AddressEntity address) {
        // The whole AddressEntity is posted as JSON. What reaches showAddress is the entity
        // decoded from the reply, not the argument that was passed in.
        ApiRequest req = createServerRequest("Address/Save");

        req.setCallback(new ApiRequest.ApiCallback<AddressEntity>() {
            @Override
            public ResultEntity<AddressEntity> parseResult(String entryJson) {
                return parseSavedAddress(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<AddressEntity> result) {
                addressView.showAddress(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                addressView.showFailure(errMsg);
            }
        });

        try {
            req.postJson(address);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /***
     * 删除地址
     * @param address
     */
    public void deleteAddress(final AddressEntity address) {
        // Only Shipping_ID is sent, as a decimal string, so an id of 7 goes out as "7". The
        // argument is final so the callback can give showAddressChecked the same AddressEntity
        // together with the reply's Boolean, letting the view match the result to the entry it
        // asked about.
        ApiRequest req = createServerRequest("Address/Delete");
        req.setCallback(new ApiRequest.ApiCallback<Boolean>() {
            @Override
            public ResultEntity<Boolean> parseResult(String entryJson) {
                return parseDeleteResult(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<Boolean> result) {
                addressView.showAddressChecked(address, result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                addressView.showNotice(errMsg);
            }
        });

        req.addParam("id", "" + address.Shipping_ID);
        req.post();
    }

    /***
     * 解析修改地址结果
     * @param json
     * @return
     */
    private ResultEntity<AddressEntity> parseSavedAddress(String json) {
        // The anonymous TypeToken subclass keeps the generic argument at run time, so Gson fills
        // Data as an AddressEntity; passing ResultEntity.class alone would lose that argument to
        // erasure, and Gson would build a generic map instead.
        Type rType = new TypeToken<ResultEntity<AddressEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析地址列表
     * @param json
     * @return
     */
    private ResultEntity<List<AddressEntity>> parseAddressList(String json) {
        // The same TypeToken technique, needed here for the nested List<AddressEntity> so that
        // each element is built as an AddressEntity.
        Type rType = new TypeToken<ResultEntity<List<AddressEntity>>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析邮资信息
     * @param json
     * @return
     */
    private ResultEntity<FreightEntity> parseFreight(String json) {
        Type rType = new TypeToken<ResultEntity<FreightEntity>>() {}.getType();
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

    /**
     * Body for Order/GetPostageAmount in loadFreight. As a non-static inner class, each instance
     * also holds a reference to the enclosing presenter.
     */
    class PostParams implements Serializable {
        public int addressId;
        public List<CartItemEntity> items;
    }
}
