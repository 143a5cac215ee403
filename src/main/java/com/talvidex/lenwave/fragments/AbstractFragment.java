package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

/**
 * Subclasses supply a title and a name, and reload their data through refreshData.
 */
public abstract class AbstractFragment extends Fragment implements CanScrollVerticallyDelegate, OnFlingOverListener
{
    abstract public CharSequence getTitle(Resources res);

    abstract public String getName();

    abstract public void refreshData();

    /**
     * ViewPagerAdapter asks this on behalf of the ScrollableLayout: the page's canScrollVertically.
     */
    public boolean handleAction(int direction) {
        return canScrollVertically(direction);
    }

    /**
     * TalksFragment calls this when the page's tab is tapped twice: the page reloads its data.
     */
    public void onPageSelected() {
        refreshData();
    }

}
