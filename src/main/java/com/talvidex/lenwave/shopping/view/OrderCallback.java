package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.DiscountEntity;
import com.talvidex.lenwave.shopping.entity.OrderEntity;

/**
 * Results of OrderPresenter, one pair per request. Every method does nothing here, so a screen
 * overrides only the results of the requests it makes.
 */
public abstract class OrderCallback {
    /** submitOrder */
    public void onSubmitSuccess(OrderEntity order) {
    }

    public void onSubmitFailed(String error) {
    }

    /** loadOrderDetail */
    public void onOrderDetailLoaded(OrderEntity order) {
    }

    public void onOrderDetailFailed(String error) {
    }

    /** loadOrderStatus */
    public void onOrderStatusLoaded(int status) {
    }

    public void onOrderError(String error) {
    }

    /** cancelOrder */
    public void onCancelResult(boolean success) {
    }

    public void onCancelFailed(String error) {
    }

    /** loadDiscount */
    public void onDiscountLoaded(DiscountEntity discount) {
    }

    public void onDiscountFailed(String error) {
    }
}
