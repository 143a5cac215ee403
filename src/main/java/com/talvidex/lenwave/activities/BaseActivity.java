/*
 * Base screen behaviour for the app's activities. It tints the status bar on create and listens to
 * the accelerometer between onResume and onPause. Three strong shakes within about two seconds
 * vibrate and open the Bugtags reporter, but only when shake feedback is enabled. On each resume
 * it calls the onRefresh hook and compares the stored lastLoginTime with today, posting
 * updateMileStone when the day differs. It also offers helpers that subclasses call: login and
 * redirect navigation that copies the current intent extras, history syncer creation by device
 * code, web page and weekly-report launching, and reading a URL from a JPush notification payload.
 */
package com.talvidex.lenwave.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.bugtags.library.Bugtags;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.ConfigPrefs;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.device.history.DeviceHistorySyncer;
import com.talvidex.lenwave.device.history.HistoryInningLoader;
import com.talvidex.lenwave.device.history.HistoryInningSyncer;
import com.talvidex.lenwave.device.history.HistorySyncBase;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.utils.Validator;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

import org.simple.eventbus.EventBus;

/**
 * 被所有题材的Activity所继承，统一了一些主题操作，还会放置全局的业务逻辑处理
 */
public abstract class BaseActivity extends JAnalyticsBaseActivity {
    /**
     * True only between onResume and onPause; isActivityResumed reports it.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs getStatusBarColorRes, so a subclass override picks the tint before the subclass's
        // own onCreate body runs.
        setStatusBar(this, true, getStatusBarColorRes());

        // These are fetched once here; onResume needs sensorManager to register the shake
        // listener, and countShake needs vibrator.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        onPageReset();
    }

    /**
     * Does nothing below API 19. Otherwise on sets or clears the translucent-status flag, then
     * tints the status bar with colorRes and leaves the navigation bar untinted.
     */
    @TargetApi(19)
    public void setStatusBar(Activity activity, boolean on, int colorRes) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(false);
            tintManager.setTintColor(activity.getResources().getColor(colorRes));
        }
    }

    /**
     * Transparent by default; subclasses override this to change the tint that onCreate applies.
     */
    protected int getStatusBarColorRes() {
        return R.color.transparent;
    }

    /**
     * The cast is unchecked and erased, so a wrong target type fails with ClassCastException where
     * the caller assigns the result, not here.
     */
    @SuppressWarnings("unchecked")
    protected <V> V findView(int id) {
        return (V) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToastRes(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否登录
     *
     * @return true:已登录，false：未登录
     */
    public boolean isLoggedIn() {
        return AuthSession.isLoggedIn();
    }

    /**
     * True when the launching intent carries a non-empty "redirect" extra.
     */
    public boolean hasRedirect() {
        return !Validator.isEmpty(getRedirect());
    }

    public String getRedirect() {
        return getIntent().getStringExtra("redirect");
    }

    /**
     * The redirect string is used as an implicit Intent action, and every current extra is copied
     * along, including "redirect" itself.
     */
    public void redirect() {
        Intent intent = new Intent(getRedirect());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    public void openAction(String action) {
        Intent intent = new Intent(action);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }

    /**
     * The redirect key and the other extras are forwarded only when a redirect exists; otherwise
     * LoginActivity starts with no extras.
     */
    public void gotoLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        if (hasRedirect()) {
            loginIntent.putExtra("redirect", getRedirect());
            if (getIntent().getExtras() != null) {
                loginIntent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(loginIntent);
    }

    /**
     * Empty hook that subclasses override; onResume calls it each time, after the shake listener
     * is registered.
     */
    protected void onRefresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Registration happens on every resume and is undone in onPause, so shake detection is
        // active only while the screen is in the foreground.
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//TYPE_GYROSCOPE 陀螺仪感应 TYPE_ACCELEROMETER 加速感应
            if (accelerometer != null) {//注册加速计监听
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        onRefresh();

        //bugTag
        Bugtags.onResume(this);
        // A stored value of 0 means no value yet, and then the current time is saved. Any other
        // value is compared with now by calendar day, and a different day posts the milestone
        // update.
        long lastLongTime = ConfigPrefs.getLong(this, "lastLoginTime", 0);
        if (lastLongTime == 0) {//第一次则设置当前登录时间
            ConfigPrefs.putLong(this, "lastLoginTime", System.currentTimeMillis());
        } else if (!DateUtils.isSameDay(new Date(System.currentTimeMillis()), new Date(lastLongTime))) {//若跨天，则换好今天的marks
            notifyMileStoneUpdate();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Mirrors the registration in onResume; the listener was registered only when both the
        // manager and the sensor exist.
        if (sensorManager != null && accelerometer != null) {
            sensorManager.unregisterListener(sensorListener);
        }

        Bugtags.onPause(this);
    }

    /**
     * Posts an empty Object under the "updateMileStone" tag, so only subscribers for that tag
     * react.
     */
    public void notifyMileStoneUpdate() {
        EventBus.getDefault().post(new Object(), "updateMileStone");
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Codes 1, 2 and 5 pick a HistoryInningSyncer, a HistoryInningLoader or a DeviceHistorySyncer.
     * Any other code, 0 or 3 for example, falls back to a HistoryInningSyncer.
     */
    public HistorySyncBase createDevice(int syncer) {
        switch (syncer) {
            case 1:
                return new HistoryInningSyncer(BaseActivity.this);
            case 2:
                return new HistoryInningLoader(BaseActivity.this);
            case 5:
                return new DeviceHistorySyncer(this);
        }
        return new HistoryInningSyncer(BaseActivity.this);
    }

    /**
     * Each touch is passed to Bugtags first. Any exception is printed and the touch is reported as
     * not handled (false) instead of crashing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bugtags.onDispatchTouchEvent(this, event);

            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button acts like the Back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Message 1 is the two-second shake window: when it fires, the shake count goes back to zero.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    shakeTime = 0;
                    break;

            }
        }

    };


    ////摇一摇信息的来源
    private int shakeTime = 0;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Vibrator vibrator;
    private SensorEventListener sensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {

            float[] values = event.values;

            float x = values[0];
            float y = values[1];
            float z = values[2];
            // An axis reading above 19 in absolute value counts as one shake; the platform reports
            // accelerometer values in m/s², and gravity alone is about 9.8.
            int medumValue = 19;
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) {
                // Only the first shake of a window schedules the reset. Later shakes do not push
                // it back, so the window is 2000 ms from the first shake.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, 2000);
                }

                countShake();
            }
        }

        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }
    };

    /**
     * Example: readings above the limit at 0, 300 and 600 ms bring the count to 3 before the reset
     * at 2000 ms. It vibrates for 200 ms, opens Bugtags, and clears both the count and the pending
     * reset. With feedback disabled the count keeps rising until that reset.
     */
    private void countShake() {
        shakeTime++;
        if (shakeTime >= 3 && SportPrefs.isShakeFeedbackEnabled()) {
            vibrator.vibrate(200);
            Bugtags.invoke();
            shakeTime = 0;
            handler.removeMessages(1);
        }
    }

    /**************************webviewer****************************************************/
    protected void shareWeekly() {

        // The weekly icon is written to a timestamp-named PNG under temp/share. The bitmap is
        // recycled right after saving, so sharing later uses the file rather than the bitmap.
        Bitmap resourcesDrawable = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_sports_weekly);
        File fileDir = new File(StoragePaths.getAppDir(), "temp/share");
        final File f = ImageUtils.saveTempPng(System.currentTimeMillis() + ".png", fileDir.toString(), resourcesDrawable);

        if (resourcesDrawable != null) {
            resourcesDrawable.recycle();
        }

        // The page is addressed by the logged-in username, and the millisecond timestamp makes
        // each URL distinct.
        final String url = ServerUrls.getAppUrl() + "sport/weekly?uid=" + AuthSession.getUsername() + "&timestamp=" + new Date().getTime();

        new WebViewBrowser.Builder(BaseActivity.this)
                .setCenterAutoTitle(true)
                .setUrl(url)
                .setRightRes(R.mipmap.ab_share)
                .setListener(new WebViewBrowser.ClickListener() {
                    @Override
                    public void onPrimary() {

                    }

                    // The secondary action (the share icon set with setRightRes) shares the same
                    // URL with the saved PNG.
                    @Override
                    public void onSecondary() {
                        ShareHelper.share(BaseActivity.this, getString(R.string.weekly),
                                BaseActivity.this.getString(R.string.weekly_share_content),
                                url, f.getAbsolutePath());
                    }
                }).build().launch();

    }

    /**
     * An empty URL is ignored; otherwise WebActivity receives it under the "url" extra.
     */
    protected void openWebPage(String url) {
        if (Validator.isEmpty(url)) return;

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * An empty URL is ignored; otherwise the page opens in a WebViewBrowser with auth added and
     * event registration turned on.
     */
    protected void showWebDialog(String url) {
        if (Validator.isEmpty(url)) return;

        new WebViewBrowser.Builder(BaseActivity.this)
                .setAddAuth(true)
                .setHideBackTitle(true)
                .setCenterAutoTitle(true)
                .setUrl(url)
                .setNeedRegisterEvent(true)
                .build()
                .launch();
    }

    /*****************************jpush to url entry***********************************************************************************************/
    protected String getExtraUrl(Bundle extras) {
        // Returns null when the JPush extra is empty, is not valid JSON, or has no "url" key.
        // Parse errors are printed, not thrown.
        String json = extras.getString(JPushInterface.EXTRA_EXTRA);

        if (Validator.isEmpty(json))
            return null;

        try {
            JSONObject obj = new JSONObject(json);

            if (obj.has("url")) {
                return obj.getString("url");
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return null;
    }

    private void onPageReset() {

    }

    /**
     * 便利的初始化手段
     */
    protected void initViews() {

    }

    protected boolean shouldLockOrientation (){
        return false;
    }
    /**
     * 载入一系列参考数据 或者数据进行内联处理
     */
    protected void loadData() {
    }
}
