/*
 * Keeps the day's task list and marks tasks complete by tag when callers report values. loadTasks
 * builds a presenter bound to this tracker, and onTasksLoaded stores the list it delivers and
 * notifies the listener. Each complete method finds an uncompleted task by case-insensitive tag,
 * sets its local completed flag and asks the presenter to complete it by id. onTaskCompleted
 * passes the task name and rewards to the listener, and onTaskFailed clears the local flag again.
 * Until a list has been loaded, every tag lookup finds nothing and the complete methods return
 * without acting.
 */
package com.talvidex.lenwave.core.task;

import android.content.Context;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.entities.TaskEntity;
import com.talvidex.lenwave.presenter.TaskPresenter;
import com.talvidex.lenwave.views.callback.TaskCallback;

import org.simple.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public class TaskTracker implements TaskCallback {
    private Listener listener;
    private TaskPresenter presenter;
    private Context context;
    private List<TaskEntity> tasks;
    /**
     * Set by every tag lookup: true when no uncompleted task matched, false when one did.
     */
    private boolean missing;

    /**
     * Each call replaces the presenter. The result arrives later through onTasksLoaded or
     * onTaskCompleted on this object.
     */
    public void loadTasks(int mode) {
        presenter = new TaskPresenter(context, this);
        presenter.loadTodayTasks(mode);
    }

    public TaskTracker(Context context) {
        this.context = context;
    }

    /**
     * Completes the matching task with no value check. The flag is set before the presenter call,
     * so a repeat call with the same tag finds nothing.
     */
    public synchronized void completeTask(String tag) {
        TaskEntity task = findTaskByTag(tag);
        if (task == null) return;
        task.Task_Completed = true;
        presenter.completeTask(task.Task_Id);
    }

    /**
     * 当数值达到任务目标值时完成任务
     */
    public synchronized void completeIfReached(String taskTag, int value) {
        TaskEntity task = findTaskByTag(taskTag);
        if (task == null) return;
        // With a target of 10, a value of 10 or 12 completes the task and a value of 9 does not.
        if (task.Task_TargetValue <= value) {
            task.Task_Completed = true;
            Logger.log(tag, "complete " + taskTag);
            presenter.completeTask(task.Task_Id);
        }
    }

    public synchronized void completeIfMatches(String taskTag, int value, ValueMatcher<Integer> matches) {
        TaskEntity task = findTaskByTag(taskTag);
        if (task == null) return;
        // A null matcher never completes the task.
        if (matches != null && matches.test(value) && !task.Task_Completed) {
            Logger.log(tag, "complete " + taskTag);
            presenter.completeTask(task.Task_Id);
            task.Task_Completed = true;
        }
    }

    /**
     * Works like completeIfMatches for double values, except that the flag is set before the
     * presenter call.
     */
    public synchronized void completeIfMatchesDouble(String taskTag, double value, ValueMatcher<Double> matches) {
        TaskEntity task = findTaskByTag(taskTag);
        if (task == null) return;
        if (matches != null && matches.test(value) && !task.Task_Completed) {
            task.Task_Completed = true;
            Logger.log(tag, "complete " + taskTag);
            presenter.completeTask(task.Task_Id);
        }
    }

    /**
     * Unlike the tag lookup, this one also matches completed tasks. The callbacks need that,
     * because tasks are flagged before the presenter answers.
     */
    private TaskEntity findTaskById(int taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            TaskEntity task = tasks.get(i);
            if (task.Task_Id == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Skips tasks with no tag and tasks already completed, so a task can be matched only once
     * until onTaskFailed clears its flag.
     */
    private TaskEntity findTaskByTag(String tag) {
        if (tasks == null) return null;
        for (int i = 0; i < tasks.size(); i++) {
            TaskEntity task = tasks.get(i);
            if (task.Task_Tag == null) continue;
            if (task.Task_Completed) continue;
            if (task.Task_Tag.equalsIgnoreCase(tag)) {
                missing = false;
                return task;
            }
        }
        missing = true;
        return null;
    }

    @Override
    public void onTasksLoaded(List<TaskEntity> tasks) {
        if (tasks != null) {
            // The wrapper synchronizes each get and size call on the list. A null list is ignored
            // and the previous one is kept.
            this.tasks = Collections.synchronizedList(tasks);
            if (listener != null) listener.onTasksLoaded();
        }
    }

    @Override
    public void onTaskCompleted(int taskId, int rewards) {
        if (listener != null) {
            TaskEntity en = findTaskById(taskId);
            // Reports the task's name together with the reward count the presenter passed in.
            listener.onProgress(en.Task_Name, rewards);
            // The milestone event is posted only for positive rewards.
            if (rewards > 0) {
                EventBus.getDefault().post(new Object(), "updateMileStone");
            }
        }
    }

    @Override
    public void onTaskFailed(int taskId) {
        TaskEntity task = findTaskById(taskId);
        if (task != null) {
            // Clearing the flag lets a later lookup by tag match this task again.
            task.Task_Completed = false;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTasksLoaded();

        void onProgress(String taskName, int taskProgress);
    }

    public interface ValueMatcher<T> {
        boolean test(T value);
    }

    private final String tag = TaskTracker.class.getSimpleName();
}
