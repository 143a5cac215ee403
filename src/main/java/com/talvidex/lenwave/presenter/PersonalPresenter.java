/*
 * Loads one page of a user's talks from Talk/MyTimeline for a TalkPagingCallback. loadTalks builds
 * a JSON body from the view's last Talk_Id, Direction 2 and the user's name. parseTalkResult turns
 * the reply into a ResultEntity whose Data holds the Talks list, and the list is passed to
 * onTalksLoaded.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.TalkPagingCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 个人页面数据
 */
public class PersonalPresenter extends BasePresenter {

	private TalkPagingCallback view;
	
	public PersonalPresenter(Context context, TalkPagingCallback view) {
		super(context);
		this.view = view;
	}
	
	/**
	 * Pages by the Talk_Id of the last talk the view already holds, sent together with Direction
	 * 2.
	 */
	public void loadTalks(UserEntity user) {
		PostParams params = new PostParams();
		params.Talk_Id = view.getLastTalkId();
		params.Direction = 2;
		params.UserName = user.User_UserName;		
		
		ApiRequest request = createRequest("Talk/MyTimeline");
		request.setCallback(new ApiRequest.ApiCallback<TalkResult>() {
			@Override
			public void onSuccess(ResultEntity<TalkResult> result) {
				// A reply without Data calls nothing on the view, while a failed request calls
				// onEmpty.
				if (result.Data != null) {
					view.onTalksLoaded(result.Data.Talks);
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseTalkResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onEmpty();
			}
		});
		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}						
	}
	
	private ResultEntity<TalkResult> parseTalkResult(final String jsonStr) {
		Gson gson = GsonProvider.getGson();
		java.lang.reflect.Type resultType = new TypeToken<ResultEntity<TalkResult>>() {}.getType();
		ResultEntity<TalkResult> result = null;
		// Any parse exception is swallowed, so malformed JSON makes this method return null
		// instead of throwing.
		try{
			result = gson.fromJson(jsonStr, resultType);
		}
		catch(Exception e){
			
		}
		return result;
	}
	
	class PostParams implements Serializable
	{			
		public String UserName;
		public int Direction;
		public int Talk_Id;			
	}
	
	/**
	 * Talks stays null when the key is absent, and that null is passed on to onTalksLoaded as it
	 * is.
	 */
	class TalkResult implements Serializable
	{
		public List<TalkEntity> Talks;
	}
}
