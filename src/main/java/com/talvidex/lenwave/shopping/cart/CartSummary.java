/*
 * Derives totals and selection state from a cart item list it keeps by reference, so
 * setAllSelected changes the caller's items and later calls see the caller's edits. Each method
 * walks the whole list, and an empty list yields zero or an empty result.
 */
package com.talvidex.lenwave.shopping.cart;

import com.talvidex.lenwave.shopping.entity.CartItemEntity;

import java.util.ArrayList;
import java.util.List;

public class CartSummary {

    private List<CartItemEntity> items;

    public CartSummary(List<CartItemEntity> items){
        this.items = items;
    }

    public float getSelectedPrice(){
        float price = 0;
        for (int i=0; i<items.size(); i++){
            CartItemEntity item = items.get(i);
            if (item.isSelected){
                // Each selected line adds its count times its special price, e.g. 3 at 9.5 plus 1
                // at 20 gives 48.5, accumulated as a float.
                price += (item.getCart_Count() * item.getCart_ArticleSpecialPrice());
            }
        }
        return price;
    }

    public int getSelectedQuantity(){
        int quantity = 0;
        for (int i=0; i<items.size(); i++){
            if (items.get(i).isSelected){
                // Sums units, unlike getSelectedItemCount, which counts lines: selected lines of 3
                // and 1 give 4 here and 2 there.
                quantity += items.get(i).getCart_Count();
            }
        }
        return quantity;
    }

    public void setAllSelected(boolean isSelected){
        for (int i=0; i<items.size(); i++){
            items.get(i).isSelected = isSelected;
        }
    }

    public int getSelectedItemCount(){
        int count = 0;
        for (int i=0; i<items.size(); i++){
            if (items.get(i).isSelected){
                count ++;
            }
        }
        return count;
    }

    public List<CartItemEntity> getSelectedItems(){
        List<CartItemEntity> lists = new ArrayList<>();
        for (int i=0; i<items.size(); i++){
            if (items.get(i).isSelected){
                lists.add(items.get(i));
            }
        }
        return lists;
    }

    public int getTotalQuantity(){
        int total = 0;
        for (int i=0; i<items.size(); i++){
            // Counts units on every line, selected or not.
            total += items.get(i).getCart_Count();
        }
        return total;
    }
}
