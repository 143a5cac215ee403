/*
 * Signs users in through password, phone code, scan code, QQ, WeChat, Weibo and a generic
 * third-party quick login, refreshes an existing session, and signs out. Most login methods post a
 * small parameter class through FieldMapper and share one LoginCallback, whose success path clears
 * stored messages, stores user and token in AuthSession, sets up JPush with the user name as
 * alias, saves any agency and then tells the PageActionCallback view. refreshToken repeats that
 * path in its own callback, while loginByScancode hands the parsed LoginClient to a
 * caller-supplied ResultCallback instead. logout stops push, ends a Facebook login and clears
 * AuthSession.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.facebook.login.LoginManager;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.AgencyDao;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.core.util.LoginPrefs;
import com.talvidex.lenwave.core.util.SportPrefs;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.AgencyEntity;
import com.talvidex.lenwave.entities.LoginClient;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.PageActionCallback;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Set;

public class LoginPresenter extends BasePresenter {

    /**
     * Shared result handler for setAliasAndTags; the JPush response is ignored.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {

        }
    };

    private PageActionCallback view;
    public LoginPresenter(Context context, PageActionCallback view) {
        super(context);
        this.view = view;
    }

    /**
     * The scan code travels in the PostPhone form with phone left null. On success only the
     * LoginClient reaches callback and nothing is stored in AuthSession; on failure the message is
     * toasted and callback is not told.
     */
    public void loginByScancode(String code, final ResultCallback<LoginClient> callback) {
        final ApiRequest apiRequest = createRequest("User/LoginByScancode");

        LoginPresenter.PostPhone postPhone = new LoginPresenter.PostPhone();
        postPhone.code = code;

        apiRequest.setCallback(new ApiRequest.ApiCallback<LoginClient>() {
            @Override
            public void onSuccess(ResultEntity<LoginClient> result) {
               callback.onSuccess(result.Data);
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                Type type = new TypeToken<ResultEntity<LoginClient>>() {
                }.getType();
                return GsonProvider.getGson().fromJson(responseText, type);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
               showToast(message);
            }
        });

        apiRequest.postParams(FieldMapper.toFieldMap(postPhone));
    }

    /**
     * Password and username are posted under the User_Pass and User_Name field names of
     * PostParams.
     */
    public void login(String username, String password) {
        ApiRequest apiRequest = createRequest("User/Login");

        LoginPresenter.PostParams params = new LoginPresenter.PostParams();
        params.User_Pass = password;
        params.User_Name = username;
        apiRequest.setCallback(new LoginPresenter.LoginCallback());
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Sign in user by mobile phone.
     * @param phone Phone number.
     * @param code Verification code.
     */
    public void loginByPhone(String phone,String code) {
        ApiRequest apiRequest = createRequest("User/PhoneLogin");

        LoginPresenter.PostPhone postPhone = new LoginPresenter.PostPhone();
        postPhone.phone = phone;
        postPhone.code = code;

        apiRequest.setCallback(new LoginPresenter.LoginCallback());
        apiRequest.postParams(FieldMapper.toFieldMap(postPhone));
    }

    /**
     * The logout request is queued first with no callback, and the local steps that follow do not
     * wait for its reply, so the local session ends even if the server call fails.
     */
    public void logout() {
        ApiRequest apiRequest = createRequest("User/Logout");

        LoginPresenter.PostParams params = new LoginPresenter.PostParams();
        apiRequest.setCallback(null);
        apiRequest.postParams(FieldMapper.toFieldMap(params));
        clearPush();
        logoutFacebook();
        AuthSession.logout();
    }

    /**
     * Posts only the user name. Success runs the same steps as LoginCallback without the
     * one-second pause; failure calls onLoginFailure without a toast.
     */
    public void refreshToken(String username) {
        ApiRequest apiRequest = createRequest("User/RefreshToken");

        LoginPresenter.PostParams2 params = new LoginPresenter.PostParams2();
        params.User_Name = username;

        apiRequest.setCallback(new ApiRequest.ApiCallback<LoginResult>() {
            @Override
            public void onSuccess(ResultEntity<LoginResult> result) {
                // Same order as LoginCallback: clear messages, save the session, set up push,
                // store the agency, then notify the view.
                clearMessages();

                saveLoginResult(result.Data);
                setupPush(result.Data);

                if (result.Data != null && result.Data.Agency != null) {
                    AgencyDao.replaceAgency(result.Data.Agency);
                }
                view.onLoginSuccess(result.getTotalRewards());
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                Type type = new TypeToken<ResultEntity<LoginResult>>() {
                }.getType();
                return GsonProvider.getGson().fromJson(responseText, type);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                view.onLoginFailure();
            }
        });

        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * A null result or one without User leaves AuthSession untouched, yet the caller still goes on
     * to onLoginSuccess, so such a reply reports success without signing anyone in.
     */
    private void saveLoginResult(LoginPresenter.LoginResult result) {
        if (result != null && result.User != null) {
            AuthSession.login(result.User, result.AuthToken, result.ExpireTime);
        }
    }

    /**
     * Resumes push first if it was stopped, for example by clearPush during logout, then binds the
     * user name as alias along with the tags last saved in SportPrefs.
     */
    private void setupPush(LoginPresenter.LoginResult result) {
        if (result != null && result.User != null) {
            resumePush();
            Set<String> tags = SportPrefs.getLastTags();
            JPushInterface.setAliasAndTags(context, result.User.getUser_UserName(), tags, aliasCallback);
        }
    }

    /**
     * Clears the alias before stopping push; the result of the alias change is discarded.
     */
    private void clearPush() {
        JPushInterface.setAlias(context, "", new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            }
        });
        JPushInterface.stopPush(context.getApplicationContext());
    }

    /**
     * Ends the Facebook session only when the saved username is non-empty and its stored login
     * type equals "Facebook" exactly; the comparison is case-sensitive.
     */
    private void logoutFacebook() {
        String username = LoginPrefs.getUsername();
        if (!Validator.isEmpty(username) && LoginPrefs.getLoginType(username).equals("Facebook")) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Also notifies DeviceSession of a sign-in, so this runs on every successful login or token
     * refresh.
     */
    private void clearMessages() {
        MessageCenter.clearAll();
        DeviceSession.onSignIn();
    }

    public void loginByQQ(String openid, String accessToken) {
        ApiRequest apiRequest = createRequest("User/QQLogin");

        apiRequest.setCallback(new LoginPresenter.LoginCallback());

        LoginPresenter.QQPostParams params = new LoginPresenter.QQPostParams();
        params.Access_Token = accessToken;
        params.OpenId = openid;
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    public void loginByWeChat(String code) {
        ApiRequest apiRequest = createRequest("User/WeChatLogin");

        apiRequest.setCallback(new LoginPresenter.LoginCallback());

        LoginPresenter.WeChatPostParams params = new LoginPresenter.WeChatPostParams();
        params.code =code;
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    public void loginByWeibo(String uid, String token, String phoneNum) {
        ApiRequest apiRequest = createRequest("User/WeiboLogin");

        apiRequest.setCallback(new LoginPresenter.LoginCallback());

        LoginPresenter.SinaPostParams params = new LoginPresenter.SinaPostParams();
        params.Uid = uid;
        params.Token = token;
        params.PhoneNum = phoneNum;
        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Quick login with a third-party account.
     * @param userid user id
     * @param nickname user nick name
     * @param headImg head img
     * @param email email
     * @param sex sex
     * @param from source of the login
     */
    public void quickLogin(String userid, String nickname, String headImg, String email, int sex, String from) {
        ApiRequest apiRequest = createRequest("User/QuickLogin");

        apiRequest.setCallback(new LoginPresenter.LoginCallback());
        LoginPresenter.QuickLoginPostParams params = new LoginPresenter.QuickLoginPostParams();
        params.email = email;
        params.from = from;
        params.headImg = headImg;
        params.sex = sex;
        params.userid = userid;
        params.nickname = nickname;

        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Also sent by logout with both fields left null.
     */
    class PostParams implements Serializable {
        public String User_Name;
        public String User_Pass;
    }

    class QuickLoginPostParams implements Serializable {
        public String email;
        public String from;
        public String headImg;
        public String nickname;
        public int sex;
        public String userid;
    }

    class SinaPostParams implements Serializable {
        public String PhoneNum;
        public String Token;
        public String Uid;
    }

    class WeChatPostParams implements Serializable {
        public String code;
    }

    class QQPostParams implements Serializable {
        public String Access_Token;
        public String OpenId;
    }
    class PostPhone implements Serializable {
        public String code;
        public String phone;
    }

    class PostParams2 implements Serializable {
        public String User_Name;
    }

    /**
     * Gson fills these fields from the Data object of the reply; AuthToken and ExpireTime are
     * passed unchanged to AuthSession.login.
     */
    class LoginResult implements Serializable {
        public AgencyEntity Agency;
        public String AuthToken;
        public long ExpireTime;
        public UserEntity User;
    }

    /**
     * Shared by login, loginByPhone, loginByQQ, loginByWeChat, loginByWeibo and quickLogin, so any
     * change to this success sequence affects all six.
     */
    class LoginCallback implements ApiRequest.ApiCallback<LoginPresenter.LoginResult> {

        @Override
        public void onSuccess(ResultEntity<LoginPresenter.LoginResult> result) {
            clearMessages();

            saveLoginResult(result.Data);
            setupPush(result.Data);

            // Pauses the thread running this callback for one second after push setup and before
            // the agency is stored and the view notified; an interrupt is only printed and the
            // flow continues.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            // A reply without an agency leaves whatever agency is already stored in place.
            if (result.Data != null && result.Data.Agency != null) {
                AgencyDao.replaceAgency(result.Data.Agency);
            }
            view.onLoginSuccess(result.getTotalRewards());
        }

        @Override
        public ResultEntity parseResult(String responseText) {
            Type type = new TypeToken<ResultEntity<LoginPresenter.LoginResult>>() {
            }.getType();
            return GsonProvider.getGson().fromJson(responseText, type);
        }

        /**
         * Unlike refreshToken's failure path, the server message is shown as a toast before the
         * view is told.
         */
        @Override
        public void onFailure(Throwable error, int statusCode, String message) {
            showToast(message);
            view.onLoginFailure();
        }
    }

    /**
     * 恢复极光推送
     */
    private void resumePush() {
        if (JPushInterface.isPushStopped(SportApplication.getInstance().getApplicationContext())) {
            JPushInterface.resumePush(SportApplication.getInstance().getApplicationContext());
        }
    }
}
