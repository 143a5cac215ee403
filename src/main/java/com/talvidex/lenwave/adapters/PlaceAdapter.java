/*
 * Lists places by name, with an optional address line and a check mark on the one row whose
 * position equals selectedIndex.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.baidu.Place;
import com.talvidex.lenwave.utils.Validator;

/**
 * 地点列表适配器
 */

public class PlaceAdapter extends in.srain.cube.views.list.ListViewDataAdapter<Place> {
    public java.util.ArrayList<Place> getItems() { return getDataList(); }
    private Context context;
    /**
     * Positions start at 0, so -1 never matches a row and no check mark shows.
     */
    private int selectedIndex = -1; // -1 为没有选中任何位置

    /**
     * 构造方法
     */
    public PlaceAdapter(Context context) {
        setViewHolderClass(this, PlaceHolder.class);
        this.context = context;
    }

    /**
     * 设置当前选中的位置
     */
    public void setSelectedIndex(int selectedIndex) {
        // Only stores the index; rows change when they are next bound, e.g. after
        // notifyDataSetChanged.
        this.selectedIndex = selectedIndex;
    }

    private class PlaceHolder extends in.srain.cube.views.list.ViewHolderBase<Place> {
        TextView nameText; // 名称
        TextView addressText; // 地址
        ImageView checkedImage; // 选中标识

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.item_place, null);
            nameText = (TextView) view.findViewById(R.id.tv_text);
            addressText = (TextView) view.findViewById(R.id.tv_text_location);
            checkedImage = (ImageView) view.findViewById(R.id.iv_checked);
            return view;
        }

        @Override
        public void showData(int i, Place place) {
            nameText.setText(place.name);
            // An empty address hides its line so the name stands alone, and a recycled row is made
            // visible again when an address exists.
            if (!Validator.isEmpty(place.address)) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(place.address);
            } else {
                addressText.setVisibility(View.GONE);
            }
            // Unselected rows get a transparent image rather than none, which clears any check
            // mark left on a recycled view.
            checkedImage.setImageResource(selectedIndex == i ? R.mipmap.ico_checked : android.R.color.transparent);
        }
    }
}
