/*
 * A settings switch for shake feedback, with the value stored through SportPrefs. Two rows show
 * the current state, one for on and one for off. Tapping the visible row flips both the display
 * and the stored value. loadData reads the stored value once at start.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.SportPrefs;

//反馈开关设置页面
public class FeedBackActivity extends BaseActivity {

    private RelativeLayout turnOnView;
    private RelativeLayout turnOffView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar();
        initViews();
        loadData();
        setupClickListeners();
    }

    @Override
    protected void loadData() {
        updateSwitch(SportPrefs.isShakeFeedbackEnabled());
    }

    private void initTitleBar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.feedback);
    }

    @Override
    protected void initViews() {
        turnOnView = (RelativeLayout) findViewById(R.id.check_turn_on);
        turnOffView = (RelativeLayout) findViewById(R.id.check_turn_off);
    }

    /**
     * Both rows are hidden first and then the one matching the state is shown, so exactly one is
     * visible.
     */
    private void updateSwitch(boolean enabled) {
        turnOffView.setVisibility(View.GONE);
        turnOnView.setVisibility(View.GONE);
        if (enabled)
            turnOnView.setVisibility(View.VISIBLE);
        else
            turnOffView.setVisibility(View.VISIBLE);
    }

    private void setupClickListeners() {
        // The off row is visible only while the feature is disabled, so tapping it turns the
        // feature on.
        turnOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwitch(true);
                SportPrefs.setShakeFeedbackEnabled(true);
            }
        });

        // The on row is visible only while the feature is enabled, so tapping it turns the feature
        // off.
        turnOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSwitch(false);
                SportPrefs.setShakeFeedbackEnabled(false);
            }
        });
    }
}
