/*
 * Changes a user's password by posting user_name and user_newPass as form fields to
 * User/ChangePassword. The response is parsed as ResultEntity<UserEntity>, and any parsed response
 * counts as success and calls onPasswordChanged on the ActionCallback. A transport failure does
 * not reach the callback; a long Toast with the password_changed_failure text is shown instead.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.entities.old.MsgRet;
import com.talvidex.lenwave.views.callback.ActionCallback;

import java.io.Serializable;

public class ForgetPasswordPresenter extends BasePresenter {

    class TempEntity implements Serializable{
        public MsgRet msgRet;
        public boolean hasMsgRet;
    }

    class PostParams implements HttpForm {
        public String User_Phone;
        public String User_NewPass;

    }

    /**
     * The body that is actually sent; FieldMapper turns its two lowercase fields into the form
     * keys.
     */
    class PostParams2 implements Serializable{
        public String user_name;
        public String user_newPass;

    }

    private ActionCallback forgetPasswordView;

    public ForgetPasswordPresenter(Context context, ActionCallback forgetPasswordView) {
        super(context);
        this.forgetPasswordView = forgetPasswordView;
    }
    public void changePassword(String user_name,String user_pass){
        ApiRequest request = createRequest("User/ChangePassword");
        request.setCallback(new ApiRequest.ApiCallback<UserEntity>() {
            @Override
            public void onSuccess(ResultEntity resultEntity) {
                // Any parsed response triggers onPasswordChanged; the result contents are not
                // inspected.
                forgetPasswordView.onPasswordChanged();
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseChangePasswordResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // The Toast uses the presenter's context, so this callback must run where a Toast
                // can be shown.
                Toast.makeText(context, R.string.password_changed_failure, Toast.LENGTH_LONG).show();
            }
        });

        PostParams2 params = new PostParams2();
        params.user_name = user_name;
        params.user_newPass = user_pass;

        // Sent as form parameters through FieldMapper, not as JSON.
        request.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Gson exceptions are not caught here.
     */
    private ResultEntity<UserEntity> parseChangePasswordResult(String json){
        return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<UserEntity>>() {
        }.getType());
    }


}
