/*
 * Fetches a user's profile from two endpoints, both keyed by user name. "User/Detail" returns the
 * user alone, and "User/Detail2" returns the user together with activity information. Each method
 * sends a PostParams holding User_Name as JSON and uses its own Gson helper. onSuccess ignores a
 * reply whose Data is null, and failures reach no callback. Both paths report the user through the
 * same onUserLoaded, so a view can receive it from either one.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.ActivityInfoEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.views.callback.UserActivityCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class UserDetailPresenter extends BasePresenter {

    private UserActivityCallback view;

    public UserDetailPresenter(Context context, UserActivityCallback view) {
        super(context);
        this.view = view;
    }

    public void loadUser(final String username) {
        ApiRequest req = createRequest("User/Detail");
        req.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity<UserEntity> userEntityResultEntity) {
                UserEntity user = userEntityResultEntity.Data;
                if (user != null) {
                    view.onUserLoaded(user);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                // parseUser yields a ResultEntity whose Data is a bare UserEntity, without the
                // activity part.
                return parseUser(data);
            }
        });

        PostParams params = new PostParams();
        params.User_Name = username;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only User_UserName is read from the passed user; the caller's object is not changed, and the
     * view gets the server's copy instead.
     */
    public void loadUserDetail(UserEntity user) {
        ApiRequest req = createRequest("User/Detail2");
        req.setCallback(new ApiRequest.ApiCallback<UserDetail>() {
            @Override
            public void onSuccess(ResultEntity<UserDetail> entity) {
                UserDetail userDetail = entity.Data;
                if (userDetail != null) {
                    // The user is delivered before the activity info, and either inner value is
                    // passed on even if null; only a missing Data stops both calls.
                    view.onUserLoaded(userDetail.User);
                    view.onActivityLoaded(userDetail.ActivityInfo);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {

            }

            @Override
            public ResultEntity parseResult(String data) {
                return parseUserDetail(data);
            }
        });

        PostParams params = new PostParams();
        params.User_Name = user.User_UserName;

        try {
            req.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private ResultEntity<UserEntity> parseUser(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<UserEntity>>() {
        }.getType());
    }

    private ResultEntity<UserDetail> parseUserDetail(String data) {
        return GsonProvider.getGson().fromJson(data, new TypeToken<ResultEntity<UserDetail>>() {
        }.getType());
    }

    class PostParams implements Serializable {
        public String User_Name;
    }

    /**
     * Mirrors the Data object of "User/Detail2": one user plus its activity info, which onSuccess
     * splits into two callbacks.
     */
    class UserDetail implements Serializable {
        public UserEntity User;
        public ActivityInfoEntity ActivityInfo;
    }
}
