/*
 * First page of the create/edit activity flow: it fills in the title, address, type and the start
 * and end times of the entity that CreateActivityActivity holds. initData fetches that shared
 * entity and the mode, and in "edit" mode copies the entity's values into the views. Taps on the
 * time fields open a date-time picker, and a tap on the type field toggles a wheel panel. Choosing
 * a start time also sets the enroll deadline one hour earlier. onRightClick checks the fields in a
 * fixed order and writes each valid value into the entity as it goes. It stops at the first
 * failure with a toast, so values checked before that failure are already written.
 */
package com.talvidex.lenwave.fragments;

import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.CreateActivityActivity;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateActivityFragment1 extends BaseFragment {

    // 活动标题
    private EditText themeInput;
    // 活动地址
    private EditText addressInput;
    /**
     * Shows either the type placeholder or a name from the activity_type array; onRightClick turns
     * that name back into a 1-based type number.
     */
    private TextView typeView;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Tapping this view only hides the type wheel panel.
     */
    private TextView doneView;

    private WheelPicker wheelPicker;
    /**
     * Panel that holds the type wheel; its visibility is toggled by the type field and hidden by
     * the other inputs.
     */
    private RelativeLayout wheelContainer;

    /**
     * The same object returned by CreateActivityActivity.getEntity(), so every setter call here
     * changes what the later pages and the submit step see.
     */
    private ActivityEntity activity;
    /**
     * Enroll deadline as a dot-format date-time string; this page has no view for it. It is set
     * from the entity in edit mode or from a start-time pick, and stays null until one of those
     * runs.
     */
    private String enrollDeadline;

    @Override
    protected void initViews(View view) {
        // 绑定视图
        bindViews(view);

        // bindViews has to run before initData and setListeners, because both use the view fields
        // it assigns.
        getTitleBar().setRightText(R.string.next);
        // 设置标题
        setTitle(R.string.fragment_create_activity_title1);
        // 设置返回按钮
        getTitleBar().setLeftIcon(R.mipmap.ico_back);
        // 填充初始数据
        initData();
        // 设置监听
        setListeners();
    }

    @Override
    public void onRightClick() {
        // All texts are trimmed, and each is compared with its placeholder string so an untouched
        // field counts as empty.
        String theme = themeInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        String type = typeView.getText().toString().trim();

        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();

        // 检验活动标题
        if(!Validator.isEmpty(theme) && !theme.equals(getString(R.string.input_init_theme))) {
            activity.setActivity_Title(theme);
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }

        // 检验活动地址
        if(!Validator.isEmpty(address) && !address.equals(getString(R.string.input_init_address))) {
            activity.setActivity_AddressLine(address);
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }

        // 检查活动类型
        if(!Validator.isEmpty(type) && !type.equals(getString(R.string.input_init_type))) {
            // Stores the 1-based number for the name, e.g. the third name in activity_type gives
            // 3.
            activity.setActivity_Type(getActivityTypeIndex(type));
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }

        // 检查截至时间,节点:活动报名截至.
        if(!Validator.isEmpty(enrollDeadline)) {
            try {
                // The deadline must be strictly later than now; a value equal to the current
                // millisecond is rejected too. On a ParseException the trace is printed and
                // validation carries on without setting the deadline.
                if(DateUtils.parseDotDateTime(enrollDeadline).getTime() <= new Date().getTime()) {
                    showMessage(getString(R.string.activity_error_deadline_limit2));
                    return;
                } else {
                    activity.setActivity_EnrollClosedDate(DateUtils.parseDotDateTime(enrollDeadline));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }

        // 检查开始时间,节点:开始时间大于当前时间.
        if(!Validator.isEmpty(startTime) && !startTime.equals(getString(R.string.input_init_start_time))) {
            try {
                // The start time must also be strictly in the future; a parse failure skips the
                // setter the same way.
                if(DateUtils.parseDotDateTime(startTime).getTime() <= new Date().getTime()) {
                    showMessage(getString(R.string.activity_error_starttime_limit));
                    return;
                } else {
                    activity.setActivity_StartTime(DateUtils.parseDotDateTime(startTime));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }

        // 检查结束时间，结束时间大于开始时间.
        if(!Validator.isEmpty(endTime) && !endTime.equals(getString(R.string.input_init_end_time))) {
            try {
                // The end is compared with the start text parsed again, not with the entity; e.g.
                // start 10:00 and end 10:00 is rejected because the test is <=.
                if(DateUtils.parseDotDateTime(endTime).getTime() <= DateUtils.parseDotDateTime(startTime).getTime()) {
                    showMessage(getString(R.string.activity_error_endtime_limit));
                    return;
                } else {
                    activity.setActivity_EndTime(DateUtils.parseDotDateTime(endTime));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.activity_write_not_complete));
            return;
        }
        ((CreateActivityActivity)getActivity()).nextStep();
    }

    /**
     * Looks up every view this page uses in the inflated layout.
     */
    private void bindViews(View view){
        themeInput = (EditText) view.findViewById(R.id.et_activity_theme);
        addressInput = (EditText) view.findViewById(R.id.et_activity_address);
        typeView = (TextView) view.findViewById(R.id.et_activity_type);
        startTimeView = (TextView) view.findViewById(R.id.et_activity_start_time);
        endTimeView = (TextView) view.findViewById(R.id.et_activity_end_time);

        wheelPicker = (WheelPicker) view.findViewById(R.id.main_wheel);
        doneView = (TextView) view.findViewById(R.id.tv_done);

        wheelContainer = (RelativeLayout) view.findViewById(R.id.wheelPicker_rl);
    }

    @Override
    public void onLeftClick() {
        ((CreateActivityActivity)getActivity()).previousStep();
    }

    /**
     * Outside "edit" mode the time and type views keep their layout text, which the placeholder
     * comparisons in onRightClick treat as unfilled.
     */
    private void initData() {
        String mode = ((CreateActivityActivity)getActivity()).getMode();
        activity = ((CreateActivityActivity)getActivity()).getEntity();
        if(mode.equals("edit")){
            themeInput.setText(activity.getActivity_Title());
            addressInput.setText(activity.getActivity_AddressLine());
            typeView.setText(getActivityTypeName(activity.getActivity_Type()));
            // Filled values use colorText; the time fields below switch to it only when the entity
            // has a value.
            typeView.setTextColor(getResources().getColor(R.color.colorText));

            if(activity.getActivity_StartTime() != null){
                startTimeView.setText(DateUtils.formatDotDateTime(activity.getActivity_StartTime()));
                startTimeView.setTextColor(getResources().getColor(R.color.colorText));
            }
            if(activity.getActivity_EndTime() != null){
                endTimeView.setText(DateUtils.formatDotDateTime(activity.getActivity_EndTime()));
                endTimeView.setTextColor(getResources().getColor(R.color.colorText));
            }
            if(activity.getActivity_EnrollClosedDate() != null){
                // Without this, editing an entity and pressing next without picking a new start
                // time would leave enrollDeadline null.
                enrollDeadline = DateUtils.formatDotDateTime(activity.getActivity_EnrollClosedDate());
            }
        }

        // The wheel uses the same activity_type array as getActivityTypeName and
        // getActivityTypeIndex, so its positions match the stored type numbers.
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.activity_type));
        wheelPicker.setData(data);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Puts the chosen name in the type field, which is the text onRightClick maps back
                // to a number.
                typeView.setText(String.valueOf(data));
                typeView.setTextColor(getResources().getColor(R.color.colorText));
            }
        });
    }


    private void showMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    private void setListeners() {
        // start time picker
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(startTimeView);
            }
        });

        // end time picker
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(endTimeView);
            }
        });

        // type picker
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between shown and gone, and also hides the soft
                // keyboard.
                wheelContainer.setVisibility(wheelContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Tapping either text input or the done view hides the type panel.
        addressInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelContainer.setVisibility(View.GONE);
            }
        });

        themeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelContainer.setVisibility(View.GONE);
            }
        });

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelContainer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * One picker routine serves both time fields; the view id tells the listener whether the start
     * time was chosen.
     */
    private void showDateTimePicker(final TextView textView) {
        new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        // choosing the start time moves the enroll deadline to one hour before it
                        if(textView.getId() == R.id.et_activity_start_time){
                            Calendar deadLine = Calendar.getInstance();
                            deadLine.setTime(date);
                            // Example: a start of 20:00 gives an enroll deadline of 19:00 on the
                            // same day; a start of 00:30 gives 23:30 on the day before.
                            deadLine.add(Calendar.HOUR, -1);
                            enrollDeadline = DateUtils.formatDotDateTime(deadLine.getTime());
                        }
                        textView.setText(DateUtils.formatDotDateTime(date));
                        textView.setTextColor(getResources().getColor(R.color.colorText));
                    }
                })
                .setInitialDate(getDateFromView(textView))
                .setIs24HourTime(true)
                .build()
                .show();
    }

    /**
     * Initial value for the picker. Empty or placeholder text gives now plus two hours. The
     * format/parse round trip drops any fields the dot format does not hold.
     */
    private Date getDateFromView(TextView textView) {
        String dateString = textView.getText().toString().trim();
        try{
            // Both time placeholders are excluded because this method serves the start field and
            // the end field.
            if(!Validator.isEmpty(dateString) && !dateString.equals(getString(R.string.input_init_start_time))
                    && !dateString.equals(getString(R.string.input_init_end_time))){
                return DateUtils.parseDotDateTime(dateString);
            } else {
                Calendar calendar = Calendar.getInstance();
                // Example: at 14:05 an empty field opens the picker at 16:05.
                calendar.add(Calendar.HOUR, 2);
                return DateUtils.parseDotDateTime(DateUtils.formatDotDateTime(calendar.getTime()));
            }

        }catch (ParseException e){
            e.printStackTrace();
        }
        // Reached only after a ParseException, and the picker then gets a null initial date.
        return null;
    }

    /**
     * Maps type numbers 1 to 7 onto array entries 0 to 6, e.g. 3 gives activityType[2]; any other
     * number falls back to the first entry. It needs at least seven entries in activity_type.
     */
    private String getActivityTypeName(int type) {
        String[] activityType = getContext().getResources().getStringArray(R.array.activity_type);
        String typeName;
        switch (type) {
            case 1:
                typeName = activityType[0];
                break;
            case 2:
                typeName = activityType[1];
                break;
            case 3:
                typeName = activityType[2];
                break;
            case 4:
                typeName = activityType[3];
                break;
            case 5:
                typeName = activityType[4];
                break;
            case 6:
                typeName = activityType[5];
                break;
            case 7:
                typeName = activityType[6];
                break;
            default:
                typeName = activityType[0];
                break;
        }
        return typeName;
    }

    /**
     * The reverse of getActivityTypeName: it finds the name among the first seven entries, and a
     * name that matches none gives 1.
     */
    private int getActivityTypeIndex(String type) {
        String[] activityType = getContext().getResources().getStringArray(R.array.activity_type);
        int typeIndex;
        if (activityType[0].equals(type)) {
            typeIndex = 1;
        } else if (activityType[1].equals(type)) {
            typeIndex = 2;
        } else if (activityType[2].equals(type)) {
            typeIndex = 3;
        } else if (activityType[3].equals(type)) {
            typeIndex = 4;
        } else if (activityType[4].equals(type)) {
            typeIndex = 5;
        } else if (activityType[5].equals(type)) {
            typeIndex = 6;
        } else if (activityType[6].equals(type)) {
            typeIndex = 7;
        } else {
            typeIndex = 1;
        }
        return typeIndex;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_activity1;
    }

    /**
     * No reload is needed; the page reads the shared entity only in initData.
     */
    @Override
    protected void refreshData() {
    }

    /**
     * Menu items are not handled, so false is returned.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }


}
