/*
 * Fetches the news timeline from News/Timeline and routes each reply to the NewsCallback given at
 * construction. Both request methods post a PostParams body as JSON and share parseNewsResult,
 * which turns the reply into a ResultEntity whose Data carries the News list. They differ only in
 * the News_Id and Direction they send, and in whether a list goes to onNewsLoaded or
 * onMoreNewsLoaded. Empty replies go to onNoNews and failed requests go to onNewsFailed for both.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.NewsEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.NewsCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 消息通知
 */
public class NewsPresneter extends BasePresenter {

	/**
	 * Receives every outcome of both requests; it is set once in the constructor and read from
	 * inside the request callbacks.
	 */
	private NewsCallback view;

	public NewsPresneter(Context context, NewsCallback view) {
		super(context);
		this.view = view;
	}
	
	/**
	 * Requests the top of the timeline with News_Id 0 and Direction 1. A non-null list goes to
	 * onNewsLoaded, a null list goes to onNoNews, and any failure goes to onNewsFailed.
	 */
	public void loadLatestNews() {		
		ApiRequest request = createRequest("News/Timeline");
		request.setCallback(new ApiRequest.ApiCallback<NewsResult>() {
			@Override
			public void onSuccess(ResultEntity<NewsResult> result) {
				List<NewsEntity> newsList = result.Data.News;
				// A reply without a News list goes to onNoNews, not to onNewsLoaded.
				if (newsList != null) {
					view.onNewsLoaded(newsList);
				}
				else{
					view.onNoNews();
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseNewsResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onNewsFailed();
			}
		});
		
		PostParams params = new PostParams();
		params.News_Id = 0;
		params.Direction = 1;		
		// An encoding failure is only printed here, and this method passes nothing to the view for
		// it.
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}				
	}
	
	/**
	 * Same flow as loadLatestNews, except that a list goes to onMoreNewsLoaded and Direction is 2;
	 * getLastNewsId is read synchronously when this method runs, before the request is posted.
	 */
	public void loadOlderNews() {
		ApiRequest request = createRequest("News/Timeline");
		request.setCallback(new ApiRequest.ApiCallback<NewsResult>() {
			@Override
			public void onSuccess(ResultEntity<NewsResult> result) {
				List<NewsEntity> newsList = result.Data.News;
				if (newsList != null) {
					view.onMoreNewsLoaded(newsList);
				}
				else{
					view.onNoNews();
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseNewsResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onNewsFailed();
			}
		});
		
		PostParams params = new PostParams();
		// The News_Id of the view's last row is sent as News_Id.
		params.News_Id = view.getLastNewsId();
		params.Direction = 2;		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}				
	}
	
	private ResultEntity<NewsResult> parseNewsResult(final String jsonStr) {		
		 Gson gson=GsonProvider.getGson();
		 // The anonymous TypeToken subclass keeps the generic type ResultEntity<NewsResult> at run
		 // time, so Gson builds Data as a NewsResult instead of a plain map.
		 java.lang.reflect.Type resultType = new TypeToken<ResultEntity<NewsResult>>(){}.getType();
		 ResultEntity result=gson.fromJson(jsonStr, resultType);
		 return result;		
	}
	
	/**
	 * Request body for both timeline calls; each method sets both fields before posting.
	 */
	class PostParams implements Serializable
	{		
		public int Direction;
		public int News_Id;			
	}
	
	/*
	 * 接受到的结果
	 */
	class NewsResult implements Serializable
	{
		/**
		 * Gson leaves this null when the reply has no News key.
		 */
		public List<NewsEntity> News;
	}
}
