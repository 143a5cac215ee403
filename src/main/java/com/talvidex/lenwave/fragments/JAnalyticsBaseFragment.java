package com.talvidex.lenwave.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.talvidex.lenwave.views.TitleBar;

/**
 * Reports page start and end on resume and pause, named by the concrete subclass's simple class
 * name, and holds the fragment's title bar. The title bar, the toolbar and the toolbar helper are
 * the same bar; it stays null until one of the init/bind calls runs.
 */
public class JAnalyticsBaseFragment extends Fragment implements TitleBar.TitleBarListener {

    private TitleBar toolbarHelper;

    @Override
    public void onResume() {
        super.onResume();
        JAnalyticsInterface.onPageStart(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getContext(), this.getClass().getSimpleName());
    }

    /**
     * Binds the bar view (may be null: the setters then do nothing); binding again replaces it.
     */
    protected void initToolbar(View bar) {
        if (toolbarHelper == null) {
            toolbarHelper = new TitleBar(getContext());
            toolbarHelper.setListener(this);
            toolbarHelper.setFragment(this);
        }
        toolbarHelper.bindView(bar);
    }

    protected void initTitleBar(View bar) {
        initToolbar(bar);
    }

    protected void bindTitleBar(View bar) {
        initToolbar(bar);
    }

    protected void setToolbarView(View bar) {
        initToolbar(bar);
    }

    public TitleBar getToolbarHelper() {
        return toolbarHelper;
    }

    public TitleBar getTitleBar() {
        return toolbarHelper;
    }

    public TitleBar getToolbar() {
        return toolbarHelper;
    }

    public TitleBar getToolbarWrapper() {
        return toolbarHelper;
    }

    public void setTitle(int titleId) {
        toolbarHelper.setTitle(titleId);
    }

    /**
     * Taps on the left and right buttons go to onLeftButtonClick and onRightButtonClick, which
     * subclasses override.
     */
    @Override
    public void onRightClick() {
        onRightButtonClick();
    }

    @Override
    public void onLeftClick() {
        onLeftButtonClick();
    }

    public void onRightButtonClick() {
        // The title-bar right icon is the messages entry where a tab has one (MyProfileFragment).
        openMessages();
    }

    public void onLeftButtonClick() {
    }

    /**
     * Hooks that subclasses override; they do nothing here.
     */
    public void refresh() {
    }

    public void openMessages() {
    }

    @Override
    public void onBadgeClick() {
    }

    @Override
    public void onTitleClick() {
    }
}
