/*
 * Lets the user edit a device's count, calorie and duration goals with three number seek bars and
 * sends the result back through DevicePresenter. onCreate picks the device type, creates the
 * presenter and starts a config sync, binds the views, then calls loadData. loadData reads the
 * stored target and the per-type configs, sets up each bar's range and callbacks, and fills the
 * bars and their description texts. Each bar callback sets targetChanged. The left toolbar button
 * always saves, while the right one saves only after a change. A save that returns 0 reapplies
 * targets on the current session and closes the screen.
 */
package com.talvidex.lenwave.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.entities.TargetIntervals;
import com.talvidex.lenwave.entities.TargetsConfigEntity;
import com.talvidex.lenwave.presenter.DevicePresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.NumberSeekBar;
import com.talvidex.lenwave.views.callback.TargetCallback;

import java.math.BigDecimal;
import java.util.List;

public class TargetActivity extends BaseActivity {

    private NumberSeekBar countsBar;
    private NumberSeekBar calorieBar;
    private NumberSeekBar durationBar;

    private TextView countsDescription;
    private TextView calorieDescription;
    private TextView durationDescription;

    private ImageView topImage;
    private LinearLayout caloriesLayout;
    private LinearLayout durationLayout;
    /**
     * Holds the bitmap of the bundled background; setupBackground reads its size to work out the
     * banner height.
     */
    private Bitmap backgroundBitmap;
    /**
     * Last calorie goal, kept as a double so that tapping the calorie description can redraw the
     * text without reading the bar again.
     */
    private double calorieValue;
    /**
     * Chooses the conversion and the slogan half in updateCalorieDescription: true uses
     * caloriesToCount and the first interval, false uses calorieToSteps and the last one.
     */
    private boolean showMinutes = true;
    /**
     * Only used to create the presenter and start its config sync; loadData reads the type again
     * from the current device.
     */
    private int deviceType;
    private DevicePresenter presenter;
    private DeviceInfo deviceInfo;
    private List<TargetsConfigEntity> targetsConfigs;
    /**
     * Set by any bar callback; onRightClick saves only when it is true.
     */
    private boolean targetChanged = false;
    /**
     * Read from the stored target and sent back unchanged on save.
     */
    private int targetType;

    /**
     * Filled by loadTargetConfigs from object types 1, 2 and 3; a null config leaves its bar
     * unconfigured and its description unchanged.
     */
    private TargetsConfigEntity countConfig;
    private TargetsConfigEntity calorieConfig;
    private TargetsConfigEntity durationConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);
        initToolbar(R.id.bar);
        // An explicit "deviceType" extra takes priority over the device currently held by
        // DeviceInfoHolder.
        deviceType = getIntent().hasExtra("deviceType") ? getIntent().getIntExtra("deviceType", 0) : DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();
        setTitle(R.string.target);
        // The presenter must exist before loadData, which calls getTarget and getTargetConfigs on
        // it.
        initPresenter(deviceType);
        initViews();
        loadData();
    }

    @Override
    public void onLeftClick() {
        // The left button saves even when nothing was changed, unlike onRightClick.
        saveTargets();
    }

    /**
     * Reads all three bars, even for rows that are hidden. The duration bar reports hours, which
     * are turned into whole seconds, so 1.5 becomes 5400. The request is posted with zero delay,
     * so it runs after the current message on this thread has finished. Only a result of 0
     * reapplies the session targets and closes the screen. Any other result, and onTargetError,
     * leave the screen open with no feedback.
     */
    private void saveTargets() {
        final float calorie = calorieBar.getCommonProgress();
        final int counts = countsBar.getCommonProgress();
        double hours = Double.valueOf(durationBar.getDurationProgress());
        final int duration = (int) (hours * 3600D);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.setTarget(deviceInfo.getDeviceType(), targetType, calorie, counts, duration, new TargetCallback() {
                    @Override
                    public void onTargetError() {

                    }

                    @Override
                    public void onTargetsLoaded(List<TargetEntity> entities) {

                    }

                    @Override
                    public void onTargetSet(int ret) {
                        if (ret != 0) {
                            return;
                        }
                        applySessionTargets();
                        finish();
                    }
                });
            }
        }, 0L);
    }

    /**
     * Pushes the new goals to the running session, if there is one; with no session, only the
     * presenter call has stored them.
     */
    private void applySessionTargets() {
        DeviceSession session = DeviceSession.getCurrentSession();
        if (session != null) {
            session.applyTargets();
        }
    }

    @Override
    protected void initViews() {
        countsBar = (NumberSeekBar) findViewById(R.id.counts_bar);
        calorieBar = (NumberSeekBar) findViewById(R.id.calorie_bar);
        durationBar = (NumberSeekBar) findViewById(R.id.duration_bar);
        countsDescription = (TextView) findViewById(R.id.counts_description);
        calorieDescription = (TextView) findViewById(R.id.calorie_description);
        durationDescription = (TextView) findViewById(R.id.duration_description);
        topImage = (ImageView) findViewById(R.id.iv_top);
        durationLayout = (LinearLayout) findViewById(R.id.duration_ll);
        caloriesLayout = (LinearLayout) findViewById(R.id.calories_ll);
    }

    @Override
    protected void loadData() {
        String url = SettingsPrefs.getBannerImageUrl();
        if (Validator.isEmpty(url)) {
            setupBackground();
        } else {
            PicassoLoader.loadPlain(url, topImage);
        }
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            return;
        }
        // Device type 5 hides the calorie and duration rows. Their bars are still filled, and
        // saveTargets still reads them.
        if (deviceInfo.getDeviceType() == 5) {
            caloriesLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.GONE);
        }
        if (deviceInfo == null) {
            return;
        }
        // The configs must be loaded before applyTargets, so that the bars have their ranges and
        // the description methods can find their intervals.
        TargetEntity target = presenter.getTarget(deviceInfo.getDeviceType());
        targetType = target.getDevice_TargetType();
        targetsConfigs = presenter.getTargetConfigs(deviceInfo.getDeviceType());
        loadTargetConfigs();
        applyTargets(target.getDevice_CalorieTarget(), target.getDevice_CountTarget(), target.getDevice_TimeTarget());

        // Tapping the calorie text switches between the two conversions and redraws it with the
        // stored calorie value.
        calorieDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMinutes = !showMinutes;
                updateCalorieDescription((int) calorieValue);
            }
        });

    }
    /**
     * The stored time is in seconds and the bar is in minutes. Integer division truncates, so 5430
     * becomes 90. Calories are truncated to an int for the bar, while calorieValue keeps the full
     * double. The count text uses the value the bar holds after setValue, not the raw argument.
     */
    private void applyTargets(double calories, int counts, int time) {
        int duration = time / 60;
        durationBar.setValue(duration);
        countsBar.setValue(counts);
        calorieBar.setValue((int) calories);
        updateCountDescription(countsBar.getValue());
        calorieValue = calories;
        updateCalorieDescription((int) calorieValue);
        updateDurationDescription();
    }
    /**
     * Checks every interval with inclusive bounds, and each match overwrites the text, so the last
     * matching interval wins. When none match, the previous text stays. Formatted slogans get the
     * count through String.format.
     */
    private void updateCountDescription(int counts) {
        if (countConfig == null) {
            return;
        }
        TargetIntervals[] intervalList = countConfig.getTarget_Intervals();
        for (int i = 0; i < intervalList.length; i++) {
            TargetIntervals intervals = intervalList[i];
            if (counts < intervals.getTargetInterval_Min() || counts > intervals.getTargetInterval_Max()) {
                continue;
            }
            if (intervals.isTargetInterval_Format()) {
                String des = String.format(intervals.getTargetInterval_Slogan(), counts);
                countsDescription.setText(des);
            } else {
                countsDescription.setText(intervals.getTargetInterval_Slogan());
            }
        }
    }
    /**
     * The converted amount is divided by 60 and rounded half-up to one decimal. For example, 95
     * gives 1.5833, which rounds to 1.6. A result of 0 or less leaves the inserted text empty.
     */
    private void updateCalorieDescription(int calories) {
        String stepsString = "";
        double steps = SportUtils.caloriesToCount(calories);
        if (!showMinutes) {
            steps = SportUtils.calorieToSteps(calories);
        }
        double hours = new BigDecimal(steps / 60D).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (hours > 0) {
            stepsString = hours + " ";
        }
        if (calorieConfig == null) {
            return;
        }
        // In a formatted slogan, the part before the first '|' is used for this mode and gets " "
        // plus the number as its format argument. A plain slogan is shown whole.
        String des = (calorieConfig == null || calorieConfig.getTarget_Intervals().length <= 0) ? "" : (calorieConfig.getTarget_Intervals()[0].isTargetInterval_Format() ? String.format(calorieConfig.getTarget_Intervals()[0].getTargetInterval_Slogan().substring(0, calorieConfig.getTarget_Intervals()[0].getTargetInterval_Slogan().indexOf("|")), " " + stepsString) : calorieConfig.getTarget_Intervals()[0].getTargetInterval_Slogan());
        calorieDescription.setText(des);
        if (!showMinutes) {
            // The other mode uses the last interval and the part after its first '|'. With a
            // single interval, both halves come from the same slogan.
            des = (calorieConfig == null || calorieConfig.getTarget_Intervals().length <= 0) ? "" : (calorieConfig.getTarget_Intervals()[calorieConfig.getTarget_Intervals().length - 1].isTargetInterval_Format() ? String.format(calorieConfig.getTarget_Intervals()[calorieConfig.getTarget_Intervals().length - 1].getTargetInterval_Slogan().substring(calorieConfig.getTarget_Intervals()[calorieConfig.getTarget_Intervals().length - 1].getTargetInterval_Slogan().indexOf("|") + 1), " " + stepsString) : calorieConfig.getTarget_Intervals()[calorieConfig.getTarget_Intervals().length - 1].getTargetInterval_Slogan());
            calorieDescription.setText(des);
        }
    }

    @Override
    public void onRightClick() {
        if (targetChanged) {
            saveTargets();
        } else {
            onBackPressed();
        }
    }

    /**
     * Later configs with the same object type overwrite earlier ones. Each bar's setup returns
     * early when its config is missing. A missing count config therefore also leaves the calorie
     * and duration bars unconfigured, and a missing calorie config does the same for the duration
     * bar.
     */
    private void loadTargetConfigs() {
        if (targetsConfigs != null && targetsConfigs.size() > 0) {
            for (int i = 0; i < targetsConfigs.size(); i++) {
                TargetsConfigEntity targetsConfig = targetsConfigs.get(i);
                if (targetsConfig.getTargetObject_Type() == 1) {
                    countConfig = targetsConfig;
                } else if (targetsConfig.getTargetObject_Type() == 2) {
                    calorieConfig = targetsConfig;
                } else if (targetsConfig.getTargetObject_Type() == 3) {
                    durationConfig = targetsConfig;
                }
            }
        }
        if (countConfig == null) {
            return;
        }
        countsBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_14));
        countsBar.setTextColor(Color.WHITE);
        countsBar.setMyPadding(10, 10, 10, 10);
        // The config's minimum and interval give the bar its lowest value and its step size.
        countsBar.setMinProgress(countConfig.getTargetObject_Min(), countConfig.getTargetObject_Interval());
        countsBar.setMaxValue(countConfig.getTargetObject_Max());
        countsBar.setOnSeekBarChangeListener(new NumberSeekBar.ProgressCallback() {
            @Override
            public void startTracking(SeekBar seekBar) {

            }

            @Override
            public void updateProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws the matching count slogan while the bar moves.
                updateCountDescription(progress);
                targetChanged = true;
            }

            @Override
            public void updateDuration(SeekBar seekBar, String progress, boolean fromUser) {

            }

            @Override
            public void stopTracking(SeekBar seekBar) {

            }
        });
        if (calorieConfig == null) {
            return;
        }
        calorieBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_14));
        calorieBar.setTextColor(Color.WHITE);
        calorieBar.setMyPadding(10, 10, 10, 10);
        calorieBar.setMinProgress(calorieConfig.getTargetObject_Min(), calorieConfig.getTargetObject_Interval());
        calorieBar.setMaxValue(calorieConfig.getTargetObject_Max());
        calorieBar.setOnSeekBarChangeListener(new NumberSeekBar.ProgressCallback() {
            @Override
            public void startTracking(SeekBar seekBar) {

            }

            @Override
            public void updateProgress(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the live value so that a later tap on the description redraws with it.
                calorieValue = progress;
                updateCalorieDescription(progress);
                targetChanged = true;
            }

            @Override
            public void updateDuration(SeekBar seekBar, String progress, boolean fromUser) {

            }

            @Override
            public void stopTracking(SeekBar seekBar) {

            }
        });
        if (durationConfig == null) {
            return;
        }
        durationBar.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_14));
        durationBar.setTextColor(Color.WHITE);
        durationBar.setMyPadding(10, 10, 10, 10);
        durationBar.setType("duration");
        // Duration configs are in seconds and the bar works in minutes. For example, 1800 becomes
        // 30, and integer division turns 90 into 1.
        durationBar.setMinProgress(durationConfig.getTargetObject_Min()/60, durationConfig.getTargetObject_Interval()/60);
        durationBar.setMaxValue(durationConfig.getTargetObject_Max()/60);
        durationBar.setOnSeekBarChangeListener(new NumberSeekBar.ProgressCallback() {
            @Override
            public void startTracking(SeekBar seekBar) {

            }

            @Override
            public void updateProgress(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void updateDuration(SeekBar seekBar, String progress, boolean fromUser) {
                // For this bar, a change is recorded through updateDuration; the duration
                // description is not redrawn while it moves.
                targetChanged = true;
            }

            @Override
            public void stopTracking(SeekBar seekBar) {

            }
        });
    }

    private void updateDurationDescription(){
        if (durationConfig == null) {
            return;
        }
        // Shows the first interval's slogan as it is, or a string resource when the config has no
        // intervals.
        String des = (durationConfig == null || durationConfig.getTarget_Intervals().length <= 0) ? getString(R.string.target_duration_des) : durationConfig.getTarget_Intervals()[0].getTargetInterval_Slogan();
        durationDescription.setText(des);
    }

    private void setupBackground() {
        Drawable originalDrawable = getResources().getDrawable(R.mipmap.target_bg);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) originalDrawable;
        backgroundBitmap = bitmapDrawable.getBitmap();
        int width = backgroundBitmap.getWidth();
        int height = backgroundBitmap.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Keeps the image's aspect ratio at full screen width. On a 1080-pixel screen, a 720x480
        // image gives a banner height of 720.
        double widthValue = metrics.widthPixels * 1.0 / width * height;
        ViewGroup.LayoutParams params = topImage.getLayoutParams();
        params.height = (int) widthValue;
        topImage.setLayoutParams(params);
        topImage.setImageDrawable(originalDrawable);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initPresenter(int deviceType) {
        presenter = new DevicePresenter(this);
        // Starts the sync before loadData reads the configs from the same presenter.
        presenter.syncTargetConfigs(deviceType);
    }

}
