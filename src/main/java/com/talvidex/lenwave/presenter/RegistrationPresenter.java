/*
 * Saves a device registration ID with the server, tagged with the fixed type "android" and with
 * the logged-in user name from AuthSession as alias.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;

import java.io.Serializable;

public class RegistrationPresenter extends BasePresenter {

    public RegistrationPresenter(Context context) {
        super(context);
    }

    public void registerDevice(String registrationId) {
        ApiRequest request = createRequest("Registration/Save");

        PostParams params = new PostParams();
        params.RegistrationID = registrationId;
        params.type = "android";
        params.alias = AuthSession.getUsername();

        // No callback is set, so this presenter does not handle the reply.
        request.setCallback(null);
        request.postParams(FieldMapper.toFieldMap(params));
    }

    class PostParams implements Serializable
    {
        public String RegistrationID;
        public String type;
        public String alias;
    }
}
