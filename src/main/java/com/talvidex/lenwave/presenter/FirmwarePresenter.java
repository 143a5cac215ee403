/*
 * Asks the server for the latest firmware for a device type, given the firmware version currently
 * installed. The two values are posted as JSON to Firmware/GetLastFirmware, and the response is
 * parsed into ResultEntity<FirmwareEntity>. The FirmwareEntity is handed to the FirmwareCallback
 * given at construction.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.FirmwareEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.FirmwareCallback;

import java.io.UnsupportedEncodingException;

public class FirmwarePresenter extends BasePresenter {
    private FirmwareCallback firmwareView;
    /**
     * Posted with postJson; the two fields are the whole request body.
     */
    class PostParams implements HttpForm{
        public int Device_Type;
        public int Firmware_Version;
    }
    public FirmwarePresenter(Context context, FirmwareCallback firmwareView) {
        super(context);
        this.firmwareView = firmwareView;
    }
    //检查固件升级
    public void checkFirmwareUpdate(int Firmware_Version,int device_Type){
        PostParams params = new PostParams();
        params.Device_Type = device_Type;
        params.Firmware_Version = Firmware_Version;
        ApiRequest request = createRequest("Firmware/GetLastFirmware");
        request.setCallback(new ApiRequest.ApiCallback<FirmwareEntity>() {
            @Override
            public void onSuccess(ResultEntity<FirmwareEntity> resultEntity) {
                // Data is forwarded without checking the result status.
                firmwareView.onFirmwareLoaded(resultEntity.Data);
            }

            @Override
            public ResultEntity parseResult(String json) {
                // Parsing is inline and has no try/catch, so malformed JSON throws from
                // parseResult.
                return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<FirmwareEntity>>() {
                }.getType());
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the view only gets onCheckFailed; the error details are dropped.
                firmwareView.onCheckFailed();
            }
        });
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
