/*
 * Covers an order's life on the server: fetching a discount for a cart, submitting the cart as an
 * order, reading an order's detail and status, and cancelling it. Every call reports to one
 * OrderCallback, with a separate success and failure method per operation, so replies are told
 * apart without extra state. Submit and discount send JSON bodies built from the inner classes,
 * while detail, status and cancel send a single id parameter. loadDiscount builds its request with
 * createRequest, where the other calls use createServerRequest.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.CartItemEntity;
import com.talvidex.lenwave.shopping.entity.DiscountEntity;
import com.talvidex.lenwave.shopping.entity.OrderEntity;
import com.talvidex.lenwave.shopping.view.OrderCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class OrderPresenter extends BasePresenter {

    /**
     * Assigned only in the constructor; every callback in this class reports to it.
     */
    private OrderCallback orderView;

    public OrderPresenter(Context context, OrderCallback cb) {
        super(context);
        this.orderView = cb;
    }

    /***
     * 提交订单
     * @param addressId     地址ID
     * @param cart          购物车信息
     * @param demo          备注信息
     * @param freight       邮资信息
     * @param voucherId     代金券ID
     * @param usePoints     是否使用积分
     */
    public void submitOrder(int addressId, List<CartItemEntity> cart, String demo, float freight, int voucherId, boolean usePoints) {
        // Builds the body in two layers: PostBase holds the order fields, and PostParams wraps it
        // under order, so the order data sits one level down in the JSON. freight goes out as
        // postageAmount exactly as passed; for example, 12.5 is sent as 12.5 and nothing is
        // recomputed here.
        ApiRequest req = createServerRequest("Order/Submit");
        req.setCallback(new ApiRequest.ApiCallback<OrderEntity>() {
            @Override
            public ResultEntity<OrderEntity> parseResult(String entryJson) {
                return parseOrder(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<OrderEntity> result) {
                orderView.onSubmitSuccess(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderView.onSubmitFailed(errMsg);
            }
        });

        PostBase pb = new PostBase();
        pb.addressId = addressId;
        pb.demo = demo;
        pb.items = cart;
        pb.postageAmount = freight;
        pb.voucherId = voucherId;
        pb.usePoints = usePoints;

        PostParams p = new PostParams();
        p.order = pb;

        try {
            req.postJson(p);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /***
     * 解析订单信息
     * @param json
     * @return
     */
    private ResultEntity<OrderEntity> parseOrder(String json) {
        // The TypeToken keeps OrderEntity as Data's type at run time, so Gson builds an
        // OrderEntity instead of a map.
        Type rType = new TypeToken<ResultEntity<OrderEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }


    /***
     * 获取订单详情
     * @param id
     */
    public void loadOrderDetail(int id) {
        // Shares parseOrder with submitOrder because both replies carry an OrderEntity, but
        // reports to onOrderDetailLoaded instead of onSubmitSuccess.
        ApiRequest req = createServerRequest("Order/Detail");

        req.setCallback(new ApiRequest.ApiCallback<OrderEntity>() {
            @Override
            public ResultEntity<OrderEntity> parseResult(String entryJson) {
                return parseOrder(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<OrderEntity> result) {
                orderView.onOrderDetailLoaded(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderView.onOrderDetailFailed(errMsg);
            }
        });

        // The parameter name here is id, whereas loadOrderStatus and cancelOrder send orderId.
        req.addParam("id", "" + id);
        req.post();
    }

    /***
     * 加载订单状态
     * @param order_id
     */
    public void loadOrderStatus(final int order_id) {
        // The status arrives as an Integer in Data. Failures go to onOrderError, kept apart
        // from the other order errors.
        ApiRequest req = createServerRequest("Order/Status");

        req.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public ResultEntity<Integer> parseResult(String entryJson) {
                // parseIntResult is not declared in this class and is inherited. It yields a
                // ResultEntity<Integer> whose Data goes straight to onOrderStatusLoaded.
                return parseIntResult(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<Integer> result) {
                orderView.onOrderStatusLoaded(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderView.onOrderError(errMsg);
            }
        });

        req.addParam("orderId", "" + order_id);
        req.post();
    }

    /***
     * 取消订单
     * @param orderId   订单ID
     */
    public void cancelOrder(int orderId) {
        // Sends the id under orderId and passes the Boolean decoded from the reply to
        // onCancelResult; a failure goes to onCancelFailed instead.
        ApiRequest req = createServerRequest("Order/Cancel");

        req.setCallback(new ApiRequest.ApiCallback<Boolean>() {
            @Override
            public ResultEntity<Boolean> parseResult(String entryJson) {
                return parseBoolean(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<Boolean> result) {
                orderView.onCancelResult(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderView.onCancelFailed(errMsg);
            }
        });

        req.addParam("orderId", "" + orderId);
        req.post();
    }

    /***
     * 解析取消结果
     * @param json
     * @return
     */
    private ResultEntity<Boolean> parseBoolean(String json) {
        // Decodes the Order/Cancel reply; the TypeToken preserves Boolean as Data's type.
        Type rType = new TypeToken<ResultEntity<Boolean>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 解析折扣信息
     * @param json
     * @return
     */
    private ResultEntity<DiscountEntity> parseDiscount(String json) {
        Type rType = new TypeToken<ResultEntity<DiscountEntity>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /***
     * 加载折扣
     * @param cart
     */
    public void loadDiscount(List<CartItemEntity> cart) {
        // Only the cart items are sent, wrapped in PostParams2 so that the JSON body holds a
        // single items list.
        ApiRequest req = createRequest("Order/GetDiscount");
        req.setCallback(new ApiRequest.ApiCallback<DiscountEntity>() {
            @Override
            public ResultEntity<DiscountEntity> parseResult(String entryJson) {
                return parseDiscount(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<DiscountEntity> result) {
                orderView.onDiscountLoaded(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderView.onDiscountFailed(errMsg);
            }
        });

        PostParams2 p = new PostParams2();
        p.items = cart;
        try {
            req.postJson(p);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body for loadDiscount: only the cart items.
     */
    class PostParams2 implements Serializable {
        public List<CartItemEntity> items;
    }

    /**
     * Outer body for Order/Submit, which nests the order fields under order.
     */
    class PostParams implements Serializable {
        public PostBase order;
        public String signed;
    }

    /**
     * Order fields for Order/Submit, filled one to one from submitOrder's arguments.
     */
    class PostBase implements Serializable {
        public int addressId;
        public String demo;
        public float postageAmount;
        public int voucherId;
        public boolean usePoints;
        public List<CartItemEntity> items;
    }

}
