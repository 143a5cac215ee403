package com.talvidex.lenwave.activities;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.device.AdvertisementData;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.ScanFilter;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.services.SportService;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞技成员管理: the ropes of the competition. The members already chosen are listed checked, and
 * ropes found nearby by a scan are added unchecked; a tap checks or unchecks one. Done stores the
 * checked ropes as the competition's devices (type 2) and closes the page.
 */
public class RopeCompetitiveMemberActivity extends ServiceActivity {

    private static final int DEVICE_TYPE = 2;

    private ListView listView;
    private MemberAdapter adapter;
    private BluetoothScanner scanner;
    private BluetoothScanner.ScanCallback scanCallback;

    private List<CompetitiveDeviceInfo> members = new ArrayList<>();
    private List<Boolean> checked = new ArrayList<>();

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
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checked.set(position, !checked.get(position));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        List<CompetitiveDeviceInfo> stored = CompetitiveDao.getDeviceInfosByType(DEVICE_TYPE);
        if (stored != null) {
            for (CompetitiveDeviceInfo info : stored) {
                members.add(info);
                checked.add(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        scanner = SportService.getDeviceManager();
        scanCallback = new BluetoothScanner.ScanCallback() {
            @Override
            public void onDeviceFound(DeviceInfo info, AdvertisementData data) {
                // The list is changed on the main thread only.
                handler.obtainMessage(1, info).sendToTarget();
            }

            @Override
            public void onScanStopped(int result) {
            }
        };
        scanner.addScanCallback(scanCallback);
        ScanFilter filter = new ScanFilter();
        filter.setMinType(0);
        filter.setDeviceType(-17216);
        filter.setLevel(-307);
        filter.setDeviceName("Lenwave jump rope");
        scanner.stopScan();
        scanner.startFilteredScan(filter);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                addFound((DeviceInfo) msg.obj);
            }
        }
    };

    /**
     * A rope already listed (same address, ignoring case) is not added again.
     */
    private void addFound(DeviceInfo info) {
        for (CompetitiveDeviceInfo member : members) {
            if (member.getAddress() != null && member.getAddress().equalsIgnoreCase(info.getAddress())) {
                return;
            }
        }
        CompetitiveDeviceInfo member = new CompetitiveDeviceInfo();
        member.copyFrom(info);
        member.setUserName(AuthSession.getUsername());
        members.add(member);
        checked.add(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * 完成
     */
    @Override
    public void onRightClick() {
        List<CompetitiveDeviceInfo> chosen = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            if (checked.get(i)) {
                CompetitiveDeviceInfo member = members.get(i);
                member.setUserName(AuthSession.getUsername());
                member.setDeviceType(DEVICE_TYPE);
                chosen.add(member);
            }
        }
        CompetitiveDao.replaceDeviceInfos(chosen, DEVICE_TYPE);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.stopScan();
            scanner.removeScanCallback(scanCallback);
        }
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_competitive_member, null);
            }
            CheckedTextView nameView = (CheckedTextView) convertView.findViewById(R.id.tv_name);
            CompetitiveDeviceInfo member = members.get(position);
            nameView.setText(member.getName() + " " + member.getAddress());
            nameView.setChecked(checked.get(position));
            return convertView;
        }
    }
}
