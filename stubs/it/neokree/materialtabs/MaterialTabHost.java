// Stand-in for MaterialTabs (it.neokree.materialtabs, not served): a row of tabs of equal width. Clicking a tab or
// setSelectedNavigationItem selects it and calls its listener (onTabUnselected on the old one, then onTabSelected,
// or onTabReselected when it was already selected).
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = -1;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedNavigationItem(tab.getPosition());
            }
        });
    }

    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size()) return;
        MaterialTab tab = tabs.get(position);
        if (position == selected) {
            if (tab.getTabListener() != null) tab.getTabListener().onTabReselected(tab);
            return;
        }
        if (selected >= 0) {
            MaterialTab old = tabs.get(selected);
            old.setSelected(false);
            if (old.getTabListener() != null) old.getTabListener().onTabUnselected(old);
        }
        selected = position;
        tab.setSelected(true);
        if (tab.getTabListener() != null) tab.getTabListener().onTabSelected(tab);
    }
}
