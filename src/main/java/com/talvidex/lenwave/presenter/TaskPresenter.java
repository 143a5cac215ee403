/*
 * Loads today's task list and reports task completion through two endpoints, "Task/GetTodayTasks"
 * and "Task/Completed". Each method builds its own request with a callback whose parseResult calls
 * a typed Gson helper: parseTaskList for the list and parseCount for the integer reply. Each then
 * posts a one-field JSON body. Results go to the TaskCallback: the list through onTasksLoaded, a
 * completion through onTaskCompleted, and a failed completion through onTaskFailed.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TaskEntity;
import com.talvidex.lenwave.views.callback.TaskCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TaskPresenter extends BasePresenter {

    private TaskCallback view;

    public TaskPresenter(Context context, TaskCallback view) {
        super(context);
        this.view = view;
    }

    public void loadTodayTasks(int deviceType) {
        ApiRequest req = createRequest("Task/GetTodayTasks");
        // Here Data is the list itself, not a wrapper object, so the TypeToken in parseTaskList
        // names a List of TaskEntity.
        req.setCallback(new ApiRequest.ApiCallback<List<TaskEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<TaskEntity>> userEntityResultEntity) {
                // Data goes to the view without a check, so a reply without Data gives
                // onTasksLoaded(null).
                view.onTasksLoaded(userEntityResultEntity.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return parseTaskList(data);
            }
        });

        PostParams params = new PostParams();
        params.Device_Type = deviceType;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * taskId is final so the anonymous callback can still read it in onFailure after this method
     * has returned.
     */
    public void completeTask(final int taskId) {
        ApiRequest req = createRequest("Task/Completed");
        req.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> entity) {
                // Data and the response's total rewards go to onTaskCompleted.
                view.onTaskCompleted(entity.Data, entity.getTotalRewards());
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                // On failure the view hears onTaskFailed with the id.
                view.onTaskFailed(taskId);
            }

            @Override
            public ResultEntity parseResult(String data) {
                return parseCount(data);
            }
        });

        // A separate CompleteParams type keeps this body to Task_Id alone, while the list request
        // sends Device_Type.
        CompleteParams params = new CompleteParams();
        params.Task_Id = taskId;
        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<List<TaskEntity>> parseTaskList(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<List<TaskEntity>>>() {
        }.getType());
    }

    private ResultEntity<Integer> parseCount(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<Integer>>() {
        }.getType());
    }

    class CompleteParams implements Serializable {
        public int Task_Id;
    }

    class PostParams implements Serializable {
        public int Device_Type;
    }
}
