/*
 * Wheel-picker popup for setting a device's count target, with the candidate list chosen by device
 * type. The base constructor runs initData first, creating the session and presenter that this
 * class's own initPopup needs. initPopup then runs once the device is assigned. Done saves the
 * target through the presenter and updates today's goal when this device is the session's current
 * one. It then posts "setTarget" and sends the count through presenter.setTarget.
 */
package com.talvidex.lenwave.views.popup2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.callback.TargetCallback;

import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

public class TargetPopup extends BasePopup {
    private WheelPicker wheelPicker;
    private TextView cancelView;
    private TextView doneView;
    private RelativeLayout bgLayout;

    private List<String> targets;

    private MyDeviceEntity device;
    private DevicePresenter presenter;
    private DeviceSession session;

    public TargetPopup(Context context, MyDeviceEntity device) {
        super(context, 1);
        this.device = device;
        // Runs only after the device is assigned because it reads the device type. The base
        // initPopup is private, so this call reaches the method below.
        initPopup();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_target_settings;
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
        // Runs inside the base constructor, so the presenter exists before initPopup calls
        // getTarget.
        session = DeviceSession.getCurrentSession();
        presenter = new DevicePresenter(context);
    }

    private void initPopup() {
        int deviceType = device.getDevice_Type();
        // Types 1 to 5 each load their own array; any other type leaves targets as it was.
        switch (deviceType) {
            case 1:
                targets = Arrays.asList(context.getResources().getStringArray(R.array.badminton_target));
                break;
            case 2:
                targets = Arrays.asList(context.getResources().getStringArray(R.array.rope_jump_target));
                break;
            case 3:
                targets = Arrays.asList(context.getResources().getStringArray(R.array.pingpong_target));
                break;
            case 4:
                targets = Arrays.asList(context.getResources().getStringArray(R.array.tennis_target));
                break;
            case 5:
                targets = Arrays.asList(context.getResources().getStringArray(R.array.speedball_target));
                break;
            default:
                break;
        }

        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetString;
                // The picked entry is parsed once, then converted to a distance with stepsToMeters
                // and to a duration with calcDurationSeconds. The same count is passed as
                // maxCalories, and type is fixed at 1.
                int index = wheelPicker.getCurrentItemPosition();
                int type = 1;

                targetString = targets.get(index);
                int targetInt = Integer.valueOf(targetString);
                float target = SportUtils.stepsToMeters(targetInt);
                int maxCalories = targetInt;
                int expectTime = SportUtils.calcDurationSeconds(targetInt);
                presenter.saveTarget(device.getDevice_Type(), type, target, maxCalories, expectTime);

                // session and presenter are read at tap time, so after refresh they are the ones
                // created by its initData. The goal changes only when the session's device address
                // equals this device's MAC, while the post happens for any non-null session.
                if (session != null) {
                    if (session.getDeviceInfo().getAddress().equals(device.Device_MacAddress)) {
                        session.getTodayData().setGoalBeatTimes(Integer.valueOf(targets.get(index)));
                    }
                    EventBus.getDefault().post(new Object(), "setTarget");
                }
                // The callback ignores every result, so the popup closes without waiting for an
                // answer.
                presenter.setTarget(device.getDevice_Type(), type, 0f, Integer.valueOf(targets.get(index)), 0, new TargetCallback() {
                    @Override
                    public void onTargetError() {}

                    @Override
                    public void onTargetSet(int ret) {}

                    @Override
                    public void onTargetsLoaded(List<TargetEntity> targets) {}
                });
                dismiss();
            }
        });

        // Preselects the stored count target; a count absent from the list gives -1.
        TargetEntity deviceTarget = presenter.getTarget(this.device.getDevice_Type());

        wheelPicker.setData(targets);
        int index = targets.indexOf("" + deviceTarget.getDevice_CountTarget());
        wheelPicker.setSelectedItemPosition(index);
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }

    /**
     * initPopup runs first, reloading the list, the done listener and the wheel position with the
     * previous presenter. super.refresh then creates a new session and presenter through initData
     * and reopens the window where it was last shown.
     */
    @Override
    public void refresh() {
        initPopup();
        super.refresh();
    }
}
