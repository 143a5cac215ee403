/*
 * Splash screen that routes on launch: once the app guide has been shown it goes to login when not
 * logged in, to a pending redirect when one exists, or to MainActivity with autoLogin set;
 * otherwise it opens the guide.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.GuideHelper;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        enterApp();
    }

    private void enterApp() {
        openNextScreen();
    }

    private void openNextScreen() {
        // 已看过引导页则进入登录或主页，否则打开引导页
        if (GuideHelper.isAppGuideShown(this)) {
            if (!isLoggedIn()) {
                gotoLogin();
            } else if (hasRedirect()) {
                redirect();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("autoLogin", true);
                startActivity(intent);
            }
        } else {
            GuideHelper.openAppGuide(this);
        }
        // finish runs on every branch, so going back from the next screen never returns here.
        finish();
    }
}
