/*
 * Lists the user's devices with a name, a connection state, an update notice and a battery gauge.
 * showData first resets every row view to a default look, then styles the row by device state: 9
 * takes the connected text, 0 out of range, 8 connecting, and any other value shows the device
 * address. A connected device with a non-zero level also shows a more-info view whose popup menu
 * offers rename, reboot, shutdown and upgrade, reporting the pressed button id to the
 * DeviceMenuListener set through setListener.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.views.BatteryView;
import com.talvidex.lenwave.views.popup.ButtonPopup;

public class DeviceListAdapter2 extends in.srain.cube.views.list.ListViewDataAdapter<DeviceInfo> {
    public java.util.ArrayList<DeviceInfo> getDevices() { return getDataList(); }
    private Context context;

	/**
	 * Receives the id of the popup button pressed; while it is null, presses are ignored.
	 */
	private DeviceMenuListener listener;

    public DeviceListAdapter2(Context context) {
        setViewHolderClass(this, DeviceViewHolder.class);
        this.context = context;
    }

	public void setListener(DeviceMenuListener listener) {
		this.listener = listener;
	}

	public interface DeviceMenuListener {
		void onItemSelected(int id);
	}

    class DeviceViewHolder extends in.srain.cube.views.list.ViewHolderBase<DeviceInfo> {
        private TextView nameView;
        private TextView stateView;
        private TextView versionView;
        private View moreInfoView;
        private ImageView stateIconView;

        private BatteryView batteryView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_list_device, null);
            nameView = (TextView) view.findViewById(R.id.tv_device_name);
        	stateView = (TextView) view.findViewById(R.id.tv_device_state);
        	versionView = (TextView) view.findViewById(R.id.tv_new_version);
        	moreInfoView = view.findViewById(R.id.device_more_info);
        	// The click handler is set once per holder and reads the device from the view's tag,
        	// which showData refreshes on every bind, so a recycled row opens the menu for its
        	// current device.
        	moreInfoView.setOnClickListener(new View.OnClickListener() {
        		@Override
				public void onClick(View v) {

        			showMenu(v);

				}
			});

        	stateIconView = (ImageView) view.findViewById(R.id.iv_device_state);


        	batteryView = (BatteryView) view.findViewById(R.id.batteryView);
            return view;
        }

        @Override
        public void showData(int position, DeviceInfo device) {
        	nameView.setText(device.getName());

            // The text is built even when no update exists, but the view starts hidden, and only a
            // connected device with a non-zero level makes it visible.
            versionView.setText(device.isNewVersion() ?  String.format(context.getString(R.string.app_upgrade_newversion),  device.getNewVersion()) : "");

        	//設置顔色
            stateView.setTextColor(context.getResources().getColor(R.color.colorGray));
            nameView.setTextColor(context.getResources().getColor(R.color.colorText));
			moreInfoView.setVisibility(View.GONE);
			versionView.setVisibility(View.GONE);
			moreInfoView.setTag(device);

    		// These defaults undo whatever a recycled row showed before, and each state branch
    		// below only changes what differs from them.
    		stateIconView.setVisibility(View.INVISIBLE);
    		stateView.setVisibility(View.VISIBLE);
    		batteryView.setVisibility(View.GONE);
			//設置狀態
            if (device.getState() == 9) {
            	stateView.setText(R.string.device_state_connected);
                // For a connected device the battery gauge takes the place of the state text,
                // which is shown again only when the battery reading is 0.
                stateView.setVisibility(View.GONE);
                nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
				if (device.getLevel() != 0) {
					versionView.setVisibility(View.VISIBLE);
					moreInfoView.setVisibility(View.VISIBLE);
				}

				stateIconView.setVisibility(View.VISIBLE);
				batteryView.setVisibility(View.VISIBLE);
				// Readings above 101 are capped to 100, a reading of 0 hides the gauge and brings
				// back the connected text, and any other reading is passed straight to the gauge.
				if (device.getBatteryPercent() > 101) {
                    batteryView.setProgress(100);
				} else if (device.getBatteryPercent() == 0) {
                    batteryView.setVisibility(View.GONE);
                    stateView.setVisibility(View.VISIBLE);
                } else {
                    batteryView.setProgress(device.getBatteryPercent());
                }
			} else if (device.getState() == 0) {
            	stateView.setText(R.string.device_state_out_of);
                nameView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
            	stateView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
            } else if (device.getState() == 8) {
                stateView.setText(R.string.device_state_connecting);
                nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                // 不管设备现在什么状态, 只要连接时显示连接中, 其他都用mac地址代替
            } else {
            	stateView.setText(device.getAddress());
                nameView.setTextColor(context.getResources().getColor(R.color.colorText));
            }
        }

		/**
		 * Builds a new popup on each press from the menu_device layout, wires the four action ids
		 * to the listener, and puts a badge of 1 on upgrade when a new version exists, 0
		 * otherwise.
		 */
		private void showMenu(View v) {
			DeviceInfo device = (DeviceInfo) v.getTag();
			ButtonPopup popup = new ButtonPopup.Builder(context)
					.setLayoutId(R.layout.menu_device)
					.setListener(new ButtonPopup.ButtonClickListener() {
						@Override
						public void onButtonClick(int id) {
							if (listener != null) {
								listener.onItemSelected(id);
							}
						}
					}).build();

			popup.setOnClickId(R.id.action_rename);
			popup.setOnClickId(R.id.action_reboot);
			popup.setOnClickId(R.id.action_shutdown);
			popup.setOnClickId(R.id.action_upgrade);
			popup.setBadgeCount(R.id.action_upgrade, device.isNewVersion() ? 1 : 0);
			popup.show(v, 5);
		}
	}
}
