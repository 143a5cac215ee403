/*
 * Callbacks for showing shop home data or an error.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.ShopHomeEntity;

public interface ShopHomeView {
    public void showHome(ShopHomeEntity shd) ;

    public void showError(String err);
}
