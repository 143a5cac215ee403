package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.version.VersionHelper;

import java.util.Date;

public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private TextView copyrightText;
    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolbar(R.id.bar);

        initViews();

        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        versionText = (TextView) findView(R.id.tv_version);
        copyrightText = (TextView) findView(R.id.tv_copyright);
        agreementText = (TextView) findView(R.id.tv_agreement);

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebNavigator.WebLauncher(AboutActivity.this).open("http://static.sportsapp.example/Agreement/app.html");
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();

        setTitle(R.string.about_us);

        versionText.setText(getString(R.string.app_name) + " " + VersionHelper.getCurrentVersion(this).getVersionName());

        // Date.getYear() counts years from 1900, so adding 1900 gives the full calendar year that
        // ends the range.
        copyrightText.setText("Copyright @2015-" + (1900 + new Date().getYear()));
    }
}
