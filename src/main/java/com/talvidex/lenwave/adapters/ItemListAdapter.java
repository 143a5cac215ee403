/*
 * Shows a list of MainDeviceAdapter objects, each of which builds its own row: getView hands the
 * position, the recycled view and the stored context to the entry at that position. The list is
 * kept as passed, so a null list gives zero rows.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {
    private Context context;
    private List<MainDeviceAdapter> items;

    public ItemListAdapter(Context context, List<MainDeviceAdapter> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(position, convertView,context);
    }
}
