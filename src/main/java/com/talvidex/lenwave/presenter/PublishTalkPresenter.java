/*
 * Publishes a talk and requests upload tokens. publishTalk turns a TalkPost, plus the current
 * BDLocation from LocationService2 when one exists, into a PostParams body posted as JSON to
 * Talk/Publish2. Success is announced on the EventBus rather than through a view callback.
 * parseSendResult shows the server's Msg as a toast and returns null for an unsuccessful reply.
 * requestUpToken posts a type form parameter to Qiniu/UpToken and hands the parsed token to the
 * caller's TokenCallback.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.entities.ImageInfo;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.TalkTokenEntity;
import com.talvidex.lenwave.upload.TalkPost;
import com.talvidex.lenwave.utils.Validator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 发表/资讯
 */
public class PublishTalkPresenter extends BasePresenter {

	/***
	 * 请求上传凭证
	 */
	public interface TokenCallback{
		/**
		 * Called with the parsed Data of a successful token reply; it is never called when the
		 * token request fails.
		 */
		void onTokenReceived(TalkTokenEntity token);
	}
	
	public PublishTalkPresenter(Context context) {
		super(context);
	}
	
	public void publishTalk(TalkPost talk) {
		publishTalkEntity(talk);
	}
	
	private void publishTalkEntity(final TalkPost talk) {		
		ApiRequest request = createRequest("Talk/Publish2");
		
		LocationService2 locationService = LocationService2.getInstance(context);
		// May be null; each use below is guarded, so publishing still proceeds, with the
		// coordinate, country and province fields left at their defaults.
		BDLocation location = locationService.getLocation();
		
		PostParams params=new PostParams();
		params.Talk_Content = talk.content;
		params.Talk_Type = talk.priority;
		// The post time is formatted on the device in the default locale's format.
		params.Talk_Time=new Date().toLocaleString();
		// Fields are copied as they stand, including Talk_Title from talkId and Talk_External_Url
		// from text.
		params.Talk_Title=talk.talkId;
		params.Talk_Summary = talk.topic;		
		params.Talk_External_Url = talk.text;				
		// A new list is built, so later changes to the body's Images do not touch talk.images.
		params.Images=new ArrayList<ImageInfo>();
		params.Images.addAll(talk.images);

		if(!Validator.isEmpty(talk.tag)){
			params.Talk_Location=talk.tag;
		}
		// A non-empty draftId wins over the located city; with neither one available, Talk_City
		// stays null.
		if(!Validator.isEmpty(talk.draftId)){
			params.Talk_City=talk.draftId;
		}
		else if(location!=null){
			params.Talk_City=location.getCity();
		}
		params.Talk_ShowLocation = talk.sent;
		if (location != null) {
			params.Talk_Longitude = location.getLongitude();
			params.Talk_Latitude = location.getLatitude();
			params.Talk_Country = location.getCountry();
			params.Talk_Province = location.getProvince();
		}		
		
		request.setCallback(new ApiRequest.ApiCallback<SendResult>() {

			@Override
			public void onSuccess(ResultEntity<SendResult> result) {
				// On a non-null result, the new Talk_Id is posted under publish_talk_result, the
				// cached images are deleted, and a positive reward total is then posted under
				// get_reward.
				if (result != null) {					
					TalkEntity talkEntity = new TalkEntity();
					talkEntity.Talk_Id = result.Data.Talk_Id;
					
					EventBus.getDefault().post(talkEntity, "publish_talk_result");
					
					talk.deleteCachedImages();	
					
					int wins = result.getTotalRewards();
					if(wins>0){
						EventBus.getDefault().post(wins, "get_reward");
					}
				}
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseSendResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				// -1 follows a null parse, for which parseSendResult has shown the server's message.
				if (errorCode != -1) {
					showToast(tips);
				}
			}
		});
		
		try {
			request.postJson(params);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
			// The encoding failure is also shown to the user as a toast.
			showToast(e.getMessage());
		}		
	}
	
	private ResultEntity<SendResult> parseSendResult(String jsonStr){
		Gson gson=GsonProvider.getGson();
		java.lang.reflect.Type type=new TypeToken<ResultEntity<SendResult>>(){}.getType();
		ResultEntity<SendResult> result=gson.fromJson(jsonStr,type);		
		if (!result.isSuccess()) {
			showToast(result.Msg);
			return null;
		}		
		return result;
	}
	
	/**
	 * 请求上传凭证
	 * @param callback
	 */
	public void requestUpToken(final int type, final TokenCallback callback){
		
		ApiRequest request = createRequest("Qiniu/UpToken");
		request.setCallback(new ApiRequest.ApiCallback<TalkTokenEntity>() {

			@Override
			public void onSuccess(ResultEntity<TalkTokenEntity> result) {
				callback.onTokenReceived(result.Data);				
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseUpTokenResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				
			}
		});
		// type is sent as a string form field.
		request.addParam("type", "" + type);
		request.post();
	}
	
	private ResultEntity<TalkTokenEntity> parseUpTokenResult(String jsonStr){
		Gson gson=GsonProvider.getGson();
		java.lang.reflect.Type resultType = new TypeToken<ResultEntity<TalkTokenEntity>>() {
		}.getType();
		ResultEntity<TalkTokenEntity> result = gson.fromJson(jsonStr, resultType);
		return result;
	}
	
	class PostParams implements HttpForm{
		public String Talk_Content;
		public int Talk_Type;
		public String Talk_City;
		public String Talk_Country;
		public String Talk_Province;
		/**
		 * 纬度
		 */
		public double Talk_Latitude;
		public String Talk_Summary;
		public String Talk_Time;
		public String Talk_Title;		
		public String Talk_External_Url;		
		/**
		 * 经度
		 */
		public double Talk_Longitude;
		public String Talk_Location;
		public boolean Talk_ShowLocation;
		public List<ImageInfo> Images;		
		public String Talk_Tags;		
	}
	
	/**
	 * Talk_Id is the id returned by Talk/Publish2; it is copied into the TalkEntity that is posted
	 * on the EventBus.
	 */
	class SendResult implements Serializable{
		public int Talk_Id;
	}
}
