/*
 * Loads one page of the users who liked a talk from "Favorite/Friends". loadFavoriteFriends sends
 * the talk id with optional paging. Gson reads the reply into a FriendsResult wrapper, and
 * onSuccess passes its Favorites list to the FavoriteCallback.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.FavoriteEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.FavoriteCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

// 动态赞列表分页
public class TalkFavoriteFriendsPresenter extends BasePresenter {
    private FavoriteCallback view;

    public TalkFavoriteFriendsPresenter(Context context, FavoriteCallback view) {
        super(context);
        this.view = view;
    }

    public void loadFavoriteFriends(TalkEntity talk, int pageNo, int pageSize) {
        ApiRequest req = createRequest("Favorite/Friends");
        req.setCallback(new ApiRequest.ApiCallback<FriendsResult>() {
            @Override
            public void onSuccess(ResultEntity<FriendsResult> entity) {
                view.onFavoritesLoaded(entity.Data.Favorites);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return TalkFavoriteFriendsPresenter.this.parseResult(data);
            }
        });

        PostParams params = new PostParams();
        params.Talk_Id = talk.Talk_Id;
        // A -1 in either argument means no paging, and both page fields then keep their default 0.
        // For example, (2, 20) sends PageNo 2 and PageSize 20, while (2, -1) or (-1, 20) sends 0
        // for both.
        if (pageNo != -1 && pageSize != -1) {
            params.PageNo = pageNo;
            params.PageSize = pageSize;
        }

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private ResultEntity<FriendsResult> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<FriendsResult>>() {
        }.getType());
    }

    /**
     * PageNo and PageSize are ints, so they always hold a value, 0 when paging is off.
     */
    class PostParams implements Serializable {
        public int Talk_Id;
        public int PageNo;
        public int PageSize;
    }

    /**
     * Mirrors the reply's Data object; only its Favorites list reaches the view.
     */
    class FriendsResult implements Serializable {
        public List<FavoriteEntity> Favorites;
    }
}
