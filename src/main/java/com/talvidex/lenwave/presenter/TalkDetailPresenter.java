/*
 * Fetches a single talk by id from "Talk/Detail" and passes it to a TalkCallback. loadDetail sends
 * the id as a JSON body. The callback's parseResult reads the reply with Gson into a ResultEntity
 * of TalkEntity, and onSuccess hands its Data straight to onTalkLoaded.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.TalkCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class TalkDetailPresenter extends BasePresenter {

    private TalkCallback view;

    public TalkDetailPresenter(Context context, TalkCallback view) {
        super(context);
        this.view = view;
    }

    /**
     * talkId is a plain int, so this presenter needs only the id, not a TalkEntity.
     */
    public void loadDetail(int talkId) {
        ApiRequest req = createRequest("Talk/Detail");
        req.setCallback(new ApiRequest.ApiCallback<TalkEntity>() {
            @Override
            public void onSuccess(ResultEntity<TalkEntity> userEntityResultEntity) {
                // Data goes to the view without a check, so onTalkLoaded receives null when the
                // reply has no Data field.
                view.onTalkLoaded(userEntityResultEntity.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                ResultEntity<TalkEntity> result = new ResultEntity<>();
                result = TalkDetailPresenter.this.parseResult(data);
                return result;
            }
        });

        PostParams params = new PostParams();
        params.Talk_Id = talkId;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<TalkEntity> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<TalkEntity>>() {
        }.getType());
    }

    class PostParams implements Serializable {
        public int Talk_Id;
    }
}
