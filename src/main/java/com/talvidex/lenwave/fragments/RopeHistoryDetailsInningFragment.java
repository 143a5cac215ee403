/*
 * Shows the summary figures of one jump-rope inning on the history details screen: trip count,
 * calories, last and longest continuous rope counts, and average and maximum frequency. On view
 * creation it binds its views, gives the six value fields the FontLoader typeface and hides the
 * end-of-inning controls. It then takes the inning and data bean from the hosting
 * RopeHistoryDetailsActivity and writes their figures into the text fields. The fields change
 * again only if showData is called again.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeHistoryDetailsActivity;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;

public class RopeHistoryDetailsInningFragment extends AbstractFragment {

    public static final String TAG = RopeHistoryDetailsInningFragment.class.getSimpleName();

    private int deviceType;

    private DeviceSession deviceManager;

    private TextView endButton;
    private TextView restartButton;
    private TextView settingButton;

    private TextView mixRopeView;
    private TextView caloriesView;
    private TextView continueView;
    private TextView maxContinueView;
    private TextView aveFrequencyView;
    private TextView maxFrequencyView;

    private LinearLayout endStateLayout;

    private InningEntity inning;
    private RopeSkippingDataBean data;


    /**
     * The device type travels as a Serializable argument and is unboxed in onCreate, which fails
     * on null arguments, so the fragment is meant to be created through this factory.
     */
    public static RopeHistoryDetailsInningFragment newInstance(int deviceType) {
        Bundle args = new Bundle();
        args.putSerializable("deviceType", deviceType);
        RopeHistoryDetailsInningFragment fragment = new RopeHistoryDetailsInningFragment();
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
        // Inflated with a null parent, so the root's layout parameters are not applied from a
        // container here.
        View root = inflater.inflate(R.layout.rope_detail_inning, null);

        initViews(root);

        // The end state panel and end button are hidden for a past inning; the setting and restart
        // views are looked up but keep their layout state.
        endStateLayout.setVisibility(View.GONE);
        endButton.setVisibility(View.GONE);

        // Requires the host to be a RopeHistoryDetailsActivity; any other host fails this cast.
        RopeHistoryDetailsActivity activity = (RopeHistoryDetailsActivity) getActivity();
        inning = activity.getInning();
        data = activity.getBean();

        showData(inning, data);

        return root;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.detail);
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
        endButton = (TextView) root.findViewById(R.id.end_btn);
        settingButton = (TextView) root.findViewById(R.id.setting);
        restartButton = (TextView) root.findViewById(R.id.restart);

        mixRopeView = (TextView) root.findViewById(R.id.cur_mix_rope);
        caloriesView = (TextView) root.findViewById(R.id.cur_calories);
        continueView = (TextView) root.findViewById(R.id.cur_continue);
        aveFrequencyView = (TextView) root.findViewById(R.id.ave_frequency);
        maxContinueView = (TextView) root.findViewById(R.id.cur_max_continue);
        maxFrequencyView = (TextView) root.findViewById(R.id.max_frequency);

        endStateLayout = (LinearLayout) root.findViewById(R.id.end_state_ll);

        // Only the six numeric value views get the loaded typeface; the button labels keep their
        // layout font.
        mixRopeView.setTypeface(FontLoader.getTypeface());
        caloriesView.setTypeface(FontLoader.getTypeface());
        continueView.setTypeface(FontLoader.getTypeface());
        aveFrequencyView.setTypeface(FontLoader.getTypeface());
        maxContinueView.setTypeface(FontLoader.getTypeface());
        maxFrequencyView.setTypeface(FontLoader.getTypeface());
    }

    public void showData(InningEntity inning, RopeSkippingDataBean data) {
        // If the fragment is detached or the data bean is missing, nothing is written and the
        // fields keep their layout defaults.
        if (!isAdded() || data == null) {
            return;
        }

        // Appending an empty string turns each number into its decimal text.
        mixRopeView.setText(data.getInning_TripCount() + "");
        // Calories come from the inning rather than the bean, and the cast drops any fraction,
        // e.g. 12.9 shows as 12.
        caloriesView.setText(((int) inning.getInning_Calorie()) + "");
        continueView.setText(data.getInning_LastRopeCount() + "");
        aveFrequencyView.setText(data.getInning_AveFrequency() + "");
        maxContinueView.setText(data.getInning_MaxRopeCount() + "");
        maxFrequencyView.setText(data.getInning_MaxFrequency() + "");
    }
}
