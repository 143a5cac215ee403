/*
 * Callbacks for showing order counts or an error.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.OrderCountsEntity;

public interface OrderCountsView {
    public void showError(String err);

    public void showCounts(OrderCountsEntity data);
}
