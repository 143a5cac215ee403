/*
 * Shows family members in a grid where each cell is an avatar with a coloured border and a
 * nickname. The base adapter builds one ViewHolder per cell through createView, then calls
 * showData with the cell position and the member to fill it. The holder reads the adapter's
 * borderColors list, which the constructor fills with five colours before any cell is shown.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.util.ArrayList;

public class FamilyGridAdapter extends in.srain.cube.views.list.ListViewDataAdapter<FamilyMember> {

    private Context context;
    /**
     * Border colours indexed by cell position modulo the list size, so the list must stay
     * non-empty or showData would divide by zero.
     */
    ArrayList<Integer> borderColors = new ArrayList<Integer>();

    public FamilyGridAdapter(Context context) {
        this.context = context;
        borderColors.clear();
        borderColors.add(Color.parseColor("#ced15c"));
        borderColors.add(Color.parseColor("#9fd566"));
        borderColors.add(Color.parseColor("#ff5d3a"));
        borderColors.add(Color.parseColor("#ff8873"));
        borderColors.add(Color.parseColor("#f79a4d"));

        // Registers the inner ViewHolder class with the base adapter, which then creates holders
        // of that type for each cell.
        setViewHolderClass(this, ViewHolder.class);
    }

    class ViewHolder extends in.srain.cube.views.list.ViewHolderBase<FamilyMember> {
        private RoundedImageView avatarView;
        private TextView nameView;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored and the
            // grid supplies the cell's layout params.
            View view = inflater.inflate(R.layout.item_gridview_family_member, null);
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
            nameView = (TextView) view.findViewById(R.id.name);

            return view;
        }

        @Override
        public void showData(int i, FamilyMember familyData) {
            // The colour is chosen by position from the five entries, cycling through them
            // for positions 5 and beyond.
            avatarView.setBorderColor(borderColors.get(i % borderColors.size()));
            PicassoLoader.loadPlain(familyData.getHead(), avatarView);
            nameView.setText(familyData.getNickName());
        }
    }

}
