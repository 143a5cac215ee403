/*
 * Builds a user-agent fragment from a leading space, a fixed product token, a slash and the
 * current app version name.
 */
package com.talvidex.lenwave.utils;

import android.content.Context;

import com.talvidex.lenwave.core.version.AppVersion;
import com.talvidex.lenwave.core.version.VersionHelper;

public class UserAgentUtils {
    public static String getUserAgent(Context context) {
        AppVersion version = VersionHelper.getCurrentVersion(context);
        StringBuilder agent = new StringBuilder();
        agent.append(" HiSports/").append(version.getVersionName());

        return agent.toString();
    }
}
