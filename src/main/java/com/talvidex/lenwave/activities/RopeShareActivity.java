/*
 * Shows the result of one finished jump-rope session and shares it as a screenshot. onCreate reads
 * the InningEntity from the intent extra "inningEntity", binds the views, sets the toolbar and
 * fills in the count and duration. Half a second later, shareScreenshot captures the screen and
 * opens the share options. Each share outcome (completed, failed or cancelled) shows a toast and
 * closes the activity, and a completed share is also reported to SharePresenter.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.util.HashMap;

/**
 * 分享跳绳界面
 */
public class RopeShareActivity extends BaseActivity {
    private TextView valueText;
    private TextView maxContinueText;
    private TextView mixRopeText;
    private TextView maxFrequencyText;
    private TextView caloriesText;
    private TextView continueText;

    private TextView aveFrequencyText;
    private TextView durationText;

    // 当前的记录
    private InningEntity inningEntity;

    /**
     * Created only after the entity check passes, so it stays null when onCreate returns early;
     * onDestroy checks for that.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rope_share);
        setStatusBar(this, true, R.color.transparent);

        inningEntity = (InningEntity) getIntent().getSerializableExtra("inningEntity");
        // Without a session the method stops before binding views, so no values are filled in, no
        // screenshot is taken and the activity stays open.
        if (inningEntity == null) {
            return;
        }

        initViews();
        setupToolbar();
        loadData();

        // The half-second delay lets the filled-in values be laid out and drawn before shareScreenshot
        // captures the screen.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                shareScreenshot();
            }
        }, 500L);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending post, so the delayed screenshot cannot run after
            // the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // Appending an empty string turns the count into text, since a bare int passed to setText
        // would be read as a string resource id.
        valueText.setText(inningEntity.getInning_Count() + "");
        // Only the count and the duration are filled in here; the other six text views get a
        // typeface but keep the text from the layout.
        durationText.setText(DateUtils.formatClock(inningEntity.getInning_Duration()));
    }

    @Override
    protected void initViews() {
        mixRopeText = (TextView) findViewById(R.id.cur_mix_rope);
        caloriesText = (TextView) findViewById(R.id.cur_calories);
        continueText = (TextView) findViewById(R.id.cur_continue);
        aveFrequencyText = (TextView) findViewById(R.id.ave_frequency);
        maxContinueText = (TextView) findViewById(R.id.cur_max_continue);
        maxFrequencyText = (TextView) findViewById(R.id.max_frequency);
        valueText = (TextView) findView(R.id.cur_value);
        durationText = (TextView) findView(R.id.tv_duration);

        // The same typeface from FontLoader is set on all eight numeric views, so the captured
        // screenshot shows one font throughout.
        valueText.setTypeface(FontLoader.getTypeface());
        durationText.setTypeface(FontLoader.getTypeface());
        mixRopeText.setTypeface(FontLoader.getTypeface());
        caloriesText.setTypeface(FontLoader.getTypeface());
        continueText.setTypeface(FontLoader.getTypeface());
        aveFrequencyText.setTypeface(FontLoader.getTypeface());
        maxContinueText.setTypeface(FontLoader.getTypeface());
        maxFrequencyText.setTypeface(FontLoader.getTypeface());
    }

    private void setupToolbar() {
        // Must run after the entity check in onCreate, because the title comes from the session's
        // date.
        initToolbar(R.id.bar);
        getToolbarHelper().setupDefault();
        getToolbarHelper().setBackgroundColorRes(R.color.transparent);
        getToolbarHelper().setTitle(inningEntity.getInning_Date());
    }

    private void shareScreenshot() {
        // If the capture gives a null or empty path, nothing is shared and the else branch below
        // runs instead.
        String imagePath = ImageUtils.captureScreenshot(this);
        if (!Validator.isEmpty(imagePath)) {
            // The last two arguments are true and the screenshot path; the three nulls fill the
            // options this share does not use.
            ShareHelper.shareWithOptions(this, null, null, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // A completed share is reported as "share_rope". Only onRewards acts, and its
                    // reward toast appears only for a count above zero.
                    new SharePresenter(RopeShareActivity.this, new RunningInningErrorCallback() {
                        @Override
                        public void onSuccess(String msg) {
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                        }

                        @Override
                        public void onRewards(int rewards) {
                            if (rewards > 0) {
                                FrozenToast.makeText(RopeShareActivity.this, String.format(getString(R.string.rewards), rewards)).show();
                            }
                        }
                    }).shareNow("share_rope", "", "", "");

                    // The toast and finish run right after the report is started, so the user is
                    // not kept waiting for the presenter's reply.
                    ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                    finish();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // A Throwable may have no message; in that case the generic "unable to share"
                    // text is shown instead.
                    String errorMsg = throwable.getLocalizedMessage();
                    if (errorMsg != null) {
                        ToastUtil.showToast(errorMsg);
                    } else {
                        ToastUtil.showToast(R.string.unable_to_share);
                    }
                    finish();
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtil.showToast(R.string.ssdk_oks_share_canceled);
                    finish();
                }
            }, true, imagePath);
        } else {
            // Unlike the three share callbacks, this path does not call finish, so the user stays
            // on the result screen.
            ToastUtil.showToast(R.string.unable_to_share);
        }
    }
}
