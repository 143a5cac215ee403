/*
 * Shows cities as plain text rows by reusing a general list-item layout and stripping it down to a
 * name and a bottom divider. Setup that never changes happens once in createView, while showData
 * only fills in the name.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.CityEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class CityAdapter extends ListViewDataAdapter<CityEntity>{

    private Context context;

    public CityAdapter(Context context){
        // The context is assigned after the holder class is registered; it is read only when rows
        // are created, which happens after construction.
        setViewHolderClass(this, CityViewHolder.class);
        this.context = context;
    }

    private class CityViewHolder extends ViewHolderBase<CityEntity> {

        private TextView nameView;

        private ImageView imageView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_list_normal, null);
            nameView = (TextView) view.findViewById(R.id.tv_text);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            View middle = view.findViewById(R.id.middle_divider);
            View top = view.findViewById(R.id.top_divider);
            View bottom = view.findViewById(R.id.bottom_divider);
            // Of the three dividers only the bottom one is shown, so stacked rows are separated by
            // a single line.
            middle.setVisibility(View.GONE);
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);

            View arrow = view.findViewById(R.id.iv_arrow);
            arrow.setVisibility(View.GONE);

            // Ten dp of padding on each side is converted to pixels for the current screen
            // density.
            nameView.setPadding(DensityUtils.dpToPx(context, 10f),DensityUtils.dpToPx(context,10f)
                    ,DensityUtils.dpToPx(context,10f),DensityUtils.dpToPx(context,10f));
            return view;
        }

        @Override
        public void showData(int i, final CityEntity city) {
            // The icon is hidden on every bind because city rows carry no image.
            imageView.setVisibility(View.GONE);
            nameView.setText(city.name);
        }
    }
}
