package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeSkippingHistoryActivity;
import com.talvidex.lenwave.adapters.MixRopeTripAdapter;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;

import java.util.ArrayList;
import java.util.List;

public class RopePagerHistoryMixFragment extends AbstractFragment {
    private DeviceInfo deviceInfo;
    private String date;
    private int inningMode;

    /**
     * Uses the same argument keys as the inning page. inningMode is boxed to Integer and unboxed
     * in onCreate, so it must be present.
     */
    public static RopePagerHistoryMixFragment newInstance(String date, DeviceInfo deviceInfo, int inningMode) {
        Bundle arg = new Bundle();

        arg.putSerializable("deviceInfo", deviceInfo);
        arg.putSerializable("date", date);
        arg.putSerializable("inningMode", inningMode);

        RopePagerHistoryMixFragment fragment = new RopePagerHistoryMixFragment();
        fragment.setArguments(arg);

        return (fragment);
    }

    private ListView tripList;

    private List<RopeTripEntity> trips;
    private MixRopeTripAdapter tripAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        date = (String) getArguments().getSerializable("date");
        deviceInfo = (DeviceInfo) getArguments().getSerializable("deviceInfo");
        inningMode = (Integer) getArguments().getSerializable("inningMode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rope_detail_mixing_list, null);

        initViews(view);
        // Order matters: setupList needs tripList from initViews, and bindInning needs the adapter
        // that setupList creates.
        setupList();
        bindInning(((RopeSkippingHistoryActivity) getActivity()).getSelectedInning());

        return view;
    }

    private void initViews(View view) {
        tripList = (ListView) view.findViewById(R.id.mix_rope_list);
    }

    private void setupList() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Screen width in pixels, handed to the adapter.
        int screenW = display.getWidth();

        trips = new ArrayList<>();
        tripAdapter = new MixRopeTripAdapter(getActivity(), trips, screenW);
        tripList.setAdapter(tripAdapter);
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return (null);
    }

    @Override
    public String getName() {
        return (null);
    }

    /**
     * Ignored while the fragment is not added to an activity. A null inning leaves the list
     * untouched; otherwise the list shows the inning's stored trips, none when its rope data isn't
     * stored.
     */
    public void bindInning(InningEntity inning) {
        if (isAdded() == false) {
            return;
        }
        if (inning != null) {
            RopeSkippingDataBean data = (RopeSkippingDataBean) DeviceDataStorage.loadDeviceData(inning.Inning_Guid, inning.getInning_DeviceType());
            trips.clear();
            if (data != null) {
                trips.addAll(data.Inning_Trips);
                tripAdapter.bindInning(inning, data);
            }
            tripAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }
}
