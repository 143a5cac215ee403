package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.RunningInningFileEntity;

import java.util.List;

/**
 * List loads, deleted files, list load errors and delete failures are separate methods.
 */
public interface RunningInningListCallback {
    void onFilesLoaded(List<RunningInningFileEntity> files);
    void onFileDeleted(RunningInningFileEntity file);
    void onError(String errMsg);

    void onDeleteError(String errMsg);
}
