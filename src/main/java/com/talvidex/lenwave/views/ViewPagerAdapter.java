/*
 * Pages through a list of AbstractFragment objects. Each page's fragment, title and name come from
 * the fragment at that position, and actions are passed to that fragment.
 */
package com.talvidex.lenwave.views;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.talvidex.lenwave.fragments.AbstractFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapterExt {

    private final List<AbstractFragment> fragments;
    private final Resources resources;

    @Override
    public Fragment getItem(final int position) {
        return getFragment(position);
    }

    public ViewPagerAdapter(final FragmentManager fm,
                            final Resources resources,
                            final List<AbstractFragment> fragments) {
        super(fm);
        this.resources = resources;
        // The caller's list itself is kept, so the page count follows its current size.
        this.fragments = fragments;
    }

    public AbstractFragment getFragment(final int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero pages.
        return this.fragments != null ? this.fragments.size() : 0;
    }
    /**
     * Returns the name of the fragment at the given position.
     *
     * @param position Position within this adapter
     */
    @Override
    public String getFragmentName(int position) {
        return this.fragments.get(position).getName();
    }
    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles are resolved with the Resources given at construction.
        return this.fragments.get(position).getTitle(this.resources);
    }

    public boolean handleFragmentAction(final int position, final int actionId) {
        // Returns whatever the fragment's handleAction reports for actionId.
        return getFragment(position).handleAction(actionId);
    }
}
