/*
 * Uploads a personalized photo file to User/ModifyPersonalizedPhoto and reports the updated user
 * or a failure to a UserRefreshCallback. The file is attached as the PERSONALIZEDPHOTO parameter
 * and the request is posted with an empty PostParams form, so the file is the only data this
 * presenter adds.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.UserRefreshCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.reflect.Type;

public class ModifyPersonalizedPhotoPresenter extends BasePresenter {

    public ModifyPersonalizedPhotoPresenter(Context context,UserRefreshCallback view) {
        super(context);
        this.view = view;
    }

    private UserRefreshCallback view;

    /**
     * The declared FileNotFoundException propagates to the caller, which has to handle it in
     * addition to the view's success and failure callbacks.
     */
    public void uploadPhoto(File file) throws FileNotFoundException {

        final ModifyPersonalizedPhotoPresenter.PostParams params = new ModifyPersonalizedPhotoPresenter.PostParams();
        ApiRequest apiRequest = createRequest("User/ModifyPersonalizedPhoto");

        apiRequest.addParam("PERSONALIZEDPHOTO",file);

        apiRequest.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity<UserEntity> result) {
                view.onUserUpdated(result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseUser(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                // A failure both toasts a fixed message and calls onUpdateFailed, so the view
                // learns of it as well as the user.
                showToastResId(R.string.modify_failure);
                view.onUpdateFailed();
            }
        });

        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    private ResultEntity<UserEntity> parseUser(String json) {
        Type type = new TypeToken<ResultEntity<UserEntity>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    class PostParams implements Serializable {

    }
}
