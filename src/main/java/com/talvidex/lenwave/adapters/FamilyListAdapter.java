/*
 * Lists family members as rows with avatar, name, count and a status marker. createView inflates
 * each row once, caches its views in the ViewHolder and sets the count font. showData then refills
 * the row for each member. It reads the RopeSkippingDevice singleton to decide whether that
 * member's status marker is shown, so the marker reflects device state at bind time only.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

public class FamilyListAdapter extends in.srain.cube.views.list.ListViewDataAdapter<FamilyMember> {

    private Context context;
    
    public FamilyListAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, ViewHolder.class);
    }

    class ViewHolder extends in.srain.cube.views.list.ViewHolderBase<FamilyMember> {
        private TextView nameView;
        private TextView countView;
        private RoundedImageView avatarView;
        private TextView statusView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_family_list_data, null);

            nameView = (TextView) view.findViewById(R.id.tv_family_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
            statusView = (TextView) view.findViewById(R.id.tv_ing);

            // The typeface is set once when the row is created, and showData only changes the
            // text, so recycled rows keep the font.
            countView.setTypeface(FontLoader.getTypeface());
            return view;
        }

        @Override
        public void showData(int i, FamilyMember familyData) {
            // The instance from getInstance is cast to RopeSkippingDevice, so it must be of that
            // type whenever a row is bound.
            RopeSkippingDevice ropeDevice = (RopeSkippingDevice)RopeSkippingDevice.getInstance();
            nameView.setText(familyData.NickName);
            // Concatenating onto an empty string hands setText text, not a number that could be
            // read as a resource id.
            countView.setText("" + familyData.Count);
            PicassoLoader.loadRoundedAlt(familyData.Head, avatarView);
            // Visible only when handler 3 is running and getFamilyMember returns a non-null
            // object whose name equals this member's. The null check keeps getName off a null
            // result.
            statusView.setVisibility(ropeDevice.getHandler(3).isRunning()
                    && ropeDevice.getFamilyMember() != null
                    && ropeDevice.getFamilyMember().getName().equals(familyData.getName())?
                    View.VISIBLE : View.GONE);

        }
    }
}
