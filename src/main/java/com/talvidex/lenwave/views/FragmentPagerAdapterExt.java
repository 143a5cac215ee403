package com.talvidex.lenwave.views;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * FragmentPagerAdapter whose pages are known by name: the item id (and so the tag under which the
 * fragment is kept in the FragmentManager) comes from getFragmentName, not from the position.
 */
public abstract class FragmentPagerAdapterExt extends FragmentPagerAdapter {

    public FragmentPagerAdapterExt(FragmentManager fm) {
        super(fm);
    }

    public abstract String getFragmentName(int position);

    @Override
    public long getItemId(int position) {
        String name = getFragmentName(position);
        return name != null ? name.hashCode() : position;
    }
}
