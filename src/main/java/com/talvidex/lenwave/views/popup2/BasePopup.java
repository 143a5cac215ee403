/*
 * Shared base for full-width popups. The constructor runs four steps in a fixed order: inflate the
 * subclass layout, let the subclass bind its views, build the PopupWindow, then fill data. These
 * hooks run inside this constructor, so subclass fields with initializers or constructor
 * assignments are not yet set while they execute. show records the placement so refresh can reload
 * data and reopen the window at the same spot.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup {
    /**
     * Read only by initPopup during construction, so changing it afterwards does not resize the
     * window.
     */
    private int type = 1;
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;

    /**
     * The last placement passed to show, reused by refresh; a refresh before any show uses gravity
     * 0 and zero offsets.
     */
    protected int gravity;
    protected int offsetX;
    protected int offsetY;

    /**
     * @param type 1 for full-screen height, otherwise wrap content
     */
    public BasePopup(Context context, int type) {
        this.context = context;
        this.type = type;
        initView();
        initPopup();
        initData();
    }

    protected void initView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        }
        bindViews(contentView);
    }

    private void initPopup() {
        if (popupWindow != null) {
            return;
        }

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (type == 1) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(getAnimationStyle());
    }

    public void show(int gravity, int offsetX, int offsetY) {
        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        if (popupWindow != null && popupWindow.isShowing()) {
            // A window that is already showing ignores showAtLocation, so it is closed first for
            // the new placement to take effect.
            popupWindow.dismiss();
        }

        popupWindow.showAtLocation(contentView, gravity, offsetX, offsetY);
    }

    protected void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    
    /**
     * initData runs before show, so the reopened window displays the reloaded data.
     */
    public void refresh() {
        initData();
        show(gravity, offsetX, offsetY);
    }

    protected abstract int getLayoutId();

    // 绑定事件以及初始化界面
    protected abstract void bindViews(View contentView);

    // 填充数据
    protected abstract void initData();

    // 动画样式
    protected abstract int getAnimationStyle();
}
