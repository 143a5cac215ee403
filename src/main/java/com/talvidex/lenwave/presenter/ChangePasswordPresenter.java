/*
 * Posts the old and new password, with the phone number from AuthSession, as form fields to the
 * password-change endpoint and reacts on screen. parseResult does not deserialize a ResultEntity;
 * it wraps two checks on the raw body, whether it holds a message and the parsed MsgRet, in a
 * TempEntity. On success, a body without a message closes the activity, while a message is shown
 * as a toast. A failed request shows a fixed string resource.
 */
package com.talvidex.lenwave.presenter;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.old.MsgRet;

import java.io.Serializable;

public class ChangePasswordPresenter extends BasePresenter {

    private Activity activity;

    public ChangePasswordPresenter(Context context) {
        super(context);
        // The cast requires an Activity; any other Context throws ClassCastException when the
        // presenter is built.
        this.activity = (Activity) context;
    }

    public void changePassword(String oldPassword, String newPassword) {

        PostParams param = new PostParams();
        param.User_NewPass = newPassword;
        param.User_OldPass = oldPassword;
        param.User_Phone = AuthSession.getPhone();

        // Uses createGenerationRequest and is sent with postParams as a field map, not as JSON
        // like the other presenters' requests.
        ApiRequest request = createGenerationRequest("User/ModifyPass");
        request.setCallback(new ApiRequest.ApiCallback<TempEntity>() {
            @Override
            public void onSuccess(ResultEntity<TempEntity> resultEntity) {

                // No message in the response counts as success, and finishing the activity closes
                // the password screen.
                if(!resultEntity.Data.hasMsgRet){
                    activity.finish();
                }else{
                    MsgRet msgRet = resultEntity.Data.msgRet;

                    Toast.makeText(context, msgRet.MsgContent, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s) {
                Toast.makeText(context, R.string.password_changed_failure, Toast.LENGTH_LONG).show();
            }

            @Override
            public ResultEntity parseResult(String content) {

                // The ResultEntity is built by hand, so only Data is set. msgRet is parsed even
                // when hasMsgRet is false, but it is read only when hasMsgRet is true.
                TempEntity e = new TempEntity();
                e.hasMsgRet = hasMsgType(content);

                e.msgRet = parseMsgRet(content);

                ResultEntity<TempEntity> rs = new ResultEntity<TempEntity>();
                rs.Data = e;
                return rs;
            }
        });

        request.postParams(FieldMapper.toFieldMap(param));
    }

    /**
     * Carries the two checks from parseResult to onSuccess.
     */
    class TempEntity implements Serializable {
        public boolean hasMsgRet;
        public MsgRet msgRet;
    }


    /**
     * Converted to a field map by FieldMapper.toFieldMap before posting.
     */
    class PostParams implements HttpForm {
        public String User_Phone;
        public String User_OldPass;
        public String User_NewPass;
    }
}
