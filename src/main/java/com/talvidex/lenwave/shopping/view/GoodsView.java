/*
 * Callbacks for showing goods data or an error.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.GoodsEntity;

public interface GoodsView {
    public void showGoods(GoodsEntity gs);

    public void showError(String err);
}
