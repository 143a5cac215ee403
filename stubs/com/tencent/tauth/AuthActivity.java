// Stand-in for the QQ SDK's AuthActivity (Tencent Open SDK, not served): the real one receives QQ's
// sign-in answer; with no QQ app here there is none, so it closes at once. No system properties.
// Needs a manifest <activity android:name="com.tencent.tauth.AuthActivity"/>.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
