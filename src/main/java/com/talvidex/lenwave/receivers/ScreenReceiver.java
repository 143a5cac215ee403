/*
 * Starts RunningLockActivity when the screen turns off while RunningActivity.isRunning() is true.
 * It starts it once at once and once more 2000 ms later, through a Handler message that carries
 * the context.
 */
package com.talvidex.lenwave.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.activities.RunningActivity;
import com.talvidex.lenwave.activities.RunningLockActivity;

/**
 * Shows RunningLockActivity when the screen turns off, but only while
 * RunningActivity.isRunning() returns true.
 */
public class ScreenReceiver extends BroadcastReceiver {

    // Launches the lock screen once more after a delay
    private Handler handler = new Handler() {
        // Message.what is not checked here; obj must be the Context that onReceive passes to
        // obtainMessage.
        @Override
        public void handleMessage(Message msg) {
            launchLockScreen((Context)msg.obj);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (RunningActivity.isRunning()) {
                launchLockScreen(context);
                handler.sendMessageDelayed(handler.obtainMessage(1, context), 2000);
            }
        }
    }

    private void launchLockScreen(Context context) {
        Intent i = new Intent();
        // NEW_TASK is needed because a receiver's context is not an activity, and
        // EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-apps list.
        i.setClass(context, RunningLockActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).addFlags(
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        context.startActivity(i);
    }

}
