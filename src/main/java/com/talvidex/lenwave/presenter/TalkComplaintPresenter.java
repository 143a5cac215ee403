/*
 * Sends a report against a talk to "Talk/Complaint" with the talk id and free text.
 * submitComplaint fills a JSON body. A successful reply, whatever its integer Data, only tells the
 * ClearCallback through onComplaintSent.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.ClearCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

// 动态举报
public class TalkComplaintPresenter extends BasePresenter {
    private ClearCallback view;

    public TalkComplaintPresenter(Context context, ClearCallback view) {
        super(context);
        this.view = view;
    }

    public void submitComplaint(TalkEntity talk, String content) {
        ApiRequest req = createRequest("Talk/Complaint");
        req.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> entity) {
                // The view is null-checked here, so a presenter built with a null ClearCallback
                // can still send complaints.
                if (view != null) {
                    view.onComplaintSent();
                }
            }

            // Failures are dropped, so onComplaintSent runs only on success.
            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkComplaintPresenter.this.parseResult(data);
            }
        });

        // Talk_Id is read from talk, so talk must not be null; content is copied as given, null
        // included.
        PostParams params = new PostParams();
        params.Talk_Id = talk.Talk_Id;
        params.Content = content;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<Integer> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<Integer>>() {}.getType());
    }

    /**
     * A non-static inner class, so each instance holds a reference to the presenter that created
     * it.
     */
    class PostParams implements Serializable {
        public int Talk_Id;
        public String Content;
    }
}
