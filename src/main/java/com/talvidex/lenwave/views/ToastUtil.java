/*
 * Shows short toasts from a string resource or plain text with the application context from
 * SportApplication; any Exception is caught and printed, so it never reaches the caller.
 */
package com.talvidex.lenwave.views;

import android.widget.Toast;

import com.talvidex.lenwave.SportApplication;

public class ToastUtil {
    public static void showToast(int resID) {
        try {
            Toast.makeText(SportApplication.getContext(), resID, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showToast(String text) {
        try {
            Toast.makeText(SportApplication.getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
