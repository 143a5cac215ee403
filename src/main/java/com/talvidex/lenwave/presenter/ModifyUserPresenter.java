/*
 * Sends edited profile fields to User/ModifyUserInfo and, on success, writes the returned user
 * into AuthSession. Which follow-up runs depends on the constructor: the Context-only constructor
 * casts the context to an Activity that is finished with RESULT_OK, while the constructor taking a
 * UserCallback hands the user to that view and leaves activity null.
 */
package com.talvidex.lenwave.presenter;

import android.app.Activity;
import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;

import com.talvidex.lenwave.views.callback.UserCallback;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ModifyUserPresenter extends BasePresenter {

    private Activity activity;
    /**
     * The context has to be an Activity or the cast throws ClassCastException; view stays null,
     * which selects the finish path on success.
     */
    public ModifyUserPresenter(Context context) {
        super(context);
        this.activity = (Activity) context;
    }

    /**
     * For a screen that stays open: the saved user goes to the view instead.
     */
    public ModifyUserPresenter(Context context, UserCallback view) {
        super(context);
        this.view = view;
    }

    private UserCallback view;

    public void modifyUser(ModifyUserPresenter.ModifyItem item) {
        ApiRequest apiRequest = createRequest("User/ModifyUserInfo");
        apiRequest.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity<UserEntity> result) {
                // The session is updated in both modes, before the view or activity is involved.
                AuthSession.updateUser(result.Data);
                // A presenter built with a UserCallback returns here; one built with only an
                // Activity falls through to setResult and finish.
                if (view != null) {
                    view.onUserUpdated(result.Data);
                    return;
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseUser(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                // Failure only toasts; neither the view is told nor the activity finished, so the
                // screen stays open.
                showToastResId(R.string.modify_user_failure);
            }
        });

        apiRequest.postParams(FieldMapper.toFieldMap(item));
    }

    /**
     * Any exception while parsing yields null instead of propagating out of parseResult.
     */
    private ResultEntity<UserEntity> parseUser(String json) {
        try {
            Type type = new TypeToken<ResultEntity<UserEntity>>() {
            }.getType();
            return GsonProvider.getGson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fields are posted under their own names through FieldMapper; all are strings, so callers
     * format numbers and dates themselves.
     */
    public static class ModifyItem implements Serializable {
        public String User_NickName;
        public String User_Name;
        public String User_Weight;
        public String User_Height;
        public String User_Sex;
        public String User_Birth;
        public String User_Address;
        public String User_Hand;
        public String User_Signature;
    }
}
