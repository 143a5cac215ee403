/*
 * Callbacks for showing a page of orders, with its page number, or an error.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.OrderEntity;

import java.util.List;

public interface OrderView {
    public void showError(String err);

    public void showOrders(List<OrderEntity> orders, int page);
}
