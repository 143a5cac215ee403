/*
 * Callbacks for showing cart items, a list of them, an item's selection state, and error, info and
 * failure messages.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.CartItemEntity;

import java.util.List;

public interface CartView {
    public void showItem(CartItemEntity item);

    public void showError(String err);

    public void showItemList(List<CartItemEntity> data);

    public void showItemChecked(boolean isSelect, CartItemEntity data);

    public void showInfo(String info);

    public void showFailure(String info);
}
