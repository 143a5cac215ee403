package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TaskEntity;

import java.util.List;

/**
 * Reports the task list, progress as value out of max, and completion by id.
 */
public interface TaskCallback {
    void onTasksLoaded(List<TaskEntity> taskEntities);
    void onProgress(int value, int max);
    void onTaskDone(int thisId);
}
