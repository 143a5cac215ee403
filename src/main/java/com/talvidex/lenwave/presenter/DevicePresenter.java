/*
 * Keeps per-user exercise targets and target configs for each device type, split between server
 * calls through ApiRequest and a local FinalDb sport database. Each network method builds a
 * request with createRequest and attaches an ApiCallback. Its parseResult turns the JSON into a
 * ResultEntity, and its onSuccess or onFailure reports to the caller's callback. loadTargets and
 * syncTargetConfigs replace the local tables with server data, which getTarget and
 * getTargetConfigs then read synchronously. Local rows are keyed by Device_Type and the current
 * AuthSession username. saveTarget writes only locally, while setTarget only sends to the server.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.access.DbFactory;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TargetEntity;
import com.talvidex.lenwave.entities.TargetIntervals;
import com.talvidex.lenwave.entities.TargetsConfigEntity;
import com.talvidex.lenwave.entities.TodayActivityInfoEntity;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.views.callback.TargetCallback;
import com.talvidex.lenwave.views.callback.TodayActivityCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DevicePresenter extends BasePresenter {
    /**
     * JSON body for Device/SetTarget; its fields carry the same five values that saveTarget writes
     * into TargetEntity.
     */
    class PostParams implements Serializable{
        public float Device_CalorieTarget;
        public int Device_CountTarget;
        public int Device_TimeTarget;
        public int Device_TargetType;
        public int Device_Type;
    }

    /**
     * JSON body for Device/GetTodayData: the day as yyyy-MM-dd, the device type and this phone's
     * id.
     */
    class PostTodayDataParams implements Serializable{
        public String date;
        public int device_Type;
        public String phoneId;
    }

    public DevicePresenter(Context context) {
        super(context);
    }

    /**
     * 设置目标，需要网络
     */
    public void setTarget(final int device_Type, final int device_TargetType, final float device_CalorieTarget, final int device_CountTarget, final int device_TimeTarget, final TargetCallback callback) {
        // Sends the five target values to the server and stores nothing locally, so a caller that
        // wants the local table to match must also call saveTarget. On success the callback gets
        // resultEntity.Ret; on a transport failure it gets onTargetError.
        ApiRequest request = createRequest("Device/SetTarget");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> resultEntity) {
                if (callback != null) {
                    callback.onTargetSet(resultEntity.Ret);
                }
            }

            @Override
            public ResultEntity<String> parseResult(String json) {
                return parseSetTargetResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (callback != null) {
                    callback.onTargetError();
                }
            }
        });
        // Values are copied one to one from the arguments into the posted body.
        PostParams params = new PostParams();
        params.Device_CalorieTarget = device_CalorieTarget;
        params.Device_CountTarget = device_CountTarget;
        params.Device_TimeTarget = device_TimeTarget;
        params.Device_TargetType = device_TargetType;
        params.Device_Type = device_Type;
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the JSON cannot be read as ResultEntity<String>,
     * because every exception from Gson is caught.
     */
    private ResultEntity<String> parseSetTargetResult(String json) {
        Gson gson = GsonProvider.getGson();
        ResultEntity<String> result = null;
        try {
            result = gson.fromJson(json, new TypeToken<ResultEntity<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Local-only upsert for the current user and device type; getTarget decides whether the row is
     * inserted or updated. Example: with nothing stored for type 3, getTarget returns a default
     * with Id 0, so a new row is saved. If a row exists, that row is rewritten in place.
     */
    public void saveTarget(int device_Type, int device_TargetType, float device_CalorieTarget, int device_CountTarget, int device_TimeTarget) {
        FinalDb db = DbFactory.createSportDb(context);
        // getTarget returns an unsaved default entity (Id 0) when no row is stored: that one is inserted.
        TargetEntity target = getTarget(device_Type);

        // Id 0 marks the unsaved default that getTarget builds, so that case must be inserted, not
        // updated.
        if (target == null || target.Id == 0) {
            TargetEntity t = new TargetEntity();
            t.User_Name = AuthSession.getUsername();
            t.Device_CalorieTarget = device_CalorieTarget;
            t.Device_CountTarget = device_CountTarget;
            t.Device_TimeTarget = device_TimeTarget;
            t.Device_TargetType = device_TargetType;
            t.Device_Type = device_Type;
            db.save(t);
        } else {
            TargetEntity t = target;
            t.User_Name = AuthSession.getUsername();
            t.Device_CalorieTarget = device_CalorieTarget;
            t.Device_CountTarget = device_CountTarget;
            t.Device_TimeTarget = device_TimeTarget;
            t.Device_TargetType = device_TargetType;
            t.Device_Type = device_Type;
            // The where clause uses the same key that getTarget queries, Device_Type plus
            // User_Name, so only this user's row for this type changes. Quotes in the username are
            // doubled before it is spliced in.
            db.update(t, "[Device_Type] = " + device_Type + " and [User_Name] = '" + escapeSqlValue(AuthSession.getUsername()) + "'");
        }
    }

    /**
     * Reads the stored target for this device type and the current user. With no row, it builds an
     * unsaved default from SportUtils.getTargetName parsed as an integer count: the time comes
     * from calcDurationSeconds, the calorie field from stepsToMeters, and the target type is 1.
     * getTargetName must return digits, or Integer.valueOf throws NumberFormatException.
     */
    public TargetEntity getTarget(int device_Type) {
        FinalDb db = DbFactory.createSportDb(context);
        String username = AuthSession.getUsername();
        List<TargetEntity> targetList = db.findAllByWhere(TargetEntity.class, "Device_Type=" + device_Type + " AND User_Name='" + escapeSqlValue(username) + "'");
        if (targetList == null || targetList.size() == 0) {
            String defaultValue = SportUtils.getTargetName(device_Type);
            TargetEntity t = new TargetEntity();
            t.Device_Type = device_Type;
            t.Device_TimeTarget = SportUtils.calcDurationSeconds(Integer.valueOf(defaultValue));
            t.Device_TargetType = 1;
            t.Device_CountTarget = Integer.valueOf(defaultValue);
            t.Device_CalorieTarget = SportUtils.stepsToMeters(Integer.valueOf(defaultValue));
            t.User_Name = AuthSession.getUsername();
            return t;
        }

        // If several rows match, only the first one returned is used.
        return targetList.get(0);
    }

    //获取目标，需要网络
    public void loadTargets(final TargetCallback callback) {
        // Posts an empty body to fetch the user's targets. When Data is non-null, the local target
        // table is replaced with the server list. The callback gets Data even when it is null.
        ApiRequest request = createRequest("Device/GetTargets");
        request.setCallback(new ApiRequest.ApiCallback<List<TargetEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<TargetEntity>> resultEntity) {
                //更新本地数据
                if (resultEntity.Data != null) {
                    FinalDb db = DbFactory.createSportDb(context);
                    try {
                        // deleteAll has no where clause, so it clears the rows of every user, not
                        // just the current one. If it fails, the error is printed and the new rows
                        // are still saved.
                        db.deleteAll(TargetEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (TargetEntity targetEntity : resultEntity.Data) {
                        // Each row is stamped with the current username so that getTarget's
                        // User_Name filter finds it later.
                        targetEntity.User_Name = AuthSession.getUsername();
                        db.save(targetEntity);
                    }
                }
                if (callback != null) {
                    callback.onTargetsLoaded(resultEntity.Data);
                }
            }

            @Override
            public ResultEntity<List<TargetEntity>> parseResult(String json) {
                return parseTargetsResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if (callback != null) {
                    callback.onTargetError();
                }
            }
        });
        try {
            // An empty string is posted as the JSON body, because this endpoint needs no
            // parameters.
            request.postJson("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //因为需要网络所以异步完成吧
    public void loadTodayData(final TodayActivityCallback callback) {
        // Asks for today's activity of the device currently held by DeviceInfoHolder; a successful
        // result goes to onTodayActivityLoaded.
        ApiRequest request = createRequest("Device/GetTodayData");
        request.setCallback(new ApiRequest.ApiCallback<TodayActivityInfoEntity>() {
            @Override
            public void onSuccess(ResultEntity<TodayActivityInfoEntity> resultEntity) {
                if (callback != null) {
                    callback.onTodayActivityLoaded(resultEntity.Data);
                }
            }

            @Override
            public ResultEntity<TodayActivityInfoEntity> parseResult(String json) {
                return parseTodayDataResult(json);
            }

            // A failed request calls nothing on the callback, so the caller gets no signal.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });


        // Formatted with the default locale and time zone, so "today" is the phone's local
        // calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        PostTodayDataParams params = new PostTodayDataParams();
        Date curDate = new Date(System.currentTimeMillis());
        params.date = formatter.format(curDate);
        // Requires DeviceInfoHolder to hold a current device; a null device throws here, before
        // anything is posted.
        params.device_Type = DeviceInfoHolder.getInstance().getCurrentDevice().getDeviceType();
        params.phoneId = new DeviceIdHelper(context).getDeviceId().toString();

        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the target configs for one device type, sent as a Device_Type form parameter. On
     * success it replaces the config and interval tables. Each config's intervals are saved tagged
     * with its TargetObject_Type, which getTargetConfigs uses to join them again. A null Data
     * returns early and leaves the local tables untouched.
     */
    public void syncTargetConfigs(final int device_Type) {
        ApiRequest request = createRequest("Device/GetTargetConfigs");
        request.addParam("Device_Type", device_Type + "");
        request.setCallback(new ApiRequest.ApiCallback<List<TargetsConfigEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<TargetsConfigEntity>> resultEntity) {
                if (resultEntity.Data == null) {
                    return;
                }
                FinalDb db = DbFactory.createSportDb(context);
                try {
                    // Both tables are emptied for all users and device types, not only for the
                    // type being synced.
                    db.deleteAll(TargetsConfigEntity.class);
                    db.deleteAll(TargetIntervals.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Each config's interval array must be non-null, or this loop throws.
                for (int i = 0; i < resultEntity.Data.size(); i++) {
                    TargetsConfigEntity t = resultEntity.Data.get(i);
                    t.User_Name = AuthSession.getUsername();
                    // Device_Type is overwritten with the requested type so that getTargetConfigs'
                    // filter matches these rows.
                    t.Device_Type = device_Type;

                    TargetIntervals[] targetIntervals = t.getTarget_Intervals();
                    for (int j = 0; j < targetIntervals.length; j++) {
                        // Intervals copy their config's TargetObject_Type; that value is the only
                        // link between the two tables.
                        targetIntervals[j].setTargetObject_Type(t.getTargetObject_Type());
                        db.save(targetIntervals[j]);
                    }
                    // The config row is saved after all of its interval rows.
                    db.save(t);
                }
            }

            @Override
            public ResultEntity<List<TargetsConfigEntity>> parseResult(String json) {
                // Unlike the other parse helpers, parseTargetConfigsResult does not catch Gson
                // exceptions, so bad JSON throws out of parseResult.
                return parseTargetConfigsResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });

        // post() sends the form parameter added above instead of a JSON body.
        request.post();
    }

    //从本地数据库获取目标配置，可以快速获取，可以作为同步的操作
    public List<TargetsConfigEntity> getTargetConfigs(int device_Type) {


        // Synchronous read of what syncTargetConfigs stored. Configs are filtered by device type
        // and user, and each one is filled with every interval row that has the same
        // TargetObject_Type. Example: a config with TargetObject_Type 2 gets all interval rows
        // stored with 2. That interval query is not filtered by device type or user.
        FinalDb db = DbFactory.createSportDb(context);

        String username = AuthSession.getUsername();
        List<TargetsConfigEntity> targetConfigs = db.findAllByWhere(TargetsConfigEntity.class, "Device_Type=" + device_Type + " AND User_Name='" + escapeSqlValue(username) + "'");

        // The loop expects findAllByWhere to return a list; a null result would throw here.
        for (TargetsConfigEntity targetsConfigEntity : targetConfigs) {
            int targetObject_type = targetsConfigEntity.getTargetObject_Type();

            List<TargetIntervals> intervals = db.findAllByWhere(TargetIntervals.class, "TargetObject_Type = " + targetObject_type);
            if (intervals != null) {
                // The list is copied into an array because the entity holds its intervals as an
                // array, the same form that syncTargetConfigs reads.
                TargetIntervals[] ts = new TargetIntervals[intervals.size()];
                for (int i = 0; i < intervals.size(); i++) {
                    ts[i] = intervals.get(i);
                }
                targetsConfigEntity.setTarget_Intervals(ts);
            }
        }

        return targetConfigs;
    }

    //转义单引号，避免拼接查询条件时被注入
    private static String escapeSqlValue(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal: a'b becomes
        // a''b. A null stays null; when concatenated, it becomes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns null when the JSON cannot be parsed as a list of targets; exceptions are swallowed.
     */
    private ResultEntity<List<TargetEntity>> parseTargetsResult(String json) {
        Gson gson = GsonProvider.getGson();
        ResultEntity<List<TargetEntity>> result = null;
        try {
            result = gson.fromJson(json, new TypeToken<ResultEntity<List<TargetEntity>>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same rule: any Gson exception gives a null result instead of propagating.
     */
    private ResultEntity<TodayActivityInfoEntity> parseTodayDataResult(String json) {
        Gson gson = GsonProvider.getGson();
        ResultEntity<TodayActivityInfoEntity> result = null;
        try {
            result = gson.fromJson(json, new TypeToken<ResultEntity<TodayActivityInfoEntity>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * No try/catch here, so a malformed response throws to whatever calls parseResult.
     */
    private ResultEntity<List<TargetsConfigEntity>> parseTargetConfigsResult(String json) {
        Gson gson = GsonProvider.getGson();
        ResultEntity<List<TargetsConfigEntity>> result = null;
        result = gson.fromJson(json, new TypeToken<ResultEntity<List<TargetsConfigEntity>>>() {
        }.getType());
        return result;
    }


    //因为需要网络所以异步完成吧
    public void loadTodayDataForDevice(final TodayActivityCallback callback, int deviceType) {
        // Same as loadTodayData, except the device type comes from the caller instead of
        // DeviceInfoHolder, so it works for a device that is not the current one.
        ApiRequest request = createRequest("Device/GetTodayData");
        request.setCallback(new ApiRequest.ApiCallback<TodayActivityInfoEntity>() {
            @Override
            public void onSuccess(ResultEntity<TodayActivityInfoEntity> resultEntity) {
                if (callback != null) {
                    callback.onTodayActivityLoaded(resultEntity.Data);
                }
            }

            @Override
            public ResultEntity<TodayActivityInfoEntity> parseResult(String json) {
                return parseTodayDataResult(json);
            }

            // As in loadTodayData, a failure calls nothing on the callback.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });


        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        PostTodayDataParams params = new PostTodayDataParams();
        Date curDate = new Date(System.currentTimeMillis());
        params.date = formatter.format(curDate);
        params.device_Type = deviceType;
        // getDeviceId must return non-null, or toString throws before the request is posted.
        params.phoneId = new DeviceIdHelper(context).getDeviceId().toString();

        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
