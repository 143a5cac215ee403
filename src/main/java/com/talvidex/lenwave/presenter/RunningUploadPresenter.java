/*
 * Uploads a running data file to the server. It tells the RefreshCallback either that the upload
 * finished or why it failed, including when the file cannot be opened before sending.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.RefreshCallback;

import java.io.File;
import java.io.FileNotFoundException;

public class RunningUploadPresenter extends BasePresenter {

    private RefreshCallback listener;

    public RunningUploadPresenter(Context context, RefreshCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Each call builds a fresh request, so uploads of several files are independent. A missing
     * file is detected when addParam runs, before anything is sent.
     */
    public void uploadFile(File file) {
        ApiRequest request = createRequest("Running/Upload");
        request.setCallback(new ApiRequest.ApiCallback() {

            @Override
            public void onSuccess(ResultEntity msg) {
                listener.onUploaded();
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseStringResult(body);
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                // Server failures and a missing file both arrive through onError, so callers
                // handle a single failure path.
                listener.onError(reason);
            }

        });
        try {
            // The file is added under an empty parameter name. If addParam throws
            // FileNotFoundException, post is skipped and the exception is logged and reported
            // through onError.
            request.addParam("", file);
            request.post();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

}
