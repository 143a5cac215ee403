/*
 * Receives JPush broadcasts, logs each one with its extras, and then branches on the action. A
 * registration ID goes to RegistrationPresenter. A received notification is handed to the
 * PushMessageReceiver that ReceiverFactory picks for its category. A tapped notification with one
 * of five categories opens MainActivity with a redirect action. Custom messages, rich-push
 * callbacks, connection changes and all other actions are only logged.
 */
package com.talvidex.lenwave.receivers.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.talvidex.lenwave.activities.MainActivity;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.message.PushMessageReceiver;
import com.talvidex.lenwave.message.ReceiverFactory;
import com.talvidex.lenwave.presenter.RegistrationPresenter;
import com.talvidex.lenwave.utils.Validator;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts and forwards notifications to their message receivers
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String JPUSH_TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an intent or without extras stop here, so every later branch can read
        // the bundle without a null check.
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        Logger.info(JPUSH_TAG, "[MyReceiver] onReceive - " + intent.getAction()
                + ", extras: " + bundleToString(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);

            Logger.info(JPUSH_TAG, "[MyReceiver] 接收Registration Id : " + regId);

            registerDevice(context, regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.info(JPUSH_TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.info(JPUSH_TAG, "[MyReceiver] 接收到推送下来的通知");

            // getInt returns 0 when the ID extra is absent; the ID is only logged, and
            // dispatchNotification reads the bundle on its own.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Logger.info(JPUSH_TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            dispatchNotification(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.info(JPUSH_TAG, "[MyReceiver] 用户点击打开了通知");

            openNotification(context, bundle);

        } else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
        {
            Logger.info(JPUSH_TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
        {
            boolean bRet = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.debug(JPUSH_TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+bRet);

        } else {
            Logger.info(JPUSH_TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Renders each bundle entry on its own line for the log. Typed extras use their own getters
     * because Bundle.getString returns null for a non-string value. The JSON extra is expanded
     * into one line per top-level key, so {"category":"NEWS","id":7} yields "[category - NEWS]"
     * and "[id - 7]" under the extra's key.
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                continue;
            }

            if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                continue;
            }

            if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Logger.warn(JPUSH_TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        // optString gives every value as text, so numbers and nested objects are
                        // printed without a type check.
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed extra adds no lines, and the loop goes on with the remaining
                    // keys.
                    Logger.error(JPUSH_TAG, "Get message extra JSON error!");
                }

                continue;
            }

            sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
        }
        return sb.toString();
    }

    /**
     * A new RegistrationPresenter is made for each ID; a broadcast with a null or empty ID sends
     * nothing.
     */
    private void registerDevice(Context context, String regId) {
        if (regId == null || Validator.isEmpty(regId)) {
            return;
        }

        RegistrationPresenter presenter = new RegistrationPresenter(context);
        presenter.registerDevice(regId);
    }

    /**
     * Routes a tapped notification to MainActivity only when its extra JSON has a category in the
     * fixed list; missing extras or any other category do nothing.
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (Validator.isEmpty(extras)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(extras);
            if (jsonObject.has("category")) {
                // Upper-casing with Locale.ROOT makes the match case-insensitive without
                // locale-specific rules such as the Turkish dotless i.
                String category = jsonObject.getString("category").toUpperCase(Locale.ROOT);

                if (
                        category.equals("TALK") ||
                        category.equals("ACTIVITY") ||
                        category.equals("SPORT_WEEK_REPORT") ||
                        category.equals("OFFICIAL_EVENT") ||
                        category.equals("NEWS")
                ) {
                    Intent target = new Intent(context.getApplicationContext(), MainActivity.class);
                    // For example, category "news" becomes "com.talvidex.lenwave.action.NEWS".
                    target.putExtra("redirect", "com.talvidex.lenwave.action." + category);
                    // The whole JPush bundle is copied along, so MainActivity gets the original
                    // extras next to redirect.
                    target.putExtras(bundle);
                    // NEW_TASK allows starting from a receiver context; CLEAR_TOP closes
                    // activities above an existing MainActivity in the task instead of stacking
                    // another.
                    target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(target);
                }
            }
        } catch (Exception e) {
            // Any failure, whether a JSON error or a failed activity start, is printed and the tap
            // is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Unlike openNotification, the category is passed as sent, without upper-casing, and the
     * factory picks the handler; a null receiver for an unknown category is ignored.
     */
    private void dispatchNotification(Context context, Bundle bundle) {
        String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // Only a missing extra stops here; an empty string reaches the JSON parser and ends in the
        // catch.
        if (jsonString == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("category")) {
                String category = jsonObject.getString("category");
                PushMessageReceiver receiver = ReceiverFactory.getReceiver(category);
                if (receiver != null) {
                    receiver.onReceive(context, bundle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
