/*
 * Follows and unfollows users, and loads paged follow lists for a UserListCallback. addFriend and
 * cancelFriend post the target's user name as JSON. On success they move the logged-in user's
 * User_Attention_Count in AuthSession by one, send an action broadcast and call onFriendChanged.
 * loadMyAttention and loadMyFriends post a Page form parameter and hand the parsed list, with the
 * page number echoed back, to onUsersLoaded. A failure in any of these requests is ignored.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.UserListCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 关注和粉丝列表
 */
public class PersonalFriendPresenter extends BasePresenter {

	private UserListCallback view;
	
	public PersonalFriendPresenter(Context context, UserListCallback view) {
		super(context);
		this.view = view;
	}
	
	public void addFriend(UserEntity user) {
		// 关注
		ApiRequest request = createRequest("Friend/Add");
		request.setCallback(new ApiRequest.ApiCallback<String>() {
			@Override
			public void onSuccess(ResultEntity<String> result) {
				// The cached count is adjusted locally rather than reloaded, then the broadcast
				// goes to any receivers registered for this action.
				AuthSession.getUser().User_Attention_Count++;
				context.sendBroadcast(new Intent("com.talvidex.lenwave.action.ATTENTION"));
				view.onFriendChanged();
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				// The reply body is not parsed; an empty ResultEntity is enough, because onSuccess
				// reads nothing from it.
				return new ResultEntity();
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		
		PostParams params = new PostParams();
		params.User_Name = user.User_UserName;
		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}						
	}
	
	public void cancelFriend(UserEntity user) {
		// 取消关注
		ApiRequest request = createRequest("Friend/Cancel");
		request.setCallback(new ApiRequest.ApiCallback<String>() {
			@Override
			public void onSuccess(ResultEntity<String> result) {				
				// Mirror of addFriend: the cached count drops by one and the CANCEL_ATTENTION
				// broadcast is sent instead.
				AuthSession.getUser().User_Attention_Count--;
				context.sendBroadcast(new Intent("com.talvidex.lenwave.action.CANCEL_ATTENTION"));
				view.onFriendChanged();
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return new ResultEntity();
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		
		PostParams params = new PostParams();
		params.User_Name = user.User_UserName;
		
		try {
			request.postJson(params);	
		} catch (UnsupportedEncodingException e) {		
			e.printStackTrace();
		}						
	}
	
	/**
	 * page is sent as a string and passed back unchanged to onUsersLoaded, so the view knows which
	 * page the list belongs to.
	 */
	public void loadMyAttention(final int page) {
		ApiRequest request = createRequest("Friend/MyAttention");
		request.addParam("Page", "" + page);	
		request.setCallback(new ApiRequest.ApiCallback<List<UserEntity>>() {
			@Override
			public void onSuccess(ResultEntity<List<UserEntity>> result) {
				view.onUsersLoaded(result.Data, page);						
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseUserList(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		request.post();
	}
	
	private ResultEntity<List<UserEntity>> parseUserList(final String jsonStr) {
		Gson gson = GsonProvider.getGson();
		java.lang.reflect.Type resultType = new TypeToken<ResultEntity<List<UserEntity>>>() {
		}.getType();
		// The TypeToken lets Gson build Data as a List of UserEntity rather than a list of maps.
		return gson.fromJson(jsonStr, resultType);
	}
	
	/**
	 * Same flow as loadMyAttention against Friend/MyFriends; both report through onUsersLoaded, so
	 * the callback alone does not say which list arrived.
	 */
	public void loadMyFriends(final int page) {
		ApiRequest request = createRequest("Friend/MyFriends");
		request.addParam("Page", "" + page);	
		request.setCallback(new ApiRequest.ApiCallback<List<UserEntity>>() {
			@Override
			public void onSuccess(ResultEntity<List<UserEntity>> result) {
				view.onUsersLoaded(result.Data, page);				
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseUserList(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {

			}
		});
		request.post();
	}
	
	/**
	 * Shared by addFriend and cancelFriend; User_Name carries the target's User_UserName.
	 */
	class PostParams implements Serializable
	{	
		public String User_Name;		
	}
}
