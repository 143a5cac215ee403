/*
 * Lets the user tick devices for a competition, keeping the picks in a list owned by the caller
 * and changed in place. Rows match a device to a pick by address; ticking copies the device into a
 * new CompetitiveDeviceInfo stamped with the signed-in username, and unticking removes the
 * matching pick.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;

import java.util.List;

public class DeviceSelectAdapter extends in.srain.cube.views.list.ListViewDataAdapter<DeviceInfo> {
    private Context context;
	/**
	 * Shared with the caller, so every add and remove made here is seen through the caller's
	 * reference.
	 */
	private List<CompetitiveDeviceInfo> selectedList;
    public DeviceSelectAdapter(Context context, List<CompetitiveDeviceInfo> selected) {
        this.context = context;
        this.selectedList = selected;
        setViewHolderClass(this, DeviceSelectViewHolder.class);
    }

    class DeviceSelectViewHolder extends in.srain.cube.views.list.ViewHolderBase<DeviceInfo> {
        private TextView nameView;
        private ImageView iconView;
        private int selectedIndex;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_competitive_member, null);
            nameView = (TextView) view.findViewById(R.id.device_name);
            iconView = (ImageView) view.findViewById(R.id.icon_selector);
            return view;
        }

        @Override
        public void showData(int position, final DeviceInfo device) {
            nameView.setText(device.getName());
            // The icon shows ticked when any pick in the shared list has this device's address.
            selectedIndex = findSelectedIndex(device);
            iconView.setImageResource(selectedIndex >= 0 ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up again on click because removals made from other rows
                    // can shift indexes after this row was bound.
                    selectedIndex = findSelectedIndex(device);
                    if (selectedIndex >= 0) {
						selectedList.remove(selectedIndex);
                        iconView.setImageResource(R.mipmap.icon_box_unselected);
                    } else {
						// Adding is refused with a toast once the list already holds more than
						// eight picks, and the icon then stays unticked.
						if (selectedList.size() > 8) {
							Toast.makeText(context, context.getString(R.string.competitive_number_more_than_8), Toast.LENGTH_SHORT).show();
							return;
						}
                        CompetitiveDeviceInfo deviceInfo = new CompetitiveDeviceInfo();
                        deviceInfo.copyFrom(device);
                        deviceInfo.setUserName(AuthSession.getUsername());
						selectedList.add(deviceInfo);
                        iconView.setImageResource(R.mipmap.icon_box_selected);
                    }
                }
            });
        }

        /**
         * A linear scan by address that returns the first matching index, or -1 when nothing
         * matches, including for an empty list.
         */
        private int findSelectedIndex(DeviceInfo device) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (selectedList.get(i).getAddress().equals(device.getAddress())) {
                    return i;
                }
            }
            return -1;
        }
    }
}
