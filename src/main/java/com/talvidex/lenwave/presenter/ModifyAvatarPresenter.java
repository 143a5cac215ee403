/*
 * Uploads a new avatar bitmap to User/ModifyUserHead and passes the updated user back to a
 * UserCallback. The bitmap is encoded with ImageUtils.toJpegStream and attached as the User_Header
 * parameter, while a PostParams form carries the file name. The presenter takes ownership of the
 * bitmap: it is recycled on both success and failure, so callers must not draw or reuse it after
 * calling uploadAvatar.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.UserCallback;

import java.lang.reflect.Type;

public class ModifyAvatarPresenter extends BasePresenter {

    private UserCallback view;

    public ModifyAvatarPresenter(Context context,UserCallback view) {
        super(context);
        this.view = view;
    }

    public void uploadAvatar(final Bitmap bitmap) {

        final ModifyAvatarPresenter.PostParams params = new ModifyAvatarPresenter.PostParams();

        // The name is the current time in epoch milliseconds followed by .png, so two uploads in
        // the same millisecond get the same name.
        params.User_HeaderName = System.currentTimeMillis() + ".png";

        ApiRequest apiRequest = createRequest("User/ModifyUserHead");
        apiRequest.addParam("User_Header", ImageUtils.toJpegStream(bitmap));

        apiRequest.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity<UserEntity> result) {
                if (bitmap != null) {
                    bitmap.recycle();
                }

                UserEntity user = result.Data;
                ModifyAvatarPresenter.this.view.onUserUpdated(user);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseUser(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                // Failure only shows a toast; the view receives no callback, and the bitmap is
                // still recycled.
                showToastResId(R.string.modify_avatar_failure);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });

        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    private ResultEntity<UserEntity> parseUser(String json) {
        Type type = new TypeToken<ResultEntity<UserEntity>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    class PostParams implements HttpForm {
        public String User_HeaderName;
    }
}
