/*
 * Lets the user pick a country from the SMSSDK country list and returns its id to the caller.
 * loadData shows a progress dialog and prepares the SDK search engine. Once that is ready, it
 * registers an event handler and requests the supported countries, and the handler stores each
 * zone's rule in zoneRules. A tap finishes with RESULT_OK only when the tapped country's zone is
 * in that map, so taps made before the list arrives do nothing.
 */
package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryListView;
import cn.smssdk.gui.GroupListView;
import cn.smssdk.gui.SearchEngine;

import com.talvidex.lenwave.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 国家
 */
public class CountryActivity extends BaseActivity implements GroupListView.OnItemClickListener {

    private EventHandler eventHandler;
    private CountryListView listView;
    private Dialog progressDialog;
    private String selectedId;
    /**
     * Maps a zone code to its rule. It is filled only by storeCountries, which skips entries whose
     * zone or rule is empty.
     */
    private HashMap<String, String> zoneRules = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        initToolbar(R.id.bar);
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        listView = (CountryListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        eventHandler = new EventHandler() {
            public void afterEvent(final int event, final int result, final Object data) {
                // All SDK events other than the supported-countries result are ignored.
                if (event != SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                    return;
                }

                // The result is moved onto the UI thread before the dialog is dismissed or the
                // screen is finished.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            storeCountries((ArrayList<HashMap<String, Object>>) data);
                        } else {
                            ((Throwable) data).printStackTrace();
                            finish();
                        }
                    }
                });
            }
        };

        progressDialog = new ProgressDialogs.ProgressDialogBuilder(this).create();
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The country request starts only after SearchEngine.prepare runs its callback.
        SearchEngine.prepare(CountryActivity.this, new Runnable() {
            public void run() {
                loadCountries();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from unregistering are swallowed. finishWithSelection may already have
            // removed the handler.
            SMSSDK.unregisterEventHandler(eventHandler);
        } catch (Exception ex) {
            // do nothing
        }
    }

    private void loadCountries() {
        runOnUiThread(new Runnable() {
            public void run() {
                SMSSDK.registerEventHandler(eventHandler);
                SMSSDK.getSupportedCountries();
            }
        });
    }

    public void finishWithSelection() {
        SMSSDK.unregisterEventHandler(eventHandler);
        Intent intent = new Intent();
        intent.putExtra("id", selectedId);
        // The "page" extra is always 1.
        intent.putExtra("page", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressWarnings("unchecked")
    private void storeCountries(ArrayList<HashMap<String, Object>> countries) {
        for (HashMap<String, Object> country : countries) {
            String zone = (String) country.get("zone");
            String rule = (String) country.get("rule");
            if (!TextUtils.isEmpty(zone) && !TextUtils.isEmpty(rule)) {
                zoneRules.put(zone, rule);
            }
        }
    }

    @Override
    public void onItemClick(GroupListView parent, View view, int group, int child) {
        // A negative child index is a group-header tap and is ignored.
        if (child >= 0) {
            // Index 1 of the country array is checked as the zone key, and index 2 is returned as
            // the id.
            String[] country = listView.getCountry(group, child);
            if (zoneRules != null && zoneRules.containsKey(country[1])) {
                selectedId = country[2];
                finishWithSelection();
            }
        }
    }

}
