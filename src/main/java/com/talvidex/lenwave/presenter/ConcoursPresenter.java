/*
 * Wraps the version 2 concours endpoints: listing, the caller's own entries, details, payment
 * info, rankings, score upload and registration. Each method builds its request with
 * createVersionedRequest(..., 2), so URLs carry the "v2/api/" prefix and use V2 format. It then
 * installs a core ResultCallback whose getType tells ApiRequest what to deserialise, and forwards
 * success and failure unchanged to the caller's ResultCallback. The read methods issue a GET with
 * their arguments encoded in the path. The upload and registration methods POST a JSON map.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursRankResponse;
import com.talvidex.lenwave.entities.ConcoursRegResponse;
import com.talvidex.lenwave.entities.ConcoursUploadScoreResponse;
import com.talvidex.lenwave.entities.PageData;
import com.talvidex.lenwave.wallet.PayInfo;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConcoursPresenter extends BasePresenter {

    public ConcoursPresenter(Context context) {
        super(context);
    }


    /**
     * The unqualified ResultCallback is not imported, so it resolves to the type in this package,
     * separate from the core one. Path example: sportType 3 requests "concours/list/3".
     */
    public void getConcoursList(int sportType, final ResultCallback<PageData<List<ConcoursEntity>>> callback) {
        ApiRequest request = createVersionedRequest(String.format("concours/list/%d", sportType), 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<PageData<List<ConcoursEntity>>>() {
            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the full PageData<List<ConcoursEntity>>
                // type, which a plain class literal would lose to erasure.
                return new TypeToken<PageData<List<ConcoursEntity>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(PageData<List<ConcoursEntity>> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        request.get();
    }

    /**
     * The page number goes into the path. Example: page 2 requests "concours/me/2".
     */
    public void getMyConcours(int page, final ResultCallback<PageData<List<ConcoursEntity>>>callback) {
        ApiRequest request = createVersionedRequest(String.format("concours/me/%d", page), 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<PageData<List<ConcoursEntity>>>() {
            @Override
            public Type getType() {
                return new TypeToken<PageData<List<ConcoursEntity>>>() {
                }.getType();
            }

            @Override
            public void onSuccess(PageData<List<ConcoursEntity>> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        request.get();
    }

    public void getConcours(int id, final ResultCallback<ConcoursEntity> callback) {
        ApiRequest request = createVersionedRequest(String.format("concours/%d", id), 2);
        // The reply is deserialised directly into a ConcoursEntity, with no PageData wrapper.
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<ConcoursEntity>() {
            @Override
            public Type getType() {
                return new TypeToken<ConcoursEntity>() {
                }.getType();
            }

            @Override
            public void onSuccess(ConcoursEntity data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        request.get();
    }


    public void getPayInfo(int concoursId, final ResultCallback<PayInfo> callback) {
        // Payment info comes from the versioned concours API root, not from the wallet root that
        // createPostRequest uses.
        ApiRequest request = createVersionedRequest(String.format("concours/pay/%d", concoursId), 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<PayInfo>() {
            @Override
            public Type getType() {
                return new TypeToken<PayInfo>() {
                }.getType();
            }

            @Override
            public void onSuccess(PayInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        request.get();
    }


    public void getConcoursRank(int id, int ageGroup, int sex, final ResultCallback<ConcoursRankResponse> callback) {
        // The filters become path segments in the order id, ageGroup, sex. Example: 7, 2, 1
        // requests "concours/rank/score/7/2/1".
        ApiRequest request = createVersionedRequest(String.format("concours/rank/score/%d/%d/%d", id, ageGroup, sex), 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<ConcoursRankResponse>() {
            @Override
            public Type getType() {
                return new TypeToken<ConcoursRankResponse>() {
                }.getType();
            }

            @Override
            public void onSuccess(ConcoursRankResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        request.get();
    }


    public void uploadScore(int concoursId, int itemId, int count, int duration, float calorie, int extraValue, String dataUUID, final ResultCallback<ConcoursUploadScoreResponse> callback){
        ApiRequest request = createVersionedRequest("concours/score", 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<ConcoursUploadScoreResponse>() {
            @Override
            public Type getType() {
                return new TypeToken<ConcoursUploadScoreResponse>() {
                }.getType();
            }

            @Override
            public void onSuccess(ConcoursUploadScoreResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        // Values go into the map by key, so the parameter order (count, duration, calorie,
        // extraValue) does not affect the body. All keys are snake_case.
        Map<String, Object> data = new HashMap<>();
        data.put("concours_id", concoursId);
        data.put("item_id", itemId);
        data.put("count", count);
        data.put("extra_value", extraValue);
        data.put("calorie", calorie);
        data.put("duration", duration);
        // When no UUID is given, "data_uid" is left out entirely rather than sent as null.
        if (dataUUID != null) {
            data.put("data_uid", dataUUID);
        }
        try {
            request.postJson(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void registerConcours(int concoursId, String name, int sex, String birthday, String phone, int payFee, int[] items, final ResultCallback<ConcoursRegResponse> callback) {
        ApiRequest request = createVersionedRequest("concours/reg", 2);
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<ConcoursRegResponse>() {
            @Override
            public Type getType() {
                return new TypeToken<ConcoursRegResponse>() {
                }.getType();
            }

            @Override
            public void onSuccess(ConcoursRegResponse data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure(errorCode, message);
            }
        });
        Map<String, Object> data = new HashMap<>();
        data.put("concours_id", concoursId);
        data.put("name", name);
        data.put("sex", sex);
        // Null birthday or phone values are left out of the body. The other fields are always
        // sent.
        if (birthday != null) {
            data.put("birthday", birthday);
        }
        if (phone != null) {
            data.put("phone", phone);
        }
        data.put("pay_fee", payFee);
        // The int array itself is put under "items" and serialised by postJson.
        data.put("items", items);
        try {
            request.postJson(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
