/*
 * Base for fragments that have a toolbar. onCreateView inflates getLayoutId into the container,
 * passes the view with id bar to initToolbar, and then calls initViews, so subclasses build their
 * content after the toolbar is set up. Every onResume calls refreshData. onDestroyView unregisters
 * from the default EventBus, which pairs with a registerEventBus call a subclass makes in
 * initViews.
 */
package com.talvidex.lenwave.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.message.BadgeNode;

import org.simple.eventbus.EventBus;

public abstract class BaseFragment extends JAnalyticsBaseFragment implements Toolbar.OnMenuItemClickListener {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(this.getLayoutId(), container, false);
        initToolbar(rootView.findViewById(R.id.bar));
        initViews(rootView);
        return rootView;
    }

    protected void setToolbarTransparent() {
        getToolbarWrapper().setBackgroundRes(R.color.transparent);
    }

    @Override
    public View getView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);


    protected abstract void refreshData();

    /**
     * subscribe events
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 自动触发一次刷新操作
        this.refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterEventBus();
    }

    public void releaseEventBus() {
        unregisterEventBus();
    }

    /**
     * Empty hook that subclasses can override to handle badge updates.
     */
    public void onMessageEvent(BadgeNode badgeNode) {
    }
}
