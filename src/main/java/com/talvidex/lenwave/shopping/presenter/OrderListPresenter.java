/*
 * Requests one page of orders of a given type from Order/List. The decoded list goes to an
 * OrderView together with the type that was asked for. type, page and page size are sent as form
 * fields through FieldMapper.toFieldMap.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.OrderListEntity;
import com.talvidex.lenwave.shopping.view.OrderView;

import java.io.Serializable;
import java.lang.reflect.Type;

public class OrderListPresenter extends BasePresenter {

    private OrderView orderListView;

    public OrderListPresenter(Context context, OrderView cb) {
        super(context);
        this.orderListView = cb;
    }

    /***
     * 加载订单列表
     * @param type
     * @param page
     * @param pageSize
     */
    public void loadOrders(final int type, int page, int pageSize) {
        // type is final so the callback can echo it to showOrders. With loads for types 1 and 2
        // both in flight, each reply arrives labelled with its own type, whichever one finishes
        // first.
        ApiRequest req = createServerRequest("Order/List");

        req.setCallback(new ApiRequest.ApiCallback<OrderListEntity>() {
            @Override
            public ResultEntity<OrderListEntity> parseResult(String entryJson) {
                return parseOrderList(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<OrderListEntity> result) {
                // Only the List of the decoded OrderListEntity is passed on.
                orderListView.showOrders(result.Data.List, type);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                orderListView.showError(errMsg);
            }
        });

        PostParams p = new PostParams();
        p.type = type;
        p.page = page;
        p.pageSize = pageSize;
        req.postParams(FieldMapper.toFieldMap(p));
    }

    /***
     * 解析订单数据
     * @param json
     * @return
     */
    private ResultEntity<OrderListEntity> parseOrderList(String json) {
        Type rType = new TypeToken<ResultEntity<OrderListEntity>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }

    /**
     * Form fields for Order/List; the callback in loadOrders also echoes the same type value to
     * the view.
     */
    class PostParams implements Serializable {
        public int type;
        public int page;
        public int pageSize;
    }
}
