/*
 * Builds a static list inside this LinearLayout by inflating one row view per item, with optional
 * spacer views between sections. Each added row keeps its item data and view together, and clicks
 * on a row go to the single item listener if one is set. addItem sets only click handling and
 * separator visibility; icon and title are filled in by refreshItems from each item's resource
 * ids.
 */
package com.talvidex.lenwave.views.listviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.views.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class StaticLinearListView extends LinearLayout {

    /**
     * Rows in the order they were added; spacers from addSectionDivider are child views but not
     * entries here, so positions here can differ from child indexes.
     */
    private List<ListItem> items = new ArrayList<>();
    private ItemClickListener  itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, ItemInfo item);
    }

    class ListItem {
        private View itemView;
        /**
         * refreshItems skips rows where this is non-zero.
         */
        private int loadState;
        private ItemInfo data;
    }

    public StaticLinearListView(Context context) {
        super(context);
    }

    public StaticLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemInfo getItem(int position) {
        // position indexes items, not child views; an out-of-range position throws
        // IndexOutOfBoundsException.
        return items.get(position).data;
    }


    /**
     * Compares getTitleRes with titleRes and returns the first match, or null.
     */
    public ItemInfo findItemByTitle(int titleRes) {
        // Linear scan; with duplicate titles the earliest added item wins.
        int i = 0;
        while (i < items.size()) {
            if (items.get(i).data.getTitleRes() == titleRes) {
                return items.get(i).data;
            }
            i++;
        }
        return null;
    }

    public ItemInfo addItem(final ItemInfo item) {
        final ListItem listItem = new ListItem();
        // Inflated with no parent, so the params passed to addView below give the row this
        // layout's width and its own content height.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_list_normal, null);
        listItem.itemView = v;
        listItem.data = item;
        // The item gets a reference to its own row view.
        item.setView(v);
        addView(v,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        items.add(listItem);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after addItem still receives
                // clicks.
                if (itemClickListener == null) return;
                itemClickListener.onItemClick(view, item);
            }
        });
        View middle = v.findViewById(R.id.middle_divider);
        View top = v.findViewById(R.id.top_divider);
        View end = v.findViewById(R.id.bottom_divider);
        // getDividerStyle picks the separators: 7 shows top and bottom, 1 top and middle, 2 middle only,
        // 4 bottom only. Any other value leaves the layout defaults.
        if (item.getDividerStyle() == 7) {
            middle.setVisibility(GONE);
            top.setVisibility(VISIBLE);
            end.setVisibility(VISIBLE);
        } else if (item.getDividerStyle() == 1) {
            middle.setVisibility(VISIBLE);
            top.setVisibility(VISIBLE);
            end.setVisibility(GONE);
        } else if (item.getDividerStyle() == 2) {
            middle.setVisibility(VISIBLE);
            top.setVisibility(GONE);
            end.setVisibility(GONE);
        } else if (item.getDividerStyle() == 4) {
            middle.setVisibility(GONE);
            top.setVisibility(GONE);
            end.setVisibility(VISIBLE);
        }
        return item;
    }

    public void addSectionDivider() {
        View v = new View(getContext());
        // The spacer uses the background color and section_height dimension; it is never added to
        // items, so getItem and findItemByTitle skip it.
        v.setBackgroundColor(getContext().getResources().getColor(R.color.colorBackground));
        addView(v,new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getContext().getResources().getDimensionPixelSize(R.dimen.section_height)));
    }

    public void refreshItems() {
        for (ListItem listItem : items) {
            // Icon and title ids are read at call time, so later changes to an item's data show
            // only after another call.
            if (listItem.loadState != 0) continue;
            ((ImageView) listItem.itemView.findViewById(R.id.iv_image))
                    .setImageResource(listItem.data.getIconRes());
            ((TextView) listItem.itemView.findViewById(R.id.tv_text))
                    .setText(listItem.data.getTitleRes());
        }
    }

    public ItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


}
