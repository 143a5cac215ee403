package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.DeviceInfo;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class DeviceListAdapter extends ListViewDataAdapter<DeviceInfo> {
    public java.util.ArrayList<DeviceInfo> getDevices() { return getDataList(); }

    private Context context;

    public DeviceListAdapter(Context context) {
        setViewHolderClass(this, DeviceViewHolder.class);
        this.context = context;
    }

    class DeviceViewHolder extends ViewHolderBase<DeviceInfo> {
        private TextView nameView;
        private ImageView iconView;
        private ImageView signalView;
        private TextView addressView;

        @Override
        public View createView(LayoutInflater inflater) {
            View _view = inflater.inflate(R.layout.item_list_simple_device, null);
            nameView = (TextView) _view.findViewById(R.id.tv_device_name);
            addressView = (TextView) _view.findViewById(R.id.tv_device_address);
            iconView = (ImageView) _view.findViewById(R.id.iv_device_icon);
            signalView = (ImageView) _view.findViewById(R.id.iv_signal);
            return _view;
        }

        @Override
        public void showData(int index, DeviceInfo device) {
            nameView.setText(device.getName());
            addressView.setText(device.getAddress());

            int type = device.getDeviceType();
            if (type == 1) {
                iconView.setImageResource(R.mipmap.ico_device_badmintion);
            } else if (type == 4) {
                iconView.setImageResource(R.mipmap.ico_device_tenis);
            } else if (type == 2) {
                iconView.setImageResource(R.mipmap.ico_device_rope_skipping);
            } else if (type == 3) {
                iconView.setImageResource(R.mipmap.ico_device_pingpong);
            } else if (type == 5) {
                iconView.setImageResource(R.mipmap.ico_device_speedball);
            }

            if (device.getState() == 8 || device.getState() == 9){
                nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            }else {
                nameView.setTextColor(context.getResources().getColor(R.color.colorText));
            }

            signalView.setImageResource(signalIcon(device.getRSSI()));
        }

        private int signalIcon(int RSSI) {
            int iconRes = R.mipmap.riss_01;
            if (RSSI <= -90) {
                iconRes = R.mipmap.riss_01;
            } else if (RSSI > -90 && RSSI <= -80) {
                iconRes = R.mipmap.riss_02;
            } else if (RSSI > -80 && RSSI <= -70) {
                iconRes = R.mipmap.riss_03;
            } else if (RSSI > -70 && RSSI <= -60) {
                iconRes = R.mipmap.riss_04;
            } else if (RSSI > -60 && RSSI <= -50) {
                iconRes = R.mipmap.riss_05;
            } else if (RSSI > -50 && RSSI < 0) {
                iconRes = R.mipmap.riss_06;
            }
            return iconRes;
        }
    }
}
