/*
 * Loads leaderboards for a RankingCallback from two endpoints. loadTopRank posts the rank, date
 * and device types as form fields that FieldMapper builds from PostParams. loadJumpRank posts only
 * a rank_type parameter. Both replies go through parseRankResult, and the caller's rank, its value
 * and the ranking list are handed to onRankingLoaded. Either request calls onRankingEmpty on
 * failure.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.RankingEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.RankingCallback;

import java.io.Serializable;
import java.util.List;

public class RankPresenter extends BasePresenter {

	private RankingCallback view;
	
	public RankPresenter(Context context, RankingCallback view) {
		super(context);
		this.view = view;
	}
	
	/**
	 * 加载排行榜
	 * @param rankType	:排名类型
	 * @param dateType	:时间方式
	 * @param deviceType:设备类型
	 */
	public void loadTopRank(int rankType, int dateType, int deviceType) {
		ApiRequest request = createRequest("Rank/GetTopRank");
		
		PostParams params = new PostParams();
		params.Rank_Type = rankType;
		// Address is always sent empty by this method.
		params.Address = "";
		params.Date_Type = dateType;
		params.Device_Type = deviceType;
		
		request.setCallback(new ApiRequest.ApiCallback<RankResult>() {
			@Override
			public void onSuccess(ResultEntity<RankResult> result) {
				view.onRankingLoaded(result.Data.MyRank, result.Data.RankValue, result.Data.RankingList);
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseRankResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onRankingEmpty();
			}
		});

		// The body goes out as form parameters from FieldMapper's map, not as a JSON body.
		request.postParams(FieldMapper.toFieldMap(params));
	}
	
	private ResultEntity<RankResult> parseRankResult(final String jsonStr) {
		Gson gson = GsonProvider.getGson();
		java.lang.reflect.Type resultType = new TypeToken<ResultEntity<RankResult>>() {}.getType();		
		ResultEntity<RankResult> result = gson.fromJson(jsonStr, resultType);
		return result;		
	}
	
	/**
	 * 加载跳跃排行榜
	 * @param rankType:排名类型
	 */
	public void loadJumpRank(int rankType) {
		ApiRequest request = createRequest("Rank/GetJumpRank");

		request.setCallback(new ApiRequest.ApiCallback<RankResult>() {
			@Override
			public void onSuccess(ResultEntity<RankResult> result) {
				view.onRankingLoaded(result.Data.MyRank, result.Data.RankValue, result.Data.RankingList);
				
			}

			@Override
			public ResultEntity parseResult(String jsonStr) {
				return parseRankResult(jsonStr);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onRankingEmpty();
			}
		});
		// rank_type is sent as a string; unlike loadTopRank, no date or device type is sent.
		request.addParam("rank_type", "" + rankType);
		request.post();
	}
	
	/*
	 * 请求结果
	 */
	class RankResult implements Serializable
	{
		/**
		 * Each field is passed separately to onRankingLoaded, in the order MyRank, RankValue,
		 * RankingList.
		 */
		public int MyRank;
		public double RankValue;
		public List<RankingEntity> RankingList;	
	}
	
	/*
	 * 请求参数
	 */
	class PostParams implements HttpForm
	{		
		public int Rank_Type;
		public String Address;
		public int Date_Type;
		public int Device_Type;				
	}
}
