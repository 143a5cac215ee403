/*
 * Shows a fixed agreement web page in the layout's WebView, and requires that the launching intent
 * carry extras.
 */
package com.talvidex.lenwave.activities.privacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.talvidex.lenwave.R;

import java.util.Objects;

public class PrivacyProtocolActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_protocol);

        // This throws NullPointerException if the intent has no extras, so callers must attach at
        // least one.
        Objects.requireNonNull(getIntent().getExtras()).getString("type");

        WebView wv = findViewById(R.id.wv_privacy_protocol);
        wv.loadUrl("http://static.app-vendor.example/Agreement/app.html");
    }
}
