package com.talvidex.lenwave.fragments;

import android.view.MenuItem;
import android.view.View;

import com.talvidex.lenwave.R;

/**
 * Shows only the fragment_live layout. It binds no views, refreshData does nothing, and menu
 * clicks are not consumed.
 */
public class LiveFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live;
    }

    @Override
    protected void initViews(View rootView) {

    }

    @Override
    protected void refreshData() {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
