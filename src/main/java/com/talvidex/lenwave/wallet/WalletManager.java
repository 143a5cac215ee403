/*
 * Keeps one static cached wallet, refreshes it through WalletPresenter and posts each loaded
 * wallet under the onWallet event tag. A failed load is retried once: the first failure sets
 * retried and the second failure or any success clears it. getWallet starts a refresh when the
 * cache is empty, but returns whatever the cache holds at that moment, which may still be null.
 * startPayActivity launches PayActivity from the stored application context.
 */
package com.talvidex.lenwave.wallet;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.WalletPresenter;

import org.simple.eventbus.EventBus;

public class WalletManager {
    private static WalletEntity cachedWallet;
    private static Context appContext;
    private static boolean retried;

    public static void init(Context context) {
        appContext = context;
        refreshWallet();
    }

    private static void requestWallet(Context context) {
        new WalletPresenter(context).loadWallet(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                onWalletLoaded((WalletEntity) object);
            }

            public void onWalletLoaded(WalletEntity wallet) {
                retried = false;
                cachedWallet = wallet;
                EventBus.getDefault().post(wallet, "onWallet");
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                if (!retried) {
                    retried = true;
                    requestWallet(getAppContext());
                } else {
                    retried = false;
                }
            }
        });
    }

    /**
     * Falls back to the application's context when init was never called.
     */
    private static Context getAppContext() {
        if (appContext == null) {
            appContext = SportApplication.getContext();
        }
        return appContext;
    }

    public static void refreshWallet() {
        try {
            requestWallet(getAppContext());
        } catch (Exception e) {
            // If the first attempt throws, it is repeated once with the application's context
            // directly.
            requestWallet(SportApplication.getContext());
        }
    }

    public static WalletEntity getWallet() {
        if (cachedWallet == null) {
            refreshWallet();
        }
        return cachedWallet;
    }

    public static void startPayActivity(PayInfo payInfo, boolean required) {
        try {
            Intent intent = new Intent(getAppContext(), PayActivity.class);
            // Required because the activity is started from a non-Activity context; any failure to
            // start is printed and swallowed, so the caller gets no signal.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", payInfo);
            //是否需要输入密码进行付款
            intent.putExtra("required_password", required);
            getAppContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
