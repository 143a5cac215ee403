/*
 * Lists the ropes for a competition and saves the ticked ones. loadData fills the shared
 * `selected` list and the adapter rows from the stored devices of type 2. Once the service is
 * bound, a filtered Bluetooth scan reports ropes through a callback that posts them to the
 * main-thread handler. The handler records each rope's advertised flag under its upper-cased
 * address and appends the rope unless it is already listed. Done turns that flag into ready or not
 * ready for each ticked rope and replaces the stored type-2 devices with them; onDestroy stops the
 * scan and removes the callback.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.DeviceSelectAdapter;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.device.AdvertisementData;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.ScanFilter;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.services.SportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 竞技成员管理: the ropes of the competition. The members already chosen are listed ticked, and
 * ropes found nearby by a scan are added unticked (DeviceSelectAdapter keeps the ticked ones, at
 * most 9). Done stores the ticked ropes as the competition's devices (type 2) and closes the page.
 */
public class RopeCompetitiveMemberActivity extends ServiceActivity {

    /**
     * The same type is used to load the stored members, to mark their rows and to save the ticked
     * list, so the page reads and writes one group of devices.
     */
    private static final int DEVICE_TYPE = 2;

    private ListView listView;
    private DeviceSelectAdapter adapter;
    private BluetoothScanner scanner;
    private BluetoothScanner.ScanCallback scanCallback;

    /**
     * The ticked ropes; the adapter changes this list in place.
     */
    private List<CompetitiveDeviceInfo> selected = new ArrayList<>();

    /**
     * The ready flag each rope advertised (AdvertisementData.flagBits), by address.
     */
    private Map<String, Integer> readyFlags = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_competitive_member);
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.members_manager);
        getToolbarHelper().setRightText(R.string.done);
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findView(R.id.listview);
        adapter = new DeviceSelectAdapter(this, selected);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A null result lists nothing. Each stored member goes into `selected`, so it starts
        // ticked, and gets a row with the same name and address, so addFound skips it when the
        // scan hears it.
        List<CompetitiveDeviceInfo> stored = CompetitiveDao.getDeviceInfosByType(DEVICE_TYPE);
        if (stored != null) {
            for (CompetitiveDeviceInfo member : stored) {
                selected.add(member);
                DeviceInfo info = new DeviceInfo();
                info.setName(member.getName());
                info.setAddress(member.getAddress());
                info.setDeviceType(DEVICE_TYPE);
                adapter.getDataList().add(info);
            }
        }
        // One refresh after the whole loop, not one per member.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        // The scanner is only fetched once the service is bound, so it stays null if binding never
        // happens; onDestroy checks for that.
        scanner = SportService.getDeviceManager();
        scanCallback = new BluetoothScanner.ScanCallback() {
            @Override
            public void onDeviceFound(DeviceInfo info, AdvertisementData data) {
                // The list is changed on the main thread only.
                handler.obtainMessage(1, data.flagBits, 0, info).sendToTarget();
            }

            // The stop result is ignored and the ropes found so far stay listed.
            @Override
            public void onScanStopped(int result) {
            }
        };
        // The callback is added here and removed in onDestroy together with stopping the scan.
        scanner.addScanCallback(scanCallback);
        ScanFilter filter = new ScanFilter();
        filter.setMinType(0);
        filter.setDeviceType(-17216);
        filter.setLevel(-307);
        filter.setDeviceName("Lenwave jump rope");
        // Any scan already running is stopped first, so only this filtered scan reports to the
        // page.
        scanner.stopScan();
        scanner.startFilteredScan(filter);
    }

    /**
     * A Handler built with no Looper uses the looper of the thread that creates it; as a field
     * initializer that is the thread constructing the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // arg1 carries the advertised flagBits. A later report for the same rope
                // overwrites the earlier flag, and the upper-cased key makes "aa:bb" and "AA:BB"
                // the same entry.
                readyFlags.put(addressKey(((DeviceInfo) msg.obj).getAddress()), msg.arg1);
                // The flag is recorded before the duplicate check, so a stored member that the
                // scan hears still gets its flag even though no row is added.
                addFound((DeviceInfo) msg.obj);
            }
        }
    };

    /**
     * A rope already listed (same address, ignoring case) is not added again.
     */
    private void addFound(DeviceInfo info) {
        for (DeviceInfo listed : adapter.getDataList()) {
            // Rows with a null address never match; a found rope with a null address matches
            // nothing and is added.
            if (listed.getAddress() != null && listed.getAddress().equalsIgnoreCase(info.getAddress())) {
                return;
            }
        }
        adapter.getDataList().add(info);
        adapter.notifyDataSetChanged();
    }

    private static String addressKey(String address) {
        // Locale.ROOT keeps the key independent of the device language, so keys written in the
        // handler and read in onRightClick agree.
        return address == null ? null : address.toUpperCase(Locale.ROOT);
    }

    /**
     * 完成: a rope is ready when the scan heard it advertise its ready flag.
     */
    @Override
    public void onRightClick() {
        for (CompetitiveDeviceInfo member : selected) {
            member.setDeviceType(DEVICE_TYPE);
            // Only a recorded flag of exactly 1 counts as ready; no entry (null) or any other
            // value, such as 0 or 3, gives not ready.
            member.setCompetitiveState(Integer.valueOf(1).equals(readyFlags.get(addressKey(member.getAddress())))
                    ? CompetitiveDeviceInfo.COMPETITIVE_STATE_READY : CompetitiveDeviceInfo.COMPETITIVE_STATE_NOT_READY);
        }
        // The stored type-2 devices are replaced by the ticked list just as it is when Done is
        // pressed.
        CompetitiveDao.replaceDeviceInfos(selected, DEVICE_TYPE);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the service was never bound, in which case no scan was started.
        if (scanner != null) {
            scanner.stopScan();
            scanner.removeScanCallback(scanCallback);
        }
    }
}
