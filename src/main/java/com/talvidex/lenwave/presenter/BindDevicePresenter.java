/*
 * Sends the device list, bind, unbind and note-update requests to the server and reports each
 * outcome to a MyDeviceCallback. Every public method takes the same steps: it creates an
 * ApiRequest for an endpoint, attaches a callback whose parseResult turns the raw body into a
 * ResultEntity with Gson, fills a params object and posts it as JSON. A loaded device list goes to
 * the view first and is then merged into the local device table, keyed by the current AuthSession
 * user and the device type. Bind, unbind and note updates share parseBindResult and all report the
 * integer Ret through onDeviceResult.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class BindDevicePresenter extends BasePresenter {

    /**
     * Every callback in this class reports through this view, so it must be set before any request
     * is sent.
     */
    private MyDeviceCallback view;
    private FinalDb db;

    public BindDevicePresenter(Context context, MyDeviceCallback view) {
        super(context);
        this.view = view;
        this.db = DbFactory.createBluetoothDb(context);
    }


    /**
     * Fetches the user's bound devices; on success the view gets the list, and the same list is
     * then merged into the local table by saveDevices.
     */
    public void loadDevices() {

        ApiRequest request = createRequest("Device/GetMyDevices");
        request.setCallback(new ApiRequest.ApiCallback<List<MyDeviceEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<MyDeviceEntity>> resultEntity) {
                // Data can be null here; saveDevices returns early on a null or empty list, so the
                // table is left unchanged in that case.
                view.onDevicesLoaded(resultEntity.Data);
                //更新数据库
                saveDevices(resultEntity.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
            }

            @Override
            public ResultEntity parseResult(String content) {
                // A body that fails to parse comes back as null from parseDevicesResult, not as an
                // exception.
                return parseDevicesResult(content);
            }
        });

        new DeviceIdHelper(context);

        PostGetDeviceParams param = new PostGetDeviceParams();
        // phoneType is sent as 1, the same constant the bind and unbind requests use.
        param.phoneType = 1;

        // If postJson throws, the exception is only printed and this method returns without
        // notifying the view itself.
        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the view gets Ret through onDeviceResult; on failure it gets -1. A caller must
     * treat -1 as the failure value.
     */
    public void bindDevice(DeviceInfo deviceInfo, String remark) {

        ApiRequest request = createRequest("Device/Bind");
        request.setCallback(new ApiRequest.ApiCallback<Integer>() {

            @Override
            public void onSuccess(ResultEntity<Integer> resultEntity) {
                view.onDeviceResult(resultEntity.Ret);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                view.onDeviceResult(-1);
            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseBindResult(content);
            }
        });

        // The phone id comes from DeviceIdHelper.getDeviceId() as a string; every other device
        // field is copied as-is from deviceInfo.
        DeviceIdHelper deviceId = new DeviceIdHelper(context);

        PostBindDeviceParams param = new PostBindDeviceParams();
        param.phoneId = deviceId.getDeviceId().toString();
        param.phoneType = 1;
        param.deviceLevel = deviceInfo.getLevel();
        param.deviceName = deviceInfo.getName();
        param.deviceType = deviceInfo.getDeviceType();
        param.identity = deviceInfo.getIdentity();
        param.macAddress = deviceInfo.getAddress();
        param.softVersion = deviceInfo.getSoftVersion();
        param.softSubVersion = deviceInfo.getSoftSubVersion();
        param.firmwareVersion = deviceInfo.getFirmwareVersion();
        // The remark is passed through unchanged from the caller.
        param.remark = remark;

        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only identity and device type from the stored entity are needed to name the device being
     * unbound. The result reaches the same onDeviceResult as bind and updateNote, so the value
     * alone does not tell the view which request produced it.
     */
    public void unbindDevice(MyDeviceEntity deviceInfo) {
        ApiRequest request = createRequest("Device/Unbind2");
        request.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> resultEntity) {
                view.onDeviceResult(resultEntity.Ret);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                view.onDeviceResult(-1);
            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseBindResult(content);
            }
        });

        PostUnbindDeviceParams param = new PostUnbindDeviceParams();
        param.identity = deviceInfo.getDevice_Identity();
        param.deviceType = deviceInfo.getDevice_Type();
        param.phoneType = 1;
        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Changes the remark for the device with the given identity; on success Ret goes to
     * onDeviceResult.
     */
    public void updateNote(String identity, String remark){

        ApiRequest request = createRequest("Device/UpdateNote");
        request.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> resultEntity) {
                view.onDeviceResult(resultEntity.Ret);
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {

            }

            @Override
            public ResultEntity parseResult(String content) {
                return parseBindResult(content);
            }
        });

        PostUpdateNoteDeviceParams param = new PostUpdateNoteDeviceParams();
        param.identity = identity;
        param.remark = remark;
        try {
            request.postJson(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The TypeToken keeps the generic type, so Gson builds MyDeviceEntity elements instead of
     * generic maps. Any exception during parsing becomes a null result.
     */
    private ResultEntity<List<MyDeviceEntity>> parseDevicesResult(String content) {
        Gson gson = GsonProvider.getGson();

        try {
            ResultEntity<List<MyDeviceEntity>> result = gson.fromJson(content,
                    new TypeToken<ResultEntity<List<MyDeviceEntity>>>() {
                    }.getType() );

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by bind, unbind and updateNote; callers read only Ret from the result, and any
     * parsing exception yields null.
     */
    private ResultEntity<Integer> parseBindResult(String content) {
        Gson gson = GsonProvider.getGson();

        try {
            ResultEntity<Integer> result = gson.fromJson(content, new TypeToken<ResultEntity<Integer>>() {
            }.getType());

            return result;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Merges each server device into the local table by current user and device type. If no row
     * exists, the device is inserted. If a row exists with a different identity, that row is
     * deleted and the new device inserted. If the identity matches, nothing is written, so other
     * changed fields stay stale. Example: stored type 3 identity "A", server sends type 3 identity
     * "B", so the type 3 row is deleted and "B" inserted. Local rows whose type is absent from the
     * list are not removed.
     */
    private void saveDevices(List<MyDeviceEntity> items) {
        if (items == null || items.size() <= 0) return;
            for (int i = 0; i < items.size(); i++) {
            //保存到数据库中
            MyDeviceEntity item = items.get(i);
            MyDeviceEntity old = MyDeviceDao.getDeviceByType(AuthSession.getUsername(), item.getDevice_Type());
            if (old == null) {
                // The username is stamped before insert so that later lookups by user and type
                // find this row.
                item.setDevice_UserName(AuthSession.getUsername());
                MyDeviceDao.insertDevice(item);
            } else {
                //如果device identity变化，则代表已经绑定另外的设备
                if (!item.getDevice_Identity().equals(old.Device_Identity)) {
                    // Deleting by type before inserting keeps the later getDeviceByType lookup
                    // from meeting the old device for this type.
                    MyDeviceDao.deleteDeviceByType(AuthSession.getUsername(), old.getDevice_Type());
                    item.setDevice_UserName(AuthSession.getUsername());
                    MyDeviceDao.insertDevice(item);
                }
            }
        }
    }




    /**
     * Posted as the JSON body of the device-list request.
     */
    class PostGetDeviceParams implements Serializable {
        public String phoneId;
        public int phoneType;
    }

    /**
     * Holds the values bindDevice copies from DeviceInfo and DeviceIdHelper; posted as the JSON
     * body of the bind request.
     */
    class PostBindDeviceParams implements Serializable {
        public String phoneId;
        public int phoneType;
        public int deviceType;
        public int softVersion;
        public int softSubVersion;
        public int firmwareVersion;
        public int deviceLevel;
        public String deviceName;
        public String macAddress;
        public String identity;
        public String remark;
    }

    /**
     * Posted as the JSON body of the unbind request, naming the device by identity and type.
     */
    class PostUnbindDeviceParams implements Serializable{
        public String identity;
        public int deviceType;
        public int phoneType;
    }

    /**
     * Posted as the JSON body of the note-update request.
     */
    class PostUpdateNoteDeviceParams implements Serializable{
        public String identity;
        public String remark;
    }


}
