/*
 * Uploads finished innings to the version 1 "Inning/UploadAndCheck" endpoint, either blocking or
 * asynchronously, and removes innings through "Inning/Remove". Both upload paths first stamp the
 * inning with the device id and "Android <model>" and attach the stored data file if
 * DeviceDataStorage returns one. They then send the inning's fields as a map built by FieldMapper.
 * A server Ret of 0 or 2 counts as accepted. The async path then marks the inning uploaded in
 * InningDao, posts it on the event bus, and also compares the reply's checkResults with the
 * inning's check info.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.upload.KeyValue;
import com.talvidex.lenwave.views.callback.BooleanCallback;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class InningPresenter extends BasePresenter {

    public InningPresenter(Context context) {
        super(context);
    }

    /**
     * Returns true when the reply's Ret is 0 or 2. Unlike uploadInningAsync, this method neither
     * marks the inning uploaded nor posts events. Exceptions from the request or from parsing
     * propagate through throws Exception.
     */
    public boolean uploadInning(InningEntity inning) throws Exception {
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(context);
        ApiRequest apiRequest = createRequest("Inning/UploadAndCheck");
        // These fields are written onto the caller's inning object, so the change is still visible
        // after the call.
        inning.Inning_PhoneId = deviceIdHelper.getDeviceId().toString();
        inning.Device_Model = "Android" + " " + Build.MODEL;

        //上传运动数据
        File dataFile = DeviceDataStorage.getDataFile(inning.Inning_Guid);
        // With no data file, only the inning fields are posted.
        if (dataFile != null) {
            apiRequest.addParam("file", dataFile);
        }
        // FieldMapper must run after the two assignments above, or the phone id and model would be
        // missing from the body.
        Object ret = apiRequest.postSync(FieldMapper.toFieldMap(inning));
        String result = ret.toString();


        ResultEntity<Object> entity = GsonProvider.getGson()
                .fromJson(result, new TypeToken<ResultEntity<Object>>() {}.getType());
        // Example: Ret 0 or 2 returns true, while Ret 1 or any other value returns false.
        return entity.Ret == 2 || entity.Ret == 0;
    }

    /**
     * 删除一场比赛
     *
     * @param inningUuid 比赛uuid
     * @param callback 请求回调
     */
    public void removeInning(String inningUuid, final BooleanCallback callback) {
        ApiRequest request = createRequest("Inning/Remove");
        request.setCallback(new ApiRequest.ApiCallback<Boolean>() {
            @Override
            public ResultEntity parseResult(String response) {
                return parseRemoveResult(response);
            }

            @Override
            public void onSuccess(ResultEntity<Boolean> ret) {
                // Data is passed as is, so the callback may receive null when the envelope has no
                // Data.
                callback.onResult(ret.Data);
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                callback.onError(msg);
            }
        });
        request.addParam("inningUUID", inningUuid);
        request.execute();
    }

    private ResultEntity<Boolean> parseRemoveResult(String body) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<Boolean>>() {}.getType();
        return gson.fromJson(body, type);
    }

    /**
     * Returns as soon as the request is started. The outcome shows only through InningDao and the
     * "onBleUploaded" event.
     */
    public void uploadInningAsync(final InningEntity inning) throws Exception {
        DeviceIdHelper deviceIdHelper = new DeviceIdHelper(context);
        ApiRequest apiRequest = createRequest("Inning/UploadAndCheck");
        inning.Inning_PhoneId = deviceIdHelper.getDeviceId().toString();
        inning.Device_Model = "Android" + " " + Build.MODEL;

        //上传运动数据
        File dataFile = DeviceDataStorage.getDataFile(inning.Inning_Guid);
        if (dataFile != null) {
            apiRequest.addParam("file", dataFile);
        }


        apiRequest.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public ResultEntity parseResult(String response) {
                // The "id" in the inning's check info is compared with each entry in checkResults.
                // A checked entry with a matching id posts KeyValue(id, date) on
                // "mRefreshWebViewEvent". Any JSON problem, or no check info, only skips this
                // notification, and the envelope is still parsed below.
                final String checkInfo = inning.getInning_CheckInfo();
                try {
                    JSONObject checkInfoJson = new JSONObject(checkInfo);
                    String referId = checkInfoJson.getString("id");
                    JSONObject jo = new JSONObject(response);
                    JSONObject joData = jo.getJSONObject("Data");
                    JSONArray checkResults = joData.getJSONArray("checkResults");
                    for (int i = 0; i < checkResults.length(); i++) {
                        JSONObject checkResult = checkResults.getJSONObject(i);
                        String date = checkResult.getString("date");
                        String id = checkResult.getString("id");
                        boolean checked = checkResult.getBoolean("checked");
                        if (checked && id.equals(referId)) {
                            KeyValue keyV = new KeyValue(id, date);
                            EventBus.getDefault().post(keyV, "mRefreshWebViewEvent");
                        }
                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<ResultEntity<InningEntity>>() {}.getType();
                // onSuccess reads only Ret from this envelope.
                ResultEntity<InningEntity> inningBean = gson.fromJson(response, type);
                Logger.d(this.getClass().getName(), "数据上送：" + inningBean.toString());
                return inningBean;
            }

            @Override
            public void onSuccess(ResultEntity<Integer> ret) {

                // Same acceptance rule as uploadInning: Ret 0 or 2.
                if (ret.Ret == 2 || ret.Ret == 0) {
                    // The flag is set in memory and persisted before the event is posted, so
                    // "onBleUploaded" subscribers see the uploaded state.
                    inning.Inning_Uploaded = 1;
                    //更新上送状态
                    InningDao.setUploaded(inning, true);
                    EventBus.getDefault().post(inning, "onBleUploaded");
                }

            }

            // Failures are dropped, which leaves Inning_Uploaded unchanged.
            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {

            }
        });
        // Sent only after the callback is installed, so the reply goes through parseResult and
        // onSuccess above.
        apiRequest.postAsync(FieldMapper.toFieldMap(inning));
    }
}
