/*
 * Uploads one pedometer record to Pedometer/Upload and reports the outcome to a MessageCallback.
 * uploadPedometer copies the entity into PostParams, formats its date as a full date-time string,
 * and posts the body as JSON. The reply is parsed by the inherited parseStringResult.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.MessageCallback;

import java.io.Serializable;
import java.util.List;

public class PedometerUploadPresenter extends BasePresenter {

	private MessageCallback view;
	
	public PedometerUploadPresenter(Context context, MessageCallback view) {
		super(context);
		this.view = view;
	}
	
	/**
	 * Posts one pedometer record. Success is reported through onUploaded, and a failure passes the
	 * server's tip to onError.
	 */
	public void uploadPedometer(PedometerEntity pedometer) {
		ApiRequest request = createRequest("Pedometer/Upload");
		request.setCallback(new ApiRequest.ApiCallback() {

			@Override
			public void onSuccess(ResultEntity result) {
				view.onUploaded();
			}

			@Override
			public ResultEntity parseResult(String json) {
				return parseStringResult(json);
			}

			@Override
			public void onFailure(Throwable err, int errorCode, String tips) {
				view.onError(tips);
			}
		});
		
		// Any exception raised while building or posting the body is only printed, and this method
		// itself passes nothing to the view for it.
		try {
			PostParams params = new PostParams();
			params.date = DateUtils.formatFullDateTime(pedometer.date);
			params.distance = pedometer.getDistance();
			params.calories = pedometer.calories;
			params.steps = pedometer.steps;
			params.data = pedometer.data;

			request.postJson(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * distance is filled from getDistance(), while the other fields are copied directly from the
	 * entity's fields.
	 */
	class PostParams implements Serializable{
		
		public String date;		
		public int distance;
		public float calories;
		public int steps;
		public List<Integer> data;
	}
}
