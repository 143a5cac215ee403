/*
 * Base fragment that owns a TitleBar, binds it to a subclass's root view and registers itself as
 * the bar's listener. initToolBar must run before getToolBar or setToolBarTitle, because toolBar
 * stays null until then. The four click callbacks are left empty so subclasses can override them.
 */
package com.talvidex.lenwave.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.talvidex.lenwave.views.TitleBar;

public class ToolBarWrapperFragment extends Fragment implements TitleBar.TitleBarListener {
    private TitleBar toolBar;

    protected void initToolBar(View fragmentView) {
        toolBar = new TitleBar(getContext());
        toolBar.setListener(this);
        toolBar.bindView(fragmentView);
        toolBar.setFragment(this);
    }

    public TitleBar getToolBar() {
        return toolBar;
    }

    public void setToolBarTitle(int title) {
        toolBar.setTitle(title);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onLeftClick() {

    }

    @Override
    public void onBadgeClick() {

    }

    @Override
    public void onTitleClick() {

    }
}
