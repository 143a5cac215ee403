// Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker, not served): a dialog (support
// DialogFragment) that shows a DatePicker, then a TimePicker, and hands the combined time to
// SlideDateTimeListener.onDateTimeSet (onDateTimeCancel when cancelled).
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {
    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final boolean is24HourTime;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
        is24HourTime = builder.is24HourTime;
    }

    /**
     * The dialog is shown even when no listener was set, and a picked time then goes nowhere; the
     * library's show throws a NullPointerException when no listener was given.
     */
    public void show() {
        PickerDialog dialog = new PickerDialog();
        dialog.listener = listener;
        dialog.initialDate = initialDate == null ? new Date() : initialDate;
        dialog.is24HourTime = is24HourTime;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        /**
         * Unless setIs24HourTime is called, the time picker uses the 12-hour view; the library
         * then follows the device's 24-hour setting.
         */
        private boolean is24HourTime;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialog extends DialogFragment {
        SlideDateTimeListener listener;
        Date initialDate = new Date();
        boolean is24HourTime;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            final DatePicker datePicker = new DatePicker(getActivity());
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), null);
            final TimePicker timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(is24HourTime);
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            timePicker.setVisibility(View.GONE);
            FrameLayout pages = new FrameLayout(getActivity());
            pages.addView(datePicker);
            pages.addView(timePicker);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(pages)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // OK on the date page only moves on to the time page. In the library the date
                    // and time pages sit side by side as tabs, and OK hands over the time from
                    // either page.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // First the date page, then the time page.
                            if (datePicker.getVisibility() == View.VISIBLE) {
                                datePicker.setVisibility(View.GONE);
                                timePicker.setVisibility(View.VISIBLE);
                                return;
                            }
                            Calendar picked = Calendar.getInstance();
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            SlideDateTimeListener l = listener;
                            listener = null;
                            dismiss();
                            if (l != null) l.onDateTimeSet(picked.getTime());
                        }
                    });
                }
            });
            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Dismissed without a picked time (cancel button, back key, outside touch).
            if (listener != null) {
                SlideDateTimeListener l = listener;
                listener = null;
                l.onDateTimeCancel();
            }
        }
    }
}
