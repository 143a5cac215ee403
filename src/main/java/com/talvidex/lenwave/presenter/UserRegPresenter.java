/*
 * Registers a new account through "User/RegUser". register copies the name, password, invite code
 * and country code into a PostParams and sets a callback that parses the reply as a UserEntity. It
 * sends the fields as the map built by FieldMapper, through postParams rather than the postJson
 * used by most presenters here. On success the new user goes to onUserRegistered; on failure the
 * message goes to onError.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.UserInfoCallback;

public class UserRegPresenter extends BasePresenter {

    private UserInfoCallback view;

    public UserRegPresenter(Context context, UserInfoCallback view) {
        super(context);
        this.view = view;
    }

    public void register(String userName, String password, String inviteCode, String countryCode) {
        ApiRequest req = createRequest("User/RegUser");

        // The params are built first here; the request is sent only at postParams, after the
        // callback has been attached.
        PostParams params = new PostParams();
        params.User_Pass = password;
        params.User_Name = userName;
        params.Invite_Code = inviteCode;
        params.countryCode = countryCode;

        req.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity<UserEntity> entity) {
                view.onUserRegistered(entity.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                view.onError(strMsg);
            }

            @Override
            public ResultEntity parseResult(String data) {
                return UserRegPresenter.this.parseResult(data);
            }
        });

        req.postParams(FieldMapper.toFieldMap(params));
    }

    private ResultEntity<UserEntity> parseResult(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<UserEntity>>() {
        }.getType());
    }

    /**
     * Implements HttpForm rather than Serializable, and it is passed to FieldMapper.toFieldMap to
     * produce what postParams sends.
     */
    class PostParams implements HttpForm {
        public String User_Pass;
        public String User_Name;
        public String Invite_Code;
        public String countryCode;
    }

}
