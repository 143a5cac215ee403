/*
 * Shows customer-service contact details. Tapping the QQ or WeChat text copies it to the clipboard
 * and shows a toast, and tapping the phone number opens the dialer. The copied and dialed values
 * are read from the TextViews at tap time, so they match whatever the layout displays.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.ToastUtil;

public class CustomerServiceActivity extends BaseActivity {
    private TextView qqText;
    private TextView weChatText;
    private TextView phoneText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_customer);
        initViews();
        setupToolbar();
        setClickListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        qqText = (TextView) findViewById(R.id.tv_qq);
        weChatText = (TextView) findViewById(R.id.tv_weChat);
        phoneText = (TextView) findViewById(R.id.tv_phone);
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.mall_customer_service);
    }

    private void setClickListeners() {
        qqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportUtils.copyToClipboard(CustomerServiceActivity.this, qqText.getText().toString());
                ToastUtil.showToast(R.string.ready_copy_Clipboard);
            }
        });
        weChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SportUtils.copyToClipboard(CustomerServiceActivity.this, weChatText.getText().toString());
                ToastUtil.showToast(R.string.ready_copy_Clipboard);
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the "tel:" number and the user still
                // places the call, so no call permission is involved. The number text is
                // concatenated into the URI as shown.
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ phoneText.getText().toString()));
                startActivity(intent);
            }
        });
    }
}
