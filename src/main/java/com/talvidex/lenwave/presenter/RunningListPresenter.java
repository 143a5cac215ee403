/*
 * Lists running records from the server and removes single records, reporting both through one
 * RunningInningListCallback. Listing can be filtered by a start time. Removing waits for the
 * server first, and only then deletes the local copy that RunningFilePresenter saved under the
 * same sno.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.running.RunningInningFileHelper;
import com.talvidex.lenwave.views.callback.RunningInningListCallback;

import java.util.Date;
import java.util.List;

public class RunningListPresenter extends BasePresenter {

    private RunningInningListCallback listener;

    public RunningListPresenter(Context context, RunningInningListCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void requestList(Date date) {
        ApiRequest request = createRequest("Running/List");
        request.setCallback(new ApiRequest.ApiCallback<List<RunningInningFileEntity>>() {

            @Override
            public void onSuccess(ResultEntity<List<RunningInningFileEntity>> model) {
                listener.onFilesLoaded(model.Data);
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseList(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onError(reason);
            }
        });
        // A null date sends no startTime parameter at all; otherwise the date is formatted by
        // DateUtils.formatFullDateTime.
        if (date != null) {
            request.addParam("startTime", DateUtils.formatFullDateTime(date));
        }
        request.post();
    }

    /**
     * 解析结果
     */
    private ResultEntity<List<RunningInningFileEntity>> parseList(String body) {
        // The full wrapper is parsed, and its Data is handed to onFilesLoaded as parsed, with no
        // null or empty check.
        Gson gson = GsonProvider.getGson();
        ResultEntity<List<RunningInningFileEntity>> result = gson.fromJson(body, new TypeToken<ResultEntity<List<RunningInningFileEntity>>>() {
        }.getType());

        return result;
    }


    /**
     * The local file is touched only on success, so a failed removal leaves the local copy in
     * place and sends the reason to onDeleteError.
     */
    public void removeRunning(final RunningInningFileEntity runningInningFile) {
        ApiRequest request = createRequest("Running/Remove");
        request.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onSuccess(ResultEntity model) {
                // 删除本地记录
                FileUtils.deleteFile(RunningInningFileHelper.getSportsDataPath() + "/" + runningInningFile.sno);
                // Removal success is reported through onFileDeleted, passing the removed entity.
                listener.onFileDeleted(runningInningFile);
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseStringResult(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onDeleteError(reason);
            }
        });
        // The sno identifies the record on the server and also serves as the local file name.
        request.addParam("sno", runningInningFile.sno);
        request.post();
    }
}
