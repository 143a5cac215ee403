/*
 * Renders a list of comma-separated strings as filter chips, showing only the text before the
 * first comma and highlighting the chip whose position equals a stored selected index. The
 * constructor registers the holder class so the cube list adapter creates one holder per row, and
 * each holder reads the outer adapter's context and selectedIndex when it binds.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class FilterAdapter extends ListViewDataAdapter<String> {
    public java.util.ArrayList<String> getItems() { return getDataList(); }
    private Context context;
    private int selectedIndex;

    public FilterAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, FilterHolder.class);
    }

    /**
     * Only stores the index; a row picks up the new highlight the next time it is bound.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public class FilterHolder extends ViewHolderBase<String> {
        private TextView filterText;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_filter_grid_view, null);
            filterText = (TextView) view.findViewById(R.id.tv_filter);
            return view;
        }

        @Override
        public void showData(int index, String item) {
            // Splitting on commas keeps the part before the first comma, e.g. "Slow,3" shows
            // "Slow"; a string with no comma is shown whole.
            String value = item.split(",")[0];
            filterText.setText(value);
            // Exactly one position matches, so the selected chip gets the primary color and its
            // own background while every other chip is reset to white text and the unselected
            // background.
            if (index == selectedIndex) {
                filterText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                filterText.setBackground(context.getResources().getDrawable(R.drawable.filter_selected));
            } else {
                filterText.setTextColor(context.getResources().getColor(R.color.white));
                filterText.setBackground(context.getResources().getDrawable(R.drawable.filter_unselected));
            }
        }
    }

}
