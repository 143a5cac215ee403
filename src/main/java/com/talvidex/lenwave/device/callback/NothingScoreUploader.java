package com.talvidex.lenwave.device.callback;

import android.content.Context;

import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.entities.InningEntity;

/**
 * <p>NothingScoreUploader
 * <p>描述：什么也不做
 * <p>
 */
public class NothingScoreUploader extends ScoreUploader {
    public NothingScoreUploader(Context context) {
        super(context);
    }

    @Override
    public void upload(int id, int itemId, InningEntity data, DeviceDataBean bean) {
        // nothing to do
    }
}
