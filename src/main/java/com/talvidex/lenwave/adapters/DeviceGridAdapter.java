/*
 * Adapts the caller's list of DeviceItem entries to grid cells, each showing an icon chosen by the
 * item's type and a label taken from its device entity.
 */
package com.talvidex.lenwave.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceBindActivity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.List;

/**
 * The user's bound devices over the caller's list (kept by reference): the device type's icon and
 * the device's remark, else its name. getItem returns the DeviceItem.
 */
public class DeviceGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<DeviceBindActivity.DeviceItem> items;

    public DeviceGridAdapter(Activity activity, List<DeviceBindActivity.DeviceItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reads the caller's list on every call, so changes to it show once the adapter is
        // notified.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; only a new one is inflated, with no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_device_grid, null);
        }
        DeviceBindActivity.DeviceItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(getDeviceIcon(item.type));
        MyDeviceEntity entity = item.entity;
        // An item without an entity shows an empty label.
        String name = "";
        if (entity != null) {
            // The remark wins unless it is empty; otherwise the device name is shown, for example
            // remark "Mine" over name "Rope-01".
            name = !Validator.isEmpty(entity.getDevice_Remark()) ? entity.getDevice_Remark() : entity.getDevice_Name();
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        return convertView;
    }

    /**
     * Types 2 to 5 each map to their own icon; any other type, 0 and 1 included, falls back to the
     * badminton icon.
     */
    private int getDeviceIcon(int type) {
        switch (type) {
            case 2:
                return R.mipmap.icon_device_state_rope_skipping;
            case 3:
                return R.mipmap.icon_device_state_pingpang;
            case 4:
                return R.mipmap.icon_device_state_tenis;
            case 5:
                return R.mipmap.icon_device_state_speedball;
            default:
                return R.mipmap.icon_device_state_badminton;
        }
    }
}
