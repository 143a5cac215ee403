/*
 * Last page of the create/edit activity flow. It sets the fee, the participant limit, an optional
 * enroll deadline, and two switches for audit and phone requirements. Each switch is a pair of
 * layouts of which only one is shown at a time. Which layout is visible is the switch's state, and
 * onRightClick reads it back. onRightClick checks the count and the fee, replaces the deadline if
 * one was picked, writes both flags, and calls submit instead of nextStep.
 */
package com.talvidex.lenwave.fragments;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.CreateActivityActivity;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.text.ParseException;
import java.util.Date;

public class CreateActivityFragment3 extends BaseFragment {

    // 费用
    private EditText fundInput;
    // 人数
    private EditText personCountInput;
    // 截至日期
    private TextView deadlineView;
    // 需要审核
    private RelativeLayout auditOffLayout;
    /**
     * Visible when audit is required; auditOffLayout is shown otherwise.
     */
    private RelativeLayout auditOnLayout;

    private RelativeLayout phoneOffLayout;
    /**
     * Visible when a phone number is required; phoneOffLayout is shown otherwise.
     */
    private RelativeLayout phoneOnLayout;

    private ActivityEntity activity;

    @Override
    protected void initViews(View view) {
        // 绑定视图
        bindViews(view);
        // 设置标题
        setTitle(R.string.fragment_create_activity_title3);
        // 设置发布按钮
        getTitleBar().setRightText(R.string.release);
        // 设置返回按钮
        getTitleBar().setLeftIcon(R.mipmap.ico_back);
        // 填充初始数据
        initData();
        // 设置监听
        setListeners();
    }

    private void bindViews(View view){
        fundInput = (EditText) view.findViewById(R.id.et_activity_fund);
        personCountInput = (EditText) view.findViewById(R.id.et_activity_number_of_person);
        deadlineView = (TextView) view.findViewById(R.id.et_activity_deadline);

        auditOffLayout = (RelativeLayout) view.findViewById(R.id.check_turn_off);
        auditOnLayout = (RelativeLayout) view.findViewById(R.id.check_turn_on);

        phoneOffLayout = (RelativeLayout) view.findViewById(R.id.need_number_turn_off);
        phoneOnLayout = (RelativeLayout) view.findViewById(R.id.need_number_turn_on);
    }

    @Override
    public void onRightClick() {
        String fundString = fundInput.getText().toString().trim();
        String numberString = personCountInput.getText().toString().trim();
        String deadlineString = deadlineView.getText().toString().trim();

        // 检验人数
        int number;
        try {
            // Text that is not a number becomes 0, so the range check rejects it, just as it
            // rejects "150" (over 100).
            number = Integer.valueOf(numberString);
        } catch (NumberFormatException e) {
            number = 0;
        }
        // Accepts a participant limit of 1 to 100 inclusive.
        if(!Validator.isEmpty(numberString) && !numberString.equals(getString(R.string.input_init_number_of_people))
                && number > 0 && number <= 100) {
            activity.setActivity_LimitOfPerson(number);
        } else {
            showMessage(getString(R.string.activity_error_number));
            return;
        }
        //检验活动收费
        if(Validator.isEmpty(fundString) || fundString.equals(0)) {
            // An empty fee means the activity is free.
            activity.setActivity_Charge(0);
        } else {
            try {
                activity.setActivity_Charge(Integer.valueOf(fundString));
            } catch (NumberFormatException e) {
                // A fee that is not a whole number, e.g. "12.5", is rejected with the same message
                // as a bad count.
                showMessage(getString(R.string.activity_error_number));
                return;
            }
        }
        // A picked deadline replaces the one the first page set an hour before the start.
        Date deadline = getDateFromView(deadlineView);
        // A null result (empty field, placeholder or unparsable text) keeps the deadline already
        // on the entity.
        if (deadline != null) {
            activity.setActivity_EnrollClosedDate(deadline);
        }
        // Each switch is stored as true only when its "on" layout is visible.
        if(auditOnLayout.getVisibility() == View.VISIBLE){
            activity.setActivity_RequiredAudit(true);
        } else {
            activity.setActivity_RequiredAudit(false);
        }

        if(phoneOnLayout.getVisibility() == View.VISIBLE){
            activity.setActivity_RequiredPhone(true);
        } else {
            activity.setActivity_RequiredPhone(false);
        }

        ((CreateActivityActivity)getActivity()).submit();
    }

    @Override
    public void onLeftClick() {
        ((CreateActivityActivity)getActivity()).previousStep();
    }

    private void initData() {
        String mode = ((CreateActivityActivity)getActivity()).getMode();
        activity = ((CreateActivityActivity)getActivity()).getEntity();
        if(mode.equals("edit")) {
            // The fee is always shown, so a free activity shows 0.
            fundInput.setText("" + activity.getActivity_Charge());

            // A limit of Integer.MAX_VALUE leaves the count field empty instead of showing that
            // number.
            if(activity.getActivity_LimitOfPerson() != Integer.MAX_VALUE) {
                personCountInput.setText("" + activity.getActivity_LimitOfPerson());
            }

            if(activity.getActivity_EnrollClosedDate() != null){
                deadlineView.setText(DateUtils.formatDotDateTime(activity.getActivity_EnrollClosedDate()));
                deadlineView.setTextColor(getResources().getColor(R.color.colorText));
            }

            // These calls run only in edit mode; for a new activity the layout's initial
            // visibility sets the starting state of both switches.
            if(activity.isActivity_RequiredAudit()){
                updateAuditOption(true);
            }else{
                updateAuditOption(false);
            }

            if(activity.isActivity_RequiredPhone()){
                updatePhoneOption(true);
            }else{
                updatePhoneOption(false);
            }
        }
    }

    /**
     * Hides both layouts and then shows one, so exactly one audit layout is visible afterwards.
     */
    private void updateAuditOption(boolean needAudit) {
        auditOffLayout.setVisibility(View.GONE);
        auditOnLayout.setVisibility(View.GONE);
        if(needAudit){
            auditOnLayout.setVisibility(View.VISIBLE);
        } else {
            auditOffLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePhoneOption(boolean needPhone) {
        phoneOffLayout.setVisibility(View.GONE);
        phoneOnLayout.setVisibility(View.GONE);
        if(needPhone){
            phoneOnLayout.setVisibility(View.VISIBLE);
        } else {
            phoneOffLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    private void setListeners() {
        // deadline picker
        deadlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker(deadlineView);
            }
        });

        // Each layout switches to the other state when tapped: tapping "off" turns audit on and
        // tapping "on" turns it off.
        auditOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAuditOption(true);
            }
        });

        auditOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAuditOption(false);
            }
        });

        // The phone switch toggles the same way as the audit switch.
        phoneOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhoneOption(true);
            }
        });

        phoneOnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhoneOption(false);
            }
        });
    }

    /**
     * Unlike the first page, no default date is used here, so an empty deadline field opens the
     * picker with a null initial date.
     */
    private void showDateTimePicker(final TextView textView) {
        new SlideDateTimePicker.Builder(getFragmentManager())
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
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
     * Returns null for empty text, for the input_init_start_time placeholder text, or when parsing
     * fails.
     */
    private Date getDateFromView(TextView textView) {
        String dateString = textView.getText().toString().trim();
        try{
            if(!Validator.isEmpty(dateString) && !dateString.equals(getString(R.string.input_init_start_time))){
                return DateUtils.parseDotDateTime(dateString);
            }
        }catch (ParseException e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_activity3;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }


}
