package com.talvidex.lenwave.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.talvidex.lenwave.core.Logger;
import com.mob.tools.MobUIShell;
import com.tencent.tauth.AuthActivity;

/**
 * Forwards the incoming intent to the ShareSDK shell or the QQ auth activity, then finishes so
 * this helper never stays on the back stack.
 */
public class QQHelperActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("qq help", "oncreate");
        Uri uri = getIntent().getData();
        // Share callbacks go to the ShareSDK shell, everything else to the QQ auth activity
        if (uri != null && uri.toString().indexOf("share") >= 0) {
            // The original intent is reused, so its data and extras reach the target unchanged.
            Intent call = getIntent();
            call.setClass(this, MobUIShell.class);
            startActivity(call);
        } else {
            Intent call = getIntent();
            call.setClass(this, AuthActivity.class);
            startActivity(call);
        }
        finish();
    }
}
