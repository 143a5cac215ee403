/*
 * Wheel-picker popup for choosing the stored crit coefficient, showing each candidate as the power
 * the calorie calculator estimates for it. initData runs from the base constructor: it builds the
 * calculator from the current device session, fills the wheel and preselects the saved value. Done
 * writes the chosen raw value to RopePrefs, posts "set_crit_coefficient" on EventBus and closes.
 * Cancel and background taps only close.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.calorie.CalorieCalculator;
import com.talvidex.lenwave.core.util.RopePrefs;
import com.talvidex.lenwave.device.session.DeviceSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

public class CritCoefficientPopup extends BasePopup {

    private WheelPicker wheelPicker;
    private TextView cancelView;
    private TextView doneView;
    private RelativeLayout bgLayout;

    /**
     * values holds the raw entries and displayValues the derived numbers at the same positions, so
     * a wheel index maps straight back to a raw value.
     */
    private List<String> values;
    private List<String> displayValues;

    public CritCoefficientPopup(Context context) {
        super(context, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_crit_coefficient_settings;
    }

    @Override
    protected void bindViews(View contentView) {
        wheelPicker = (WheelPicker) contentView.findViewById(R.id.main_wheel);
        cancelView = (TextView) contentView.findViewById(R.id.cancel);
        doneView = (TextView) contentView.findViewById(R.id.done);
        bgLayout = (RelativeLayout) contentView.findViewById(R.id.bg);

        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {
        DeviceSession session = DeviceSession.getCurrentSession();
        // A current session must exist here, since its device info feeds the calculator.
        CalorieCalculator calculator = new CalorieCalculator.Builder().setDeviceInfo(session.getDeviceInfo()).build();

        values = Arrays.asList(context.getResources().getStringArray(R.array.crit_coefficient));
        displayValues = new ArrayList<>();

        for (int i = 0; i < values.size(); i ++) {
            // Each raw entry is parsed as an integer and passed to the calculator as a distance.
            // The estimated power is then truncated to int, so an estimate of 12.8 is shown as 12.
            int val = (int) calculator.setDistance((float) Integer.valueOf(values.get(i)).intValue()).estimatePower();
            displayValues.add("" + val);
        }
        wheelPicker.setData(displayValues);
        // The saved coefficient is looked up among the raw strings, not the displayed ones; a
        // value absent from the array gives -1.
        int index = values.indexOf("" + RopePrefs.getCritCoefficient());
        wheelPicker.setSelectedItemPosition(index);

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = wheelPicker.getCurrentItemPosition();
                // Stores the raw value at the wheel position, not the displayed power.
                RopePrefs.setCritCoefficient(Integer.valueOf(values.get(pos)));

                EventBus.getDefault().post(new Object(), "set_crit_coefficient");
                dismiss();
            }
        });
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }
}
