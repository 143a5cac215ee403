/*
 * Delivers one loaded running inning file entity, or an error message.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.RunningInningFileEntity;

public interface RunningInningCallback {
    void onFileLoaded(RunningInningFileEntity file);
    void onError(String errMsg);
}
