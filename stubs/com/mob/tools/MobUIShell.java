// Stand-in for MobSDK's UI shell activity (not served): the real one hosts ShareSDK's own pages and
// share callbacks from other apps; here there are none, so it closes at once. No system properties.
// Needs a manifest <activity android:name="com.mob.tools.MobUIShell"/>.
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class MobUIShell extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
