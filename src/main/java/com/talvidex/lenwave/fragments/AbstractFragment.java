package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.support.v4.app.Fragment;

import ru.noties.scrollable.a;
import ru.noties.scrollable.i;

/**
 * Subclasses supply a title and a name, and reload their data through refreshData.
 */
public abstract class AbstractFragment extends Fragment implements a, i
{
    abstract public CharSequence getTitle(Resources res);

    abstract public String getName();

    abstract public void refreshData();

}
