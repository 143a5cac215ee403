/*
 * Device checks: a Samsung test that looks for the substring in the lowercased Build.BRAND, and a
 * step-counter support test.
 */
package com.talvidex.lenwave.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtils {

  public static boolean isSamsung() {
    return Build.BRAND.toLowerCase().contains("samsung");
  }

  /**
   * Returns false for a null context, below API 19, or when the package manager does not report
   * the step counter sensor feature.
   */
  public static boolean hasStepCounter(Context ctx) {
    if(ctx == null){
      return false;
    }
    int currentapiVersion = Build.VERSION.SDK_INT;
    PackageManager packageManager = ctx.getPackageManager();
    if (currentapiVersion >= 19 && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
      return true;
    }else{
      return false;
    }
  }
}
