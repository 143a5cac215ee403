package com.talvidex.lenwave.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * State-saving pager adapter that remembers the fragment it holds for each position, so callers
 * can reach a live page through getCachedFragment. Subclasses give the pages by overriding
 * createFragment or getItem.
 */
public abstract class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final SparseArray<Fragment> cachedFragments = new SparseArray<>();

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public Fragment createFragment(int position) {
        throw new UnsupportedOperationException("override createFragment or getItem");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        cachedFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        cachedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment shown at that position, or null when the pager holds none there.
     */
    public Fragment getCachedFragment(int position) {
        return cachedFragments.get(position);
    }
}
