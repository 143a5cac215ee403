/*
 * A single tab button built from an inflated layout with a label, an icon, a number text and a
 * badge. XML attributes can set the label, icon and text size when the view is created. The number
 * text and the badge are shown one at a time: setBadgeText shows the number and hides the badge,
 * and setBadgeVisible swaps the two.
 */
package com.talvidex.lenwave.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;

/**
 * Tab栏控按钮件
 * 
 * @see TabControl
 */
public class TabItem extends LinearLayout {
    private TextView menuText;
    private TextView menuNumText;
    private TextView badgeText;
    private ImageView iconView;

    public TabItem(Context context) {
        super(context);
        initView(context, null);
    }

    public TabItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View menuItem = LayoutInflater.from(context).inflate(
                R.layout.tab_item, null);
        menuText = (TextView) menuItem.findViewById(R.id.tab_menu);
        menuNumText = (TextView) menuItem.findViewById(R.id.tab_menu_num);
        iconView = (ImageView) menuItem.findViewById(R.id.tab_icon);
        badgeText = (TextView) menuItem.findViewById(R.id.tab_menu_badge);
        addView(menuItem);
        // Attributes are read only when the view comes from XML; the single-argument constructor
        // passes null.
        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs,
                    R.styleable.TabItem);
            menuText.setText(tArray.getText(R.styleable.TabItem_text));
            // -1 is the fallback when itemIcon is absent, and setIcon(int) skips it.
            setIcon(tArray.getResourceId(R.styleable.TabItem_itemIcon, -1));
            // getDimension returns pixels, so the size is applied in PX. The 12 sp default is
            // converted first: at a scaled density of 3 it becomes 36 px.
            menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tArray.getDimension(
                    R.styleable.TabItem_textSize, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 12.0f,
                            context.getResources().getDisplayMetrics())));
            // Recycling returns the TypedArray to the system; it must not be read after this.
            tArray.recycle();
        }
    }

    /**
     * 设置Icon
     * 
     * @param iconRes
     *            resource ID
     */
    public void setIcon(int iconRes) {
        // -1 means no icon, and the current image stays as it is.
        if (iconRes != -1) {
            setIcon(getContext().getResources().getDrawable(iconRes));
        }
    }

    /**
     * 设置Icon
     * 
     * @param icon
     *            可用Drawable
     */
    public void setIcon(Drawable icon) {
        // A null drawable leaves the current image in place rather than clearing it.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * 设置文字
     * 
     * @param text
     */
    public void setText(String text) {
        menuText.setText(text);
    }

    /**
     * 设置文字是否可见
     * 
     * @param visibility
     */
    public void setTextVisibility(int visibility) {
        menuText.setVisibility(visibility);
    }

    /**
     * 设置文字（通过文字资源ID）
     * 
     * @param resId
     */
    public void setText(int resId) {
        menuText.setText(resId);
    }

    public void setTextColor(int color) {
        // color is a color resource ID, resolved here, not a color value such as 0xFFFF0000.
        menuText.setTextColor(getContext().getResources().getColor(color));
    }

    /**
     * 显示设置文字
     * 
     * @param num
     *            文字
     */
    public void setBadgeText(String num) {
        // Any number text replaces the badge, so the badge is hidden first.
        badgeText.setVisibility(View.GONE);
        // Null or empty text hides the number too, so setBadgeText("") leaves neither shown, while
        // setBadgeText("3") shows 3.
        if (TextUtils.isEmpty(num)) {
            menuNumText.setVisibility(View.GONE);
            menuNumText.setText(num);
        } else {
            menuNumText.setVisibility(View.VISIBLE);
            menuNumText.setText(num);
        }
    }

    /**
     * 设置红点和文字显隐
     * 
     * @param isShow
     *            显示/隐藏
     */
    public void setBadgeVisible(boolean isShow) {
        // The two are always opposite: true shows the badge and hides the number, and false does
        // the reverse, even if the number text is empty.
        badgeText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        menuNumText.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
