package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MixRopeTripAdapter;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip list tab of the live rope screen (RopeSkippingDetailActivity).
 */
public class RopeSkippingMixRopeFragment extends AbstractFragment {

    public static final String TAG = RopeSkippingMixRopeFragment.class.getSimpleName();

    private int playMode;

    private ListView tripList;

    /**
     * The adapter is built over this list, so changing it and notifying redraws the rows.
     */
    private List<RopeTripEntity> trips = new ArrayList<>();
    private MixRopeTripAdapter tripAdapter;

    public static RopeSkippingMixRopeFragment newInstance(int playMode) {
        Bundle args = new Bundle();
        args.putInt("playMode", playMode);
        RopeSkippingMixRopeFragment fragment = new RopeSkippingMixRopeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playMode = getArguments().getInt("playMode", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rope_detail_mixing_list, null);
        tripList = (ListView) root.findViewById(R.id.mix_rope_list);
        // The screen width is passed to the adapter so rows can size themselves to the display.
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        tripAdapter = new MixRopeTripAdapter(getActivity(), trips, width);
        tripList.setAdapter(tripAdapter);
        return root;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.mix_rope);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    public void clearTrips() {
        trips.clear();
        if (tripAdapter != null) {
            tripAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the rows with the inning's trips; without rope data the list is left as it is.
     */
    public void showInning(InningEntity inning, RopeSkippingDataBean data) {
        if (!isAdded() || data == null || data.Inning_Trips == null) {
            return;
        }
        trips.clear();
        trips.addAll(data.Inning_Trips);
        tripAdapter.bindInning(inning, data);
        tripAdapter.notifyDataSetChanged();
    }
}
