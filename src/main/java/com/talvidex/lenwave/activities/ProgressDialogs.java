/*
 * Builds indeterminate progress dialogs that show the progress_indeterminate layout, styled either
 * with the app's progress bar dialog theme or with a theme the caller gives.
 */
package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.content.Context;

import com.talvidex.lenwave.R;

public class ProgressDialogs {
    public static class ProgressDialogBuilder {
        private Context context;
        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public Dialog create() {
            Dialog dialog = new Dialog(context, R.style.AppTheme_ProgressBarDialog);
            dialog.setContentView(R.layout.progress_indeterminate);
            return dialog;
        }

        /**
         * The style is a theme resource id passed straight to Dialog; like create, it returns the
         * dialog without showing it, so the caller must call show().
         */
        public Dialog createWithTheme(int style) {
            Dialog dialog = new Dialog(context, style);
            dialog.setContentView(R.layout.progress_indeterminate);
            return dialog;
        }
    }
}
