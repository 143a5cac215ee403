/*
 * Receives the loaded app version object; no error method is declared.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.core.version.AppVersion;

public interface VersionCallback {
    void onVersionLoaded(AppVersion version);
}
