/*
 * Hosts the shop's three tabs (mall, cart and mine) as fragments in one container, switched by a
 * TabControl. initTabs builds one holder per tab and reuses a fragment the manager already holds
 * under "tab" plus the tab index. switchTab hides every attached fragment, then shows or adds the
 * chosen one. Each holder's attached flag must match what the fragment manager holds, because only
 * attached fragments are hidden or shown.
 */
package com.talvidex.lenwave.shopping.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.fragments.BaseFragment;
import com.talvidex.lenwave.shopping.fragment.MallFragment;
import com.talvidex.lenwave.shopping.fragment.MyFragment;
import com.talvidex.lenwave.shopping.fragment.ShoppingCartFragment;
import com.talvidex.lenwave.ui.TabControl;

import java.util.ArrayList;

// 商城主页面
public class MallMainActivity extends JsBridgeActivity {

    /**
     * The index selected in the control when data loads; 0 on first start, changed by
     * setCurrentTab.
     */
    private int selectedTab = 0;
    private TabControl tabControl;

    private ArrayList<TabHolder> tabs = new ArrayList<TabHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_main);
        initViews();
        setupTitleBar();
        bindTabListener();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        initTabs();
        tabControl.setSelectedTab(selectedTab);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabControl = (TabControl) findViewById(R.id.tabControl);
    }

    private void setupTitleBar() {
        initTitleBar(R.id.bar);
    }

    private void bindTabListener() {
        tabControl.setOnTabControlListener(new TabControl.OnTabControlListener() {
            @Override
            public void onTabSelected(int index) {
                switchTab(index);
            }
        });
    }

    private void initTabs() {
        tabs.clear();
        // This order fixes the indexes: 0 is mall, 1 is cart, 2 is mine.
        tabs.add(restoredOr(0, new MallFragment()));
        tabs.add(restoredOr(1, new ShoppingCartFragment()));
        tabs.add(restoredOr(2, new MyFragment()));
    }

    private TabHolder restoredOr(int index, BaseFragment fresh) {
        // After the activity is recreated, the manager still holds fragments under these tags;
        // reusing them avoids adding a second copy.
        BaseFragment f = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + index);
        TabHolder holder = new TabHolder(f != null ? f : fresh);
        holder.attached = f != null;
        return holder;
    }

    private void switchTab(int tab) {
        if (tabs == null) return;

        // Indexes outside 0 to 2 are ignored.
        if (tab < 0 || tab >= tabs.size()) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        for (TabHolder holder : tabs) {
            if (holder.attached) {
                ft.hide(holder.fragment);
            }
        }

        TabHolder holder = tabs.get(tab);
        if (holder.attached) {
            ft.show(holder.fragment);
            // Allows the commit after state is saved instead of throwing; a change made then can
            // be lost on restore.
            ft.commitAllowingStateLoss();
        } else {
            holder.attached = true;
            // This tag must match the one restoredOr looks up.
            ft.add(R.id.fragment, holder.fragment, "tab" + tab);
            ft.commitAllowingStateLoss();
        }
        holder.onShow();
    }

    public void setCurrentTab(int tab) {
        this.selectedTab = tab;
        tabControl.setSelectedTab(selectedTab);
    }

    @Override
    protected WebView getWebView() {
        // This screen has no web view of its own.
        return null;
    }

    // ========== inner class ==========
    static class TabHolder {
        BaseFragment fragment;
        boolean attached;

        public TabHolder(BaseFragment f) {
            fragment = f;
        }

        // 切换到该页面时调用
        public void onShow(){
        }
    }
}
