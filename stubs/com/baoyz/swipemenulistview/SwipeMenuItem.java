// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served): one button of a swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Unlike the library's SwipeMenuItem, this stub has no title, title colour or title size.
 */
public class SwipeMenuItem {
    private final Context context;
    Drawable background;
    Drawable icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }
}
