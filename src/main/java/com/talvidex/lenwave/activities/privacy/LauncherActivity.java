/*
 * Shows the launcher layout, then reads a "privacy" flag from the private "sguide" preferences. If
 * the flag is unset, a PrivacyDialog asks the user, and its listener saves the answer: agreeing
 * starts SplashActivity and refusing closes this screen. If the flag is already set,
 * SplashActivity starts at once.
 */
package com.talvidex.lenwave.activities.privacy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.SplashActivity;

// 启动页：首次启动时先让用户同意隐私协议，再进入SplashActivity
public class LauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        SharedPreferences prefs = getSharedPreferences("sguide", MODE_PRIVATE);
        Intent intent = new Intent(LauncherActivity.this, SplashActivity.class);
        // A missing key reads as false, so both a first launch and an earlier refusal show the
        // dialog again.
        if(!prefs.getBoolean("privacy", false)) {
            PrivacyDialog dialog = new PrivacyDialog(this, new PrivacyDialog.Listener() {
                @Override
                public void agree() {
                    // Saving true before leaving lets later launches skip the dialog.
                    prefs.edit().putBoolean("privacy",true).apply();
                    LauncherActivity.this.startActivity(intent);
                }

                @Override
                public void refuse() {
                    prefs.edit().putBoolean("privacy",false).apply();
                    // The activity closes without starting SplashActivity.
                    LauncherActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            startActivity(intent);
        }
    }
}
