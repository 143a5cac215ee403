/*
 * Activity that runs only BaseActivity's creation steps and sets no content view.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;

public class LiveActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
