/*
 * Starts WebActivity for a given URL, passed as the "url" extra that WebActivity reads in
 * onCreate.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;

public class WebNavigator {
    public static class WebLauncher {
        private Context context;
        public WebLauncher(Context context) {
            this.context = context;
        }

        public void open(String url) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", url);
            // The new-task flag lets this start the activity from any Context, not only from an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
