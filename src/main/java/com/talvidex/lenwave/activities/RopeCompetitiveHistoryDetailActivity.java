/*
 * Shows the per-device results of one saved round, reusing the live competition layout with its
 * controls hidden. The round is identified by the "inningUUid" intent extra. loadData reads that
 * round's device data from CompetitiveDao and matches each record to a stored device by MAC
 * address. It then hands both to a CompetitiveDeviceAdapter in mode 2, the mode the live screen
 * uses for a finished round.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CompetitiveDeviceAdapter;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.entities.CompetitiveDeviceData;
import com.talvidex.lenwave.entities.CompetitiveDeviceInfo;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class RopeCompetitiveHistoryDetailActivity extends BaseActivity {

    private SwipeMenuListView swipeListView;

    private LinearLayout historyLayout;

    private RelativeLayout listLayout;

    private ImageView addMemberImage;

    private TextView doneText, toSearchText, frequencyText, countsText, countDownText, msgText;

    private ListView deviceListView;

    private List<CompetitiveDeviceInfo> deviceInfos = new ArrayList<>();

    private CompetitiveDeviceAdapter adapter;

    private String inningUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_competitive);

        setupToolbar();
        // Read before loadData; a missing or empty value makes loadData return early and leaves
        // the list empty.
        inningUuid = getIntent().getStringExtra("inningUUid");

        initViews();
        setupDeviceList();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        if (Validator.isEmpty(inningUuid)) return;
        List<CompetitiveDeviceData> deviceDataList = CompetitiveDao.getDeviceDataByInning(inningUuid);
        deviceInfos.clear();
        // Each record is matched to the first stored device with the same MAC. Records with no
        // stored device are skipped, so deviceInfos can end up shorter than deviceDataList.
        for (CompetitiveDeviceData data : deviceDataList){
            List<CompetitiveDeviceInfo> deviceList = CompetitiveDao.getDeviceInfosByAddress(data.getDeviceMac());
            if (deviceList != null && deviceList.size() > 0){
                deviceInfos.add(deviceList.get(0));
            }
        }
        // deviceInfos is the list the adapter was built on and is refilled in place; the data list
        // is passed separately through setData.
        adapter.setData(deviceDataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        doneText = (TextView) findView(R.id.tv_done);
        toSearchText = (TextView) findView(R.id.tv_toSearch);
        addMemberImage = (ImageView) findView(R.id.iv_add_member);
        deviceListView = (ListView) findView(R.id.lv_device);
        msgText = (TextView) findView(R.id.tv_msg);
        countDownText = (TextView) findView(R.id.tv_count_down);
        countsText = (TextView) findView(R.id.tv_counts);
        frequencyText = (TextView) findView(R.id.tv_frequency);
        listLayout = (RelativeLayout) findView(R.id.rl_list_view);
        swipeListView = (SwipeMenuListView) findView(R.id.sm_lv_device);
        historyLayout = (LinearLayout) findView(R.id.ll_history);

        // Because the layout is shared with the live screen, the start, member and swipe controls
        // are hidden, and the plain device list is shown instead of the swipe list.
        doneText.setVisibility(View.GONE);
        toSearchText.setVisibility(View.GONE);
        addMemberImage.setVisibility(View.GONE);
        countDownText.setVisibility(View.GONE);
        swipeListView.setVisibility(View.GONE);

        historyLayout.setVisibility(View.GONE);
        frequencyText.setVisibility(View.VISIBLE);
        countsText.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.VISIBLE);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle("");
        getToolbarHelper().setLeftTextRes(R.string.share);
    }

    private void setupDeviceList() {
        adapter = new CompetitiveDeviceAdapter(this,deviceInfos);
        // Mode 2 is set once here, and nothing in this screen changes it afterwards.
        adapter.setMode(2);
        deviceListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
