/*
 * Summary tab of the live rope screen, created through newInstance with a play mode. End finishes
 * the device's session and shows the end state. Restart hides it and asks the host activity for a
 * countdown. Setting stores a time or count target and updates the host's title when the target is
 * for this mode. The buttons are enabled only while a rope session is connected. The host pushes
 * figures in through updateInning and clears them with resetValues. Calls that touch views first
 * check isAdded.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeSkippingDetailActivity;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.views.popup2.RopeTargetPopup;

/**
 * Summary tab of the live rope screen (RopeSkippingDetailActivity): trip count, calories, current
 * and longest streak, average and maximum frequency, and the end, restart and setting buttons.
 */
public class RopeSkippingInningFragment extends AbstractFragment {

    /**
     * Also returned by getName, so the host can find this tab by it.
     */
    public static final String TAG = RopeSkippingInningFragment.class.getSimpleName();

    /**
     * The play mode from the arguments: 1 free, 2 time, 3 count.
     */
    private int playMode;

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

    /**
     * Puts the mode in the arguments so onCreate can read it back after the fragment is recreated.
     */
    public static RopeSkippingInningFragment newInstance(int playMode) {
        Bundle args = new Bundle();
        args.putInt("playMode", playMode);
        RopeSkippingInningFragment fragment = new RopeSkippingInningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to free jump (1) when the key is missing; the arguments themselves must be set,
        // as newInstance does.
        playMode = getArguments().getInt("playMode", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.rope_detail_inning, null);
        initViews(root);
        setListeners();
        // A fresh tab never starts in the ended state.
        endStateLayout.setVisibility(View.GONE);
        // Free jump has no target to set.
        settingButton.setVisibility(playMode == 1 ? View.GONE : View.VISIBLE);
        // Sets the buttons from the current session, so they start disabled when no rope is
        // connected.
        refreshEnabled();
        return root;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.detail);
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

    /**
     * Returns false for both directions, so the host never treats this tab as scrollable.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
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

        // Every figure uses the shared typeface from FontLoader.
        mixRopeView.setTypeface(FontLoader.getTypeface());
        caloriesView.setTypeface(FontLoader.getTypeface());
        continueView.setTypeface(FontLoader.getTypeface());
        aveFrequencyView.setTypeface(FontLoader.getTypeface());
        maxContinueView.setTypeface(FontLoader.getTypeface());
        maxFrequencyView.setTypeface(FontLoader.getTypeface());
    }

    private void setListeners() {
        // End closes the current inning on the device; it is saved and shown as ended.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when the current session is not a rope, and then the tap does nothing.
                RopeSkippingDevice ropeDevice = getRopeDevice();
                if (ropeDevice != null) {
                    ropeDevice.getHandler(1).finishSession();
                    endStateLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Restart runs the host's countdown, after which the host starts a new inning.
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end state is hidden before the countdown, so it does not show during the new
                // inning.
                endStateLayout.setVisibility(View.GONE);
                ((RopeSkippingDetailActivity) getActivity()).prepareCountDown();
            }
        });
        // Setting picks the time or count target; the stored value is what the next start sends.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RopeTargetPopup popup = new RopeTargetPopup(getActivity());
                popup.setOnTargetSelectedListener(new RopeTargetPopup.OnTargetSelectedListener() {
                    @Override
                    public void onTargetSelected(int modeType, String typeLabel, String argLabel, String argValue) {
                        // argValue is parsed as hexadecimal, so "1E" gives 30; text that is not
                        // hex throws NumberFormatException.
                        int setting = Integer.parseInt(argValue, 16);
                        // Stored per mode, so choosing a count target does not change the time
                        // target.
                        SportPrefs.setRopeSetting(modeType, setting);
                        // The host's title changes only for this tab's own mode and only while it
                        // is still attached.
                        if (modeType == playMode && isAdded()) {
                            ((RopeSkippingDetailActivity) getActivity()).updateTitle(setting);
                        }
                    }
                });
                popup.show();
            }
        });
    }

    private RopeSkippingDevice getRopeDevice() {
        DeviceSession session = DeviceSession.getCurrentSession();
        // Any other kind of session, or none, gives null.
        return session instanceof RopeSkippingDevice ? (RopeSkippingDevice) session : null;
    }

    public void disableButtons() {
        // Skipped once detached, because the button fields may no longer belong to a shown view.
        if (!isAdded()) return;
        endButton.setEnabled(false);
        restartButton.setEnabled(false);
        settingButton.setEnabled(false);
    }

    public void enableButtons() {
        // Skipped once detached, because the button fields may no longer belong to a shown view.
        if (!isAdded()) return;
        endButton.setEnabled(true);
        restartButton.setEnabled(true);
        settingButton.setEnabled(true);
    }

    /**
     * The buttons work only while the rope is connected.
     */
    public void refreshEnabled() {
        // A rope session that is not connected counts the same as no session.
        RopeSkippingDevice ropeDevice = getRopeDevice();
        if (ropeDevice != null && ropeDevice.isConnected()) {
            enableButtons();
        } else {
            disableButtons();
        }
    }

    public void resetValues() {
        // Puts every figure back to "0" and hides the end state for a new inning.
        if (!isAdded()) return;
        mixRopeView.setText("0");
        caloriesView.setText("0");
        continueView.setText("0");
        aveFrequencyView.setText("0");
        maxContinueView.setText("0");
        maxFrequencyView.setText("0");
        endStateLayout.setVisibility(View.GONE);
    }

    /**
     * Calories come from the inning; the other values need the inning's rope data, so without it
     * they keep their text.
     */
    public void updateInning(InningEntity inning, RopeSkippingDataBean data) {
        // With no inning, or once detached, every view keeps what it shows.
        if (!isAdded() || inning == null) {
            return;
        }
        // The cast truncates calories, so 12.8 is shown as 12.
        caloriesView.setText(((int) inning.getInning_Calorie()) + "");
        // The end state follows the inning's stopped flag, so a stop recorded on the device also
        // shows it.
        endStateLayout.setVisibility(inning.isStopped() ? View.VISIBLE : View.GONE);
        if (data == null) {
            return;
        }
        // Each figure is turned into text by appending "", so that setText does not take it for a
        // resource id.
        mixRopeView.setText(data.getInning_TripCount() + "");
        continueView.setText(data.getInning_LastRopeCount() + "");
        aveFrequencyView.setText(data.getInning_AveFrequency() + "");
        maxContinueView.setText(data.getInning_MaxRopeCount() + "");
        maxFrequencyView.setText(data.getInning_MaxFrequency() + "");
    }
}
