/*
 * Holds the shop home page's columns; getColumn returns the public column list as stored, possibly
 * null.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商城首页（Home/Page）：按栏目排列的广告与商品。
 */
public class ShopHomeEntity implements Serializable {
    public List<ColumnEntity> column;

    public List<ColumnEntity> getColumn() {
        return column;
    }
}
