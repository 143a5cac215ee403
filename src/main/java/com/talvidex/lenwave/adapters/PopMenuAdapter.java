/*
 * Items live in the adapter's own list; callers fill it through getItems and then notify. Each
 * bind reads one MenuItem2 by position and shows getId as the image resource and getText as the
 * label.
 */
package com.talvidex.lenwave.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.views.PopMenuWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the pop menu: each item's id is its icon resource, shown before its text.
 */
public class PopMenuAdapter extends RecyclerView.Adapter<PopMenuAdapter.MenuViewHolder> {

    /**
     * Created once and never replaced, so a reference taken from getItems stays the adapter's
     * list.
     */
    private List<PopMenuWindow.MenuItem2> items = new ArrayList<>();

    public List<PopMenuWindow.MenuItem2> getItems() {
        return items;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent because the adapter keeps none. attachToRoot false
        // lets RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_menu, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        PopMenuWindow.MenuItem2 item = items.get(position);
        // The id goes straight to setImageResource, so each item's id must name a drawable.
        holder.iconView.setImageResource(item.getId());
        holder.textView.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView textView;

        MenuViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            textView = (TextView) view.findViewById(R.id.tv_text);
        }
    }
}
