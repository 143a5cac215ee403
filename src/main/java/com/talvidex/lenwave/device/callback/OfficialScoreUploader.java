package com.talvidex.lenwave.device.callback;

import android.content.Context;
import android.content.Intent;

import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.OfficialEntity;
import com.talvidex.lenwave.presenter.ScoreUploadPresenter;

import org.simple.eventbus.EventBus;

/**
 * <p>OfficialScoreUploader
 * <p>描述：上传成绩比赛员接口实现
 * <p>
 */
public class OfficialScoreUploader extends ScoreUploader {
    ScoreUploadPresenter mOfficialPresenter;

    public OfficialScoreUploader(Context context) {
        super(context);
    }

    @Override
    public void upload(final int id, final int itemId, final InningEntity data, DeviceDataBean bean) {
        // A new presenter is built on every upload, bound to this call's id, itemId and data.
        mOfficialPresenter = new ScoreUploadPresenter(mContext, new ScoreUploadPresenter.UploadCallback2() {
            @Override
            public void onUploadSuccess(OfficialEntity object) {
                if (mCallback != null) {
                    mCallback.onSuccess(data, object.Rank, object.Score);
                }

                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("itemId", itemId);
                intent.putExtra("score", object.Score);
                intent.putExtra("rank", object.Rank);

                EventBus.getDefault().post(intent, "onNewScore");
            }

            @Override
            public void onUploadFailed(String message) {
                if (mCallback != null) {
                    mCallback.onFailed(message);
                }
            }
        });

        int max = 0;
        int trip = 0;
        if (bean != null && data.getInning_DeviceType() == 2) {
            RopeSkippingDataBean ropeSkippingDataBean = (RopeSkippingDataBean) bean;
            // Unlike the contest uploader, this sends the raw trip count plus the maximum rope
            // count.
            max = ropeSkippingDataBean.getInning_MaxRopeCount();
            trip = ropeSkippingDataBean.getInning_TripCount();
        }

        // The argument order here is count, calorie, duration. ConcoursScoreUploader passes
        // duration before calorie.
        mOfficialPresenter.uploadScore(id, data.getInning_Count(), (float) data.getInning_Calorie(),
                data.getInning_Duration(), data.getInning_Guid(), trip, max);
    }
}
