/*
 * Deletes a talk through "Talk/Delete" and announces the deletion on the default EventBus instead
 * of through a view callback. deleteTalk posts the talk id as JSON. On success the same TalkEntity
 * is posted with the tag "tag_delete_moment", so code subscribed under that tag can drop it.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.simple.eventbus.EventBus;

// 删除动态
public class TalkDeletePresenter extends BasePresenter {
    /**
     * The constructor takes no view, so a result reaches other code only through the event.
     */
    public TalkDeletePresenter(Context context) {
        super(context);
    }

    public void deleteTalk(final TalkEntity talk) {
        ApiRequest req = createRequest("Talk/Delete");
        req.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> entity) {
                // The Integer Data in the reply is not read; success alone triggers the event, and
                // a subscriber must use this exact tag string to receive it.
                EventBus.getDefault().post(talk, "tag_delete_moment");
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkDeletePresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        params.Talk_Id = talk.Talk_Id;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<Integer> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<Integer>>() {}.getType());
    }

    class PostParams implements Serializable {
        public int Talk_Id;
    }
}
