/*
 * Shows the activity_buy_good layout with no views wired, no data loaded and no result set.
 */
package com.talvidex.lenwave.shopping.activity;

import android.os.Bundle;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;

public class BuyGoodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_good);
    }
}
