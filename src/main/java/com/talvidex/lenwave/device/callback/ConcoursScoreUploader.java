package com.talvidex.lenwave.device.callback;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.ConcoursUploadScoreResponse;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;

import org.simple.eventbus.EventBus;

public class ConcoursScoreUploader extends ScoreUploader {
    private ConcoursPresenter mPresenter;

    public ConcoursScoreUploader(Context context) {
        super(context);

        mPresenter = new ConcoursPresenter(mContext);
    }

    @Override
    public void upload(final int id, final int itemId, final InningEntity data, DeviceDataBean bean) {
        int trip = 0;
        // For device type 2, bean must be a RopeSkippingDataBean or the cast throws.
        if (bean != null && data.getInning_DeviceType() == 2) {
            RopeSkippingDataBean ropeSkippingDataBean = (RopeSkippingDataBean) bean;
            // Sends the trip count minus one as a negative value. For example, 4 trips send -3,
            // and 0 or 1 trip sends 0.
            trip = ropeSkippingDataBean.getInning_TripCount() > 1 ? -(ropeSkippingDataBean.getInning_TripCount() - 1) : 0;
        }

        mPresenter.uploadScore(id, itemId, data.getInning_Count(), data.getInning_Duration(),
                (float) data.getInning_Calorie(), trip, data.getInning_Guid(),
                new ResultCallback<ConcoursUploadScoreResponse>() {
                    @Override
                    protected void onSuccess(ConcoursUploadScoreResponse response) {
                        // Notifies the callback before broadcasting the score on the "onNewScore"
                        // tag.
                        if (mCallback != null) {
                            mCallback.onSuccess(data, response.getRank(), response.getScore());
                        }

                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("itemId", itemId);
                        intent.putExtra("score", response.getScore());
                        intent.putExtra("rank", response.getRank());
                        EventBus.getDefault().post(intent, "onNewScore");
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMsg) {
                        if (mCallback != null) {
                            mCallback.onFailed(errorMsg);
                        }
                    }
                });
    }
}
