/*
 * Drives the talk timeline from "Talk/Timeline" for two categories, square (0) and recommended
 * (1), each with a first page and an older page. The first-page methods ask for Direction 1 from
 * Talk_Id 0 and save the raw reply through TalkCache under "square" or "recommend" before parsing.
 * The older-page methods ask for Direction 2 from the view's last talk id and do not cache. Every
 * reply is read into a TalkResult whose Talks list goes to onTalksLoaded for a first page or
 * onMoreTalksLoaded for an older one, and every failure calls onEmpty.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.db.TalkCache;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.TalkListCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TalkPresenter extends BasePresenter {

    private TalkListCallback view;

    public TalkPresenter(Context context, TalkListCallback view) {
        super(context);
        this.view = view;
    }

    public void loadSquare() {
        ApiRequest req = createRequest("Talk/Timeline");
        req.setCallback(new ApiRequest.ApiCallback<TalkResult>() {
            @Override
            public void onSuccess(ResultEntity<TalkResult> userEntityResultEntity) {
                // A response without Data returns without calling the view, as in loadRecommend.
                if (userEntityResultEntity.Data == null) {
                    return;
                }
                List<TalkEntity> list = userEntityResultEntity.Data.Talks;
                // The list passes through as is, null included if Data carries no Talks.
                view.onTalksLoaded(list);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onEmpty();
            }

            @Override
            public ResultEntity parseResult(String data) {
                // The raw text is saved before Gson runs, so it reaches the cache even if parsing
                // then throws; this entry is keyed "square", apart from the "recommend" entry of
                // loadRecommend.
                TalkCache.saveTalk(data, "square");
                return TalkPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        // Talk_Id 0 together with Direction 1 asks for the newest square page, with no anchor
        // talk.
        params.Talk_Id = 0;
        params.Direction = 1; // 1：NEW，2：OLD
        params.Talk_Category = 0;  // 分类(0:Square, 1：recommended)

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void loadSquareOlder() {
        ApiRequest req = createRequest("Talk/Timeline");
        req.setCallback(new ApiRequest.ApiCallback<TalkResult>() {
            @Override
            public void onSuccess(ResultEntity<TalkResult> userEntityResultEntity) {
                if (userEntityResultEntity.Data != null) {
                    view.onMoreTalksLoaded(userEntityResultEntity.Data.Talks);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onEmpty();
            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        // Older pages send the view's getLastTalkId value as Talk_Id with Direction 2, where the
        // first page sends 0.
        params.Talk_Id = view.getLastTalkId();
        params.Direction = 2; // 1：NEW，2：OLD
        params.Talk_Category = 0;  // 分类(0:Square, 1：recommended)

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all four requests; the TypeToken carries the nested generic type, so Data becomes
     * a TalkResult with a typed Talks list.
     */
    private ResultEntity<TalkResult> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<TalkResult>>() {
        }.getType());
    }

    /**
     * Recommend
     */

    public void loadRecommend() {
        // Same endpoint and flow as loadSquare; only Talk_Category 1 and the cache key "recommend"
        // differ.
        ApiRequest req = createRequest("Talk/Timeline");
        req.setCallback(new ApiRequest.ApiCallback<TalkResult>() {
            @Override
            public void onSuccess(ResultEntity<TalkResult> userEntityResultEntity) {
                List<TalkEntity> list;

                if (userEntityResultEntity.Data != null) {
                    list = userEntityResultEntity.Data.Talks;
                } else {
                    return;
                }

                view.onTalksLoaded(list);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onEmpty();
            }

            @Override
            public ResultEntity parseResult(String data) {
                TalkCache.saveTalk(data, "recommend");
                return TalkPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        params.Talk_Id = 0;
        params.Direction = 1; // 1：NEW，2：OLD
        params.Talk_Category = 1;  // 分类(0:Square, 1：recommended)

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void loadRecommendOlder() {
        ApiRequest req = createRequest("Talk/Timeline");
        req.setCallback(new ApiRequest.ApiCallback<TalkResult>() {
            @Override
            public void onSuccess(ResultEntity<TalkResult> userEntityResultEntity) {
                // A response without Data is ignored, as in loadSquareOlder.
                if (userEntityResultEntity.Data != null) {
                    view.onMoreTalksLoaded(userEntityResultEntity.Data.Talks);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onEmpty();
            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        // getLastTalkId is read once, when the request is built, so talks the view adds before the
        // reply arrives do not move the anchor.
        params.Talk_Id = view.getLastTalkId();
        params.Direction = 2; // 1：NEW，2：OLD
        params.Talk_Category = 1;  // 分类(0:Square, 1：recommended)

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of every timeline request; for example, the recommended older page sends Talk_Category
     * 1, Direction 2 and the view's last id.
     */
    class PostParams implements Serializable {
        public int Talk_Id;
        public int Direction;
        public int Talk_Category;
    }

    /**
     * Mirrors the Data object of a timeline reply; its Talks list is handed to the view without
     * copying.
     */
    public class TalkResult implements Serializable {
        public List<TalkEntity> Talks;
    }
}
