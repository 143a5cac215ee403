package com.talvidex.lenwave.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the phone-sensor pages (steps, running, cycling): inflates getLayoutId() and calls
 * initView. The title bar exists before initView but is bound to no view until the subclass
 * gives it one (getTitleBar().setBarView). Its right button is the add button (onAddClick); its
 * left button is the sport button, which starts the sport (onRightButtonClick).
 */
public abstract class SensorFragment extends JAnalyticsBaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(this.getLayoutId(), container, false);
        initToolbar(null);
        initView(rootView);
        return rootView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    public void onAddClick() {
    }

    @Override
    public void onRightClick() {
        onAddClick();
    }

    @Override
    public void onLeftClick() {
        onRightButtonClick();
    }
}
