/*
 * Posts a notification with a title and content for one activity id to the server. The outcome is
 * reported through an optional NotifyCallback set with setListener.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;

public class NotifyPresenter extends BasePresenter {

    private Context context;
    /**
     * May stay null, since both outcomes check it. setListener must be called before the reply
     * arrives for the caller to hear about it.
     */
    private NotifyCallback listener;

    public NotifyPresenter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 推送消息
     */
    public void sendNotify(int leagueId, String title, String content) {
        ApiRequest request = createRequest("Activity/Notify");
        request.addParam("Activity_Id", "" + leagueId);
        request.addParam("Title", title);
        request.addParam("Content", content);

        request.setCallback(new ApiRequest.ApiCallback<String>() {

            @Override
            public void onSuccess(ResultEntity<String> model) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable caught, int code, String reason) {
                // The server's reason is always shown as a toast, whether or not a listener is
                // set.
                showToast(reason);
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseStringResult(body);
            }

        });
        request.post();
    }

    public void setListener(NotifyCallback listener) {
        this.listener = listener;
    }

    public interface NotifyCallback {
        void onSuccess();

        void onFailure();
    }

}
