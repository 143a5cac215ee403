package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.TaskEntity;

import java.util.List;

/**
 * Reports the task list, a completed task with the rewards it earned, and a failed completion by
 * id.
 */
public interface TaskCallback {
    void onTasksLoaded(List<TaskEntity> taskEntities);
    void onTaskCompleted(int taskId, int rewards);
    void onTaskFailed(int taskId);
}
