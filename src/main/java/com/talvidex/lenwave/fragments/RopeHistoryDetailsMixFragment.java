/*
 * Lists the individual trips of one jump-rope inning on the history details screen. On view
 * creation it binds the list, reads the inning and data bean from the hosting
 * RopeHistoryDetailsActivity, and builds a MixRopeTripAdapter over a copy of the bean's trip list.
 * The adapter also receives the screen width and has the inning and bean bound to it.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeHistoryDetailsActivity;
import com.talvidex.lenwave.adapters.MixRopeTripAdapter;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;

import java.util.ArrayList;
import java.util.List;

public class RopeHistoryDetailsMixFragment extends AbstractFragment {

    public static final String TAG = RopeHistoryDetailsMixFragment.class.getSimpleName();

    private int deviceType;

    private DeviceSession deviceManager;

    private ListView tripList;

    private MixRopeTripAdapter tripAdapter;

    private LinearLayout mixView;

    private InningEntity inning;
    private RopeSkippingDataBean data;


    /**
     * The int is stored as a Serializable and unboxed in onCreate; getArguments is null unless the
     * fragment comes from here.
     */
    public static RopeHistoryDetailsMixFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putSerializable("deviceType", deviceType);
        RopeHistoryDetailsMixFragment fragment = new RopeHistoryDetailsMixFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        deviceType = (int) getArguments().getSerializable("deviceType");
        deviceManager = DeviceSession.getInstance();

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.rope_detail_mixing_list, null);

        initViews(root);

        // The host must be a RopeHistoryDetailsActivity; the inning and bean are taken from it
        // once, when the view is created.
        RopeHistoryDetailsActivity activity = (RopeHistoryDetailsActivity) getActivity();
        inning = activity.getInning();
        data = activity.getBean();

        showData(inning, data);

        return root;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.mix_rope);
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }

    private void initViews(View root) {
        tripList = (ListView) root.findViewById(R.id.mix_rope_list);
        mixView = (LinearLayout) root.findViewById(R.id.mix_view);
    }

    /**
     * Each call builds a fresh adapter, so calling it again replaces the list with the given
     * bean's trips. It returns early when the fragment is detached or data is null, leaving the
     * list without an adapter.
     */
    public void showData(InningEntity inning, RopeSkippingDataBean data) {
        if (!isAdded()) {
            return;
        }

        if (data == null) {
            return;
        }

        final WindowManager wm = getActivity().getWindowManager();
        // Display.getWidth gives the current display width in pixels, which is handed to the
        // adapter.
        final int width = wm.getDefaultDisplay().getWidth();

        // The trips are copied into a new list so the adapter does not hold the bean's own list
        // object.
        List<RopeTripEntity> trips = new ArrayList<>();
        trips.clear();
        trips.addAll(data.Inning_Trips);

        tripAdapter = new MixRopeTripAdapter(getActivity(), trips, width);
        tripAdapter.bindInning(inning, data);
        tripList.setAdapter(tripAdapter);
    }
}
