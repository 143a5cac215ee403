// Stand-in for the JPush SDK (Jiguang push; needs the Jiguang push service, not served).
// Plain stand-in: alias/tag calls are accepted and answered through TagAliasCallback with 0 (success)
// on the main thread; stop/resume keep the "stopped" state in memory.
// System property:
//   stub.jpush.registrationId  the registration id this device gets. When set, the first setAlias,
//                              setAliasAndTags or resumePush call broadcasts ACTION_REGISTRATION_ID
//                              with EXTRA_REGISTRATION_ID to the app (as JPush does once registered).
//   stub.jpush.notify          a file of pushes, one a line: CATEGORY|TITLE|ALERT|EXTRAS (a JSON object, to
//                              which the category is added; a string in it that starts with "/" is a path on
//                              the server of lenwave.server). The push service's side (not the SDK's): each
//                              deliver(context) delivers the next one while push is not stopped, as JPush does:
//                              its notification is shown and the app's receiver gets ACTION_NOTIFICATION_RECEIVED;
//                              open() is the user tapping the last one (ACTION_NOTIFICATION_OPENED).
// The alias and tags last set are kept in alias and tags.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean stopped;
    private static boolean registered;
    public static String alias;
    public static Set<String> tags;
    private static List<String> pushes;
    private static int delivered;
    private static PendingIntent last;

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        register(context);
        JPushInterface.alias = alias;
        if (tags != null) JPushInterface.tags = tags;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
        register(context);
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    private static synchronized void register(Context context) {
        String id = System.getProperty("stub.jpush.registrationId");
        if (registered || id == null || id.isEmpty()) {
            return;
        }
        registered = true;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        app.sendBroadcast(intent);
    }

    /** Delivers the next push of stub.jpush.notify; false when none is left or push is stopped. */
    public static synchronized boolean deliver(Context context) throws IOException, JSONException {
        if (pushes == null) pushes = Files.readAllLines(Paths.get(System.getProperty("stub.jpush.notify")), StandardCharsets.UTF_8);
        while (delivered < pushes.size() && pushes.get(delivered).trim().isEmpty()) delivered++;
        if (stopped || delivered == pushes.size()) return false;
        String[] push = pushes.get(delivered++).split("\\|", 4);
        JSONObject extras = new JSONObject(push[3]).put("category", push[0]);
        String server = System.getProperty("lenwave.server", "/");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (extras.get(key) instanceof String && extras.getString(key).startsWith("/")) {
                extras.put(key, server.replaceAll("/$", "") + extras.getString(key));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NOTIFICATION_TITLE, push[1]);
        bundle.putString(EXTRA_ALERT, push[2]);
        bundle.putString(EXTRA_EXTRA, extras.toString());
        bundle.putInt(EXTRA_NOTIFICATION_ID, delivered);
        Context app = context.getApplicationContext();
        last = PendingIntent.getBroadcast(app, delivered, toApp(app, ACTION_NOTIFICATION_OPENED, bundle), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app).setContentTitle(push[1]).setContentText(push[2])
                .setSmallIcon(app.getApplicationInfo().icon).setContentIntent(last).setAutoCancel(true).build();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(delivered, notification);
        app.sendBroadcast(toApp(app, ACTION_NOTIFICATION_RECEIVED, bundle));
        return true;
    }

    /** The user taps the notification of the last push delivered. */
    public static synchronized void open() throws PendingIntent.CanceledException {
        last.send();
    }

    private static Intent toApp(Context app, String action, Bundle extras) {
        return new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtras(extras);
    }
}
