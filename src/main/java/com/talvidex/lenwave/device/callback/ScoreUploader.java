package com.talvidex.lenwave.device.callback;

import android.content.Context;

import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.entities.InningEntity;

/**
 * <p>ScoreUploader
 * <p>描述：上传成绩策略父类
 * <p>
 */
public abstract class ScoreUploader {
    protected Context mContext;
    /**
     * Can be null; subclasses check before use. It is read when the result arrives, not when
     * upload() is called.
     */
    protected UploadCallback mCallback;

    public ScoreUploader(Context context) {
        mContext = context;
    }

    /**
     * 上传
     *
     * @param id        赛事id
     * @param itemId    分组id
     * @param data      本局数据
     * @param extraData 额外的数据，跳绳为绊绳次数等
     */
    public abstract void upload(int id, int itemId, InningEntity data, DeviceDataBean extraData);

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ScoreUploader setCallback(UploadCallback callback) {
        mCallback = callback;
        return this;
    }
}
