/*
 * Adds a talk to favorites or removes it, and keeps the given TalkEntity in step with the server's
 * count. Each method posts the talk's Talk_Id as JSON. On success it first reports any positive
 * reward total through onRewards. Then, when the returned Count is not negative, it updates the
 * entity with favorite(flag, count) and passes it to onFavoriteChanged. Failures are ignored.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.views.callback.TalkCountCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class TalkClickFavoritePresenter extends BasePresenter {

	private TalkCountCallback view;
	
	public TalkClickFavoritePresenter(Context context, TalkCountCallback view) {
		super(context);
		this.view = view;
	}
	
	/**
	 * The callback mutates this same entity, so onFavoriteChanged receives the instance the caller
	 * passed in.
	 */
	public void addFavorite(TalkEntity entity) {
		ApiRequest request = createRequest("Favorite/Add");
		request.setCallback(new ApiRequest.ApiCallback<FavoriteResult>() {
			@Override
			public void onSuccess(ResultEntity<FavoriteResult> result) {
				int wins = result.getTotalRewards();
				if(wins>0){
					view.onRewards(wins);
				}
				
				int favoriteCount = result.Data.Count;
				// A negative Count leaves the entity unchanged and skips onFavoriteChanged; for
				// example, a Count of 0 still updates, while -1 does not.
				if (favoriteCount >= 0) {
					entity.favorite(true, favoriteCount);
					view.onFavoriteChanged(entity);
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseFavoriteResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		
		PostParams params = new PostParams();
		params.Talk_Id = entity.Talk_Id;
		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors addFavorite, calling favorite(false, count), and the result is reported through
	 * onFavoriteChanged.
	 */
	public void cancelFavorite(TalkEntity entity) {
		ApiRequest request = createRequest("Favorite/Cancel");
		request.setCallback(new ApiRequest.ApiCallback<FavoriteResult>() {
			@Override
			public void onSuccess(ResultEntity<FavoriteResult> result) {
				int wins = result.getTotalRewards();
				if(wins>0){
					view.onRewards(wins);
				}				
				int favoriteCount = result.Data.Count;
				if (favoriteCount >= 0) {
					entity.favorite(false, favoriteCount);
					view.onFavoriteChanged(entity);
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseFavoriteResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		
		PostParams params = new PostParams();
		params.Talk_Id = entity.Talk_Id;
		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}
	}
	
	private ResultEntity<FavoriteResult> parseFavoriteResult(final String jsonStr) {		
		Gson gson = GsonProvider.getGson();
		java.lang.reflect.Type resultType = new TypeToken<ResultEntity<FavoriteResult>>() {}.getType();		
		ResultEntity<FavoriteResult> result = gson.fromJson(jsonStr, resultType);
		return result;		
	}
	
	/**
	 * Gson leaves Count at 0 when the key is absent, and 0 passes the non-negative check in both
	 * callbacks.
	 */
	class FavoriteResult  implements Serializable{
		public int Count;
	}
	
	class PostParams implements Serializable
	{		
		public int Talk_Id;
	}
}
