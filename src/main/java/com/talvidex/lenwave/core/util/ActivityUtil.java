package com.talvidex.lenwave.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * Reads this app's own tasks from the ActivityManager.
 */
public class ActivityUtil {

    /**
     * True when an activity of the given class is the top or the root of one of this app's tasks.
     */
    public static boolean isActivityRunning(Activity activity, String className) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        if (tasks == null) return false;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (matches(task.topActivity, className) || matches(task.baseActivity, className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the top activity is of the given class, or when the context is that top activity
     * and shows a resumed fragment of the given class.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || className == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) return false;
        ComponentName top = tasks.get(0).topActivity;
        if (matches(top, className)) return true;
        if (context instanceof FragmentActivity && matches(top, context.getClass().getName())) {
            return hasResumedFragment(((FragmentActivity) context).getSupportFragmentManager().getFragments(), className);
        }
        return false;
    }

    private static boolean hasResumedFragment(List<Fragment> fragments, String className) {
        if (fragments == null) return false;
        for (Fragment fragment : fragments) {
            if (fragment == null) continue;
            if (fragment.isResumed() && fragment.getClass().getName().equals(className)) return true;
            if (fragment.isAdded() && hasResumedFragment(fragment.getChildFragmentManager().getFragments(), className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ComponentName component, String className) {
        return component != null && component.getClassName().equals(className);
    }
}
