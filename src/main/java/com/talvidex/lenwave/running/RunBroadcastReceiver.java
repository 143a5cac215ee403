/*
 * Turns the run start and stop broadcasts into service calls. Start forwards the start action to
 * LocationService with startService. Stop calls stopService, which ends the service whatever
 * action the intent carries. Actions match case-insensitively, and others are ignored.
 */
package com.talvidex.lenwave.running;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RunBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equalsIgnoreCase("com.talvidex.lenwave.run.Start")){
            Intent startIntent = new Intent(context, LocationService.class);
			startIntent.setAction("com.talvidex.lenwave.run.Start");
            context.startService(startIntent);
        }else if(intent.getAction().equalsIgnoreCase("com.talvidex.lenwave.run.Stop")){
            Intent startIntent = new Intent(context, LocationService.class);
            startIntent.setAction("com.talvidex.lenwave.run.Stop");
            context.stopService(startIntent);
        }
    }
}
