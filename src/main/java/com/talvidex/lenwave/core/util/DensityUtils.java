package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.talvidex.lenwave.R;

/**
 * dp/sp/px conversions from the context's display metrics, rounded to the nearest pixel, plus
 * screen size and network checks.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toDp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    /**
     * Scaled pixels (text sizes) to pixels.
     */
    public static int sizeInPx(Context context, float sp) {
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / metrics(context).scaledDensity + 0.5f);
    }

    /**
     * The display density rounded to a whole number: 1.5 gives 2, 3.0 gives 3.
     */
    public static int getDensity(Context context) {
        return (int) (metrics(context).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The top of the window's visible frame, which the status bar covers. 0 before the view is
     * attached.
     */
    public static int getStatusBarHeight(View view) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Called for every failed request: without a network connection it tells the user so.
     */
    public static void handleRequestFailure(Context context) {
        if (context != null && !isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
