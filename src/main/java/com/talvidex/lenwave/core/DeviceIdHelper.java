package com.talvidex.lenwave.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A stable id for this install: made once from Settings.Secure.ANDROID_ID (a random UUID when
 * there is none) and kept in preferences, so later calls return the same UUID.
 */
public class DeviceIdHelper {
    private static final String PREFS_NAME = "device_id";
    private static final String KEY_ID = "device_id";
    private static UUID uuid;

    public DeviceIdHelper(Context context) {
        synchronized (DeviceIdHelper.class) {
            if (uuid != null) return;
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_ID, null);
            if (stored != null) {
                uuid = UUID.fromString(stored);
                return;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            uuid = androidId != null && androidId.length() > 0
                    ? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")))
                    : UUID.randomUUID();
            prefs.edit().putString(KEY_ID, uuid.toString()).commit();
        }
    }

    public UUID getDeviceId() {
        return uuid;
    }

    public UUID getId() {
        return uuid;
    }
}
