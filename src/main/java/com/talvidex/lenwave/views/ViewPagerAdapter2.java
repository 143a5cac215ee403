/*
 * Pages through a list of AbFragment objects with FragmentStatePagerAdapter. That adapter saves
 * and destroys fragments as pages leave the retained range.
 */
package com.talvidex.lenwave.views;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talvidex.lenwave.fragments.sports_fragment.AbFragment;

import java.util.List;

public class ViewPagerAdapter2 extends FragmentStatePagerAdapter {

    private final List<AbFragment> fragments;
    private final Resources resources;

    @Override
    public Fragment getItem(final int position) {
        return getFragment(position);
    }

    public ViewPagerAdapter2(final FragmentManager fm,
                             final Resources resources,
                             final List<AbFragment> fds) {
        super(fm);
        this.resources = resources;
        this.fragments = fds;
    }

    public AbFragment getFragment(final int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        return this.fragments != null ? this.fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        return this.fragments.get(position).getTitle(this.resources);
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes notifyDataSetChanged remove and rebuild every page. List changes
        // then show up, at the cost of recreating the visible fragments.
        return POSITION_NONE;
    }

}
