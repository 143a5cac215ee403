/*
 * Checks CartSummary's totals over a cart list, where price and quantity count only selected lines
 * and total quantity counts every line.
 */
package com.talvidex.lenwave.shopping.cart;

import static org.junit.Assert.assertEquals;

import com.talvidex.lenwave.shopping.entity.CartItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CartSummaryTest {

    private static CartItemEntity item(int count, float price, boolean selected) {
        CartItemEntity item = new CartItemEntity();
        item.Cart_Count = count;
        item.Cart_ArticleSpecialPrice = price;
        item.isSelected = selected;
        return item;
    }

    @Test
    public void totalsCountOnlySelectedLinesAndFollowTheCallersList() {
        List<CartItemEntity> items = new ArrayList<>();
        items.add(item(3, 9.9f, true));
        items.add(item(2, 5f, true));
        items.add(item(4, 100f, false));
        CartSummary summary = new CartSummary(items);

        // 3 × 9.9 + 2 × 5 = 39.7, with the unselected 4 × 100 left out.
        assertEquals(39.7f, summary.getSelectedPrice(), 0.001f);
        assertEquals(5, summary.getSelectedQuantity());
        assertEquals(2, summary.getSelectedItemCount());
        assertEquals(9, summary.getTotalQuantity());

        summary.setAllSelected(true);
        // Selecting all adds 400 to reach 439.7, so a wider float tolerance is used.
        assertEquals(439.7f, summary.getSelectedPrice(), 0.01f);
        items.remove(0);
        // Removing the first line from the caller's list changes the result to 2 + 4 = 6, so the
        // summary reads the list live rather than a copy.
        assertEquals(6, summary.getSelectedQuantity());
    }
}
