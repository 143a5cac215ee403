/*
 * Downloads one running record by its sno. The raw response body is first saved in the sports data
 * folder under the sno as its file name. It is then parsed and passed to the
 * RunningInningCallback, while a failure passes only the reason.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.running.RunningInningFileHelper;
import com.talvidex.lenwave.views.callback.RunningInningCallback;

import java.io.File;

public class RunningFilePresenter extends BasePresenter {

    private RunningInningCallback listener;

    public RunningFilePresenter(Context context, RunningInningCallback listener) {
        super(context);
        this.listener = listener;
    }

    public void requestFile(final String sno) {
        ApiRequest request = createRequest("Running/File");
        request.setCallback(new ApiRequest.ApiCallback<RunningInningFileEntity>() {

            @Override
            public void onSuccess(ResultEntity<RunningInningFileEntity> model) {
                listener.onFileLoaded(model.Data);
            }

            @Override
            public ResultEntity parseResult(String body) {
                //保存文件
                File file = new File(RunningInningFileHelper.getSportsDataPath());
                // The folder is created on demand. The write happens inside parseResult, before
                // parsing, so the body is already on disk even if parsing then fails.
                if (!file.exists()) {
                    file.mkdirs();
                }
                // This is the same path that RunningListPresenter deletes after a successful
                // Running/Remove.
                FileUtils.appendToFile(RunningInningFileHelper.getSportsDataPath() + "/" + sno, body, false);

                return parseFile(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                listener.onError(reason);
            }
        });
        request.addParam("sno", sno);
        request.post();
    }

    /**
     * 解析结果
     */
    private ResultEntity<RunningInningFileEntity> parseFile(String body) {
        // Dates in the body must follow the year-month-day hour:minute:second pattern set here.
        // Unlike the other parsers in these presenters, the body is read as a bare
        // RunningInningFileEntity, not a ResultEntity wrapper. It is then wrapped by hand with Ret
        // set to 0.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        RunningInningFileEntity result = gson.fromJson(body, new TypeToken<RunningInningFileEntity>() {
        }.getType());
        ResultEntity<RunningInningFileEntity> entity = new ResultEntity<RunningInningFileEntity>();
        entity.Data = result;
        entity.Ret = 0;
        return entity;
    }
}
