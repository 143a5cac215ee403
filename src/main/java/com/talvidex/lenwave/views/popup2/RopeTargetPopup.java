/*
 * Shows a full-screen PopupWindow anchored at the bottom, with two wheels: one chooses between a
 * time target and a count target, and the other chooses the amount. The window and its views are
 * built on the first show and reused afterwards. Switching the first wheel swaps the second
 * wheel's list between time and count labels, which are read from string arrays along with their
 * values. Done maps both wheel positions to a label and value, reports them to the listener and
 * dismisses; Cancel only dismisses.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talvidex.lenwave.R;

import java.util.ArrayList;
import java.util.List;

public class RopeTargetPopup {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private WheelPicker typeWheel;
    private WheelPicker argsWheel;
    private TextView cancelButton;
    private TextView doneButton;
    private OnTargetSelectedListener listener;
    /**
     * Values parallel to the time and count labels built in initViews, matched index for index.
     */
    private List<String> timeValues;
    private List<String> countValues;

    public RopeTargetPopup(Context context) {
        this.context = context;
    }

    /**
     * Builds the window on the first call, and dismisses an already showing window before showing
     * it again at the bottom.
     */
    public void show() {
        if (popupWindow == null) {
            initPopup();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initPopup() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.pop_rope_select_target, null);
        }

        // A non-null background together with outside-touchable lets touches outside the content
        // dismiss the window.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        initViews(contentView);
    }

    private void initViews(View v) {
        cancelButton = (TextView)v.findViewById(R.id.cancel);
        doneButton = (TextView)v.findViewById(R.id.done);
        typeWheel = (WheelPicker)v.findViewById(R.id.type_wheel);
        argsWheel = (WheelPicker)v.findViewById(R.id.args_wheel);

        final List<String> typeLabels = new ArrayList<>();
        typeLabels.add(context.getString(R.string.countdown_time));
        typeLabels.add(context.getString(R.string.countdown_count));

        final String[] times = context.getResources().getStringArray(R.array.rope_time_mode);
        final List<String> timeLabels = new ArrayList<>();
        timeValues = new ArrayList<>();
        // Each array entry is split at commas: part 0 is the label and part 1 the value, so the
        // entry "A,B" gives label A and value B. Every entry needs a comma.
        for (int i = 0; i < times.length; i++) {
            timeLabels.add(times[i].split(",")[0]);
            timeValues.add(times[i].split(",")[1]);
        }

        final String[] counts = context.getResources().getStringArray(R.array.rope_count_mode);
        final List<String> countLabels = new ArrayList<>();
        countValues = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            countLabels.add(counts[i].split(",")[0]);
            countValues.add(counts[i].split(",")[1]);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int typeIndex = typeWheel.getCurrentItemPosition();
                int argsIndex = argsWheel.getCurrentItemPosition();
                if (listener != null) {
                    // The type is recognised by comparing its label with the countdown_time
                    // string, and argsIndex indexes whichever list the second wheel currently
                    // shows.
                    boolean isTime = context.getString(R.string.countdown_time).equals(typeLabels.get(typeIndex));
                    listener.onTargetSelected(isTime ? 2 : 3,
                            typeLabels.get(typeIndex),
                            isTime ? timeLabels.get(argsIndex):countLabels.get(argsIndex),
                            isTime ? timeValues.get(argsIndex):countValues.get(argsIndex));
                }
                popupWindow.dismiss();
            }
        });

        typeWheel.setData(typeLabels);
        typeWheel.setSelectedItemPosition(0);

        // The second wheel starts on the time list, matching type position 0, at its second entry.
        argsWheel.setData(timeLabels);
        argsWheel.setSelectedItemPosition(1);

        typeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Only the list is swapped here; this listener does not set a position on the
                // second wheel.
                if (data.equals(context.getString(R.string.countdown_time))) {
                    argsWheel.setData(timeLabels);
                } else {
                    argsWheel.setData(countLabels);
                }
            }
        });
    }

    public void setOnTargetSelectedListener(OnTargetSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnTargetSelectedListener {
        /**
         * modeType is 2 for time or 3 for count. typeLabel is the type label, argLabel is the argument
         * label, and argValue is the argument's value from the array.
         */
        public void onTargetSelected(int modeType,String typeLabel,String argLabel,String argValue);
    }

}
