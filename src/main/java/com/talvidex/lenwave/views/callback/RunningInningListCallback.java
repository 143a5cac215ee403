package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.RunningInningFileEntity;

import java.util.List;

/**
 * List loads, single file loads, general errors and per-path delete failures are separate methods.
 */
public interface RunningInningListCallback {
    void onFilesLoaded(List<RunningInningFileEntity> files);
    void onFileLoaded(RunningInningFileEntity file);
    void onError(String errMsg);

    void onDeleteError(String filePath);
}
