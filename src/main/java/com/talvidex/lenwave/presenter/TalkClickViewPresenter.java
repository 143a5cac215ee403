/*
 * Reports one view of a talk to "Talk/View" and refreshes the talk's view count. recordView posts
 * the talk's id as JSON. The reply's Data is the new count, and it is written back onto the same
 * TalkEntity before the callback sees it.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.TalkDeleteCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

// 点击统计
public class TalkClickViewPresenter extends BasePresenter {
    private TalkDeleteCallback view;

    public TalkClickViewPresenter(Context context, TalkDeleteCallback view) {
        super(context);
        this.view = view;
    }

    public void recordView(final TalkEntity talk) {
        ApiRequest req = createRequest("Talk/View");
        req.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> entity) {
                // Only a positive count replaces the stored one: Data 15 sets Talk_ViewCount to
                // 15, while 0 or a negative value keeps the old count. onViewRecorded runs in both
                // cases with the caller's own object.
                if (entity.Data > 0) {  // 如果返回>0则更新
                    talk.Talk_ViewCount = entity.Data;
                }
                view.onViewRecorded(talk);

            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkClickViewPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        params.Talk_Id = talk.Talk_Id;

        // postJson declares UnsupportedEncodingException; here it is only printed and the method
        // returns.
        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<Integer> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<Integer>>() {
        }.getType());
    }

    class PostParams implements Serializable {
        public int Talk_Id;
    }
}
