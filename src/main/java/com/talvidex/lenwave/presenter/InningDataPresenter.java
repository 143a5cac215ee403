/*
 * Fetches the recorded device data for one inning and deserialises it into the bean class chosen
 * by a sport type code. It stores the bean through DeviceDataStorage and reports it to the
 * InningDeviceCallback. The request carries the inning's GUID as "inningUUID". parseResult picks
 * the concrete envelope type before onSuccess saves and forwards the result.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;

import java.lang.reflect.Type;

public class InningDataPresenter extends BasePresenter {

    private InningDeviceCallback view;

    public InningDataPresenter(Context context, InningDeviceCallback view) {
        super(context);
        this.view = view;
    }


    /**
     * type selects the bean class in parseDeviceData. The inning object is passed back to the view
     * unchanged, together with the result.
     */
    public void loadInningData(final InningEntity inning, final int type) {
        ApiRequest request = createRequest("Inning/Data");
        request.setCallback(new ApiRequest.ApiCallback<DeviceDataBean>() {
            @Override
            public ResultEntity parseResult(String response) {
                return parseDeviceData(response, type);
            }

            @Override
            public void onSuccess(ResultEntity<DeviceDataBean> ret) {
                DeviceDataBean dataBean = ret.Data;
                // Only a non-null bean is saved, but the view is notified either way, possibly
                // with null.
                if (dataBean != null) {
                    DeviceDataStorage.saveDeviceData(dataBean);
                }

                view.onInningLoaded(inning, dataBean);
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                view.onError(msg);
            }
        });
        request.addParam("inningUUID", inning.getInning_Guid());
        request.execute();
    }

    private ResultEntity<DeviceDataBean> parseDeviceData(String body, int type) {
        Gson gson = GsonProvider.getGson();

        Type subtype = null;
        // Mapping: 1 and 4 share BadmintonDataBean, 2 is RopeSkippingDataBean, 3 is
        // PingPongDataBean and 5 is SpeedBallDataBean. Any other value leaves subtype null.
        switch (type) {
            case 1:
            case 4:
                subtype = new TypeToken<ResultEntity<BadmintonDataBean>>() {}.getType();
                break;
            case 2:
                subtype = new TypeToken<ResultEntity<RopeSkippingDataBean>>() {}.getType();
                break;
            case 3:
                subtype = new TypeToken<ResultEntity<PingPongDataBean>>() {}.getType();
                break;
            case 5:
                subtype = new TypeToken<ResultEntity<SpeedBallDataBean>>() {}.getType();
                break;
        }
        return gson.fromJson(body, subtype);
    }
}
