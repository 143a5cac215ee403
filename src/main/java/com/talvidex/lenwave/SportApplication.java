package com.talvidex.lenwave;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.core.CrashHandler;
import com.talvidex.lenwave.core.SdkInitializer;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.entities.Reward;
import com.talvidex.lenwave.pedometer.PedometerService;

import java.util.List;

/**
 * The app's Application. Holds the instance for the static accessors and the vouchers that the
 * last request brought, which MainActivity shows as rewards.
 */
public class SportApplication extends Application {

    private static SportApplication instance;

    private List<Reward> rewards;

    public static SportApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        CrashHandler.install(this);
        SdkInitializer.init(this);

        // The step counter runs from launch; MyProfileFragment stops it on logout.
        if (DeviceUtils.hasStepCounter(this)) {
            startService(new Intent(this, PedometerService.class));
        }
    }

    public void onVouchersReceived(List<Reward> vouchers) {
        rewards = vouchers;
    }

    public List<Reward> getRewards() {
        return rewards;
    }
}
