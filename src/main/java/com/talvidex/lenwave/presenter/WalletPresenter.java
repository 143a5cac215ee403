/*
 * Wraps the wallet endpoints: balance, setting and checking the pay password, withdrawal,
 * transaction records, payment charges and recharge. Each public method builds a request with the
 * base presenter's createPostRequest and attaches a core.net.ResultCallback whose getType returns
 * the full generic type of the expected result. That callback forwards success or failure
 * unchanged to the caller's ResultCallback. Read calls are sent with get(), and write calls are
 * sent as a JSON body with postJson. Withdrawal, charge and recharge calls put their fields under
 * "data" and add a "sign": the same fields are concatenated with AuthKeys.secondaryKey, the result
 * is encoded with IdentityEncoder, and it is then lowercased.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.auth.AuthKeys;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.IdentityEncoder;
import com.talvidex.lenwave.entities.PageData;
import com.talvidex.lenwave.shopping.entity.WXPayEntity;
import com.talvidex.lenwave.wallet.PayInfo;
import com.talvidex.lenwave.wallet.PayObject;
import com.talvidex.lenwave.wallet.WalletEntity;
import com.talvidex.lenwave.wallet.WalletPayResponse;
import com.talvidex.lenwave.wallet.WalletRechargeResponse;
import com.talvidex.lenwave.wallet.WalletRecord;
import com.talvidex.lenwave.wallet.WalletWithdrawalsResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WalletPresenter extends BasePresenter {
    public WalletPresenter(Context context) {
        super(context);
    }

    /**
     * Adapts the caller's callback to the request layer. The anonymous TypeToken keeps the type
     * WalletEntity, and both outcomes are passed straight through with the same status and
     * message.
     */
    public void loadWallet(final ResultCallback<WalletEntity> callback){
        ApiRequest api = createPostRequest("wallet/user");
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<WalletEntity>() {
            @Override
            public Type getType() {
                return new TypeToken<WalletEntity>(){}.getType();
            }

            @Override
            public void onSuccess(WalletEntity wallet) {
                callback.onSuccess(wallet);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        api.get();
    }

    public void setPayPassword(String password, final ResultCallback<String> callback){
        ApiRequest api = createPostRequest("wallet/password");
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<String>() {
            @Override
            public Type getType() {
                return new TypeToken<String>(){}.getType();
            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        Map<String, Object> params = new HashMap<>();
        // Only the IdentityEncoder form of the password is placed in the body; the plain text
        // never goes into params.
        params.put("password", IdentityEncoder.encode(password));

        try {
            api.postJson(params);
        } catch (UnsupportedEncodingException e) {
            // The exception is only printed; this catch does not call callback.onFailure.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setPayPassword, but against the verify endpoint; the server's String result is
     * passed to the caller unchanged.
     */
    public void verifyPayPassword(String password, final ResultCallback<String> callback) {
        ApiRequest api = createPostRequest("wallet/verifypassword");
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<String>() {
            @Override
            public Type getType() {
                return new TypeToken<String>(){}.getType();
            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        Map<String, Object> params = new HashMap<>();
        params.put("password", IdentityEncoder.encode(password));

        try {
            api.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void withdraw(long money, final ResultCallback<WalletWithdrawalsResponse> callback){
        ApiRequest api = createPostRequest("wallet/withdrawals");
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<WalletWithdrawalsResponse>() {
            @Override
            public Type getType() {
                return new TypeToken<WalletWithdrawalsResponse>(){}.getType();
            }

            @Override
            public void onSuccess(WalletWithdrawalsResponse walletWithdrawalsResponse) {
                callback.onSuccess(walletWithdrawalsResponse);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        // Each withdrawal gets a new millisecond timestamp and a random UUID nonce, and so a new
        // sign.
        long timestamp = System.currentTimeMillis();
        String nonceStr = UUID.randomUUID().toString();
        Map<String, Object> values = new HashMap<>();
        values.put("money", money);
        values.put("timestamp", timestamp);
        values.put("noncestr", nonceStr);
        // The sign input is money, nonce, timestamp and key joined with no separators. For
        // example, money 500, nonce "n1" and timestamp 1000 give "500n11000" followed by the key.
        // It is built apart from the HashMap, so map order does not matter, but this field order
        // does.
        String v2 = String.format("%d%s%d%s", money, nonceStr, timestamp, AuthKeys.secondaryKey);
        Map<String, Object> params = new HashMap<>();
        params.put("data", values);
        // The key goes into the sign input only, not into data, and the encoded sign is lowercased
        // before sending.
        params.put("sign", IdentityEncoder.encode(v2).toLowerCase());
        try {
            api.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * url is inserted as the rest of the path, so "query/0/2" gives "wallet/record/query/0/2". The
     * result is delivered to the caller as a String.
     */
    public void loadRecords(String url, final ResultCallback<String> callback){
        ApiRequest api = createPostRequest(String.format("wallet/record/%s", url));
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<String>() {
            @Override
            public Type getType() {
                return new TypeToken<String>(){}.getType();
            }

            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        api.get();
    }

    public void loadRecordPage(int page, final ResultCallback<PageData<List<WalletRecord>>> callback){
        // page is formatted with %d after a fixed 0 segment, so page 3 gives
        // "wallet/record/query/0/3". The result is parsed into a PageData of WalletRecord lists.
        ApiRequest api = createPostRequest(String.format("wallet/record/query/0/%d", page));
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<PageData<List<WalletRecord>>>() {
            @Override
            public Type getType() {
                return new TypeToken<PageData<List<WalletRecord>>>(){}.getType();
            }

            @Override
            public void onSuccess(PageData<List<WalletRecord>> walletRecordList) {
                callback.onSuccess(walletRecordList);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });
        api.get();
    }

    /*获取支付请求*/
    public void pay(PayInfo payInfo,  final ResultCallback<WalletPayResponse<PayObject>> callback){
        // Requests a payment charge. Any optional PayInfo field that is null is left out of both
        // data and the sign input, so the two always cover the same signed fields.
        ApiRequest api = createPostRequest("wallet/charges");
        api.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<WalletPayResponse<PayObject>>() {
            @Override
            public Type getType() {
                return new TypeToken<WalletPayResponse<PayObject>>(){}.getType();
            }

            @Override
            public void onSuccess(WalletPayResponse<PayObject> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, String message) {
               callback.onFailure(status, message);
            }
        });
        String v2 = "";
        Map<String, Object> values = new HashMap<>();
        values.put("money", payInfo.getMoney());
        values.put("pay_type", payInfo.getPay_type());
        values.put("timestamp", payInfo.getTimestamp());

        // The sign input order is fixed: money, noncestr, notify_url, out_trade_no, pay_type,
        // subject, timestamp, then the key, skipping each null optional. For example, money 100
        // with only out_trade_no "T1" set, pay_type 1 and timestamp 42 gives "100T1142" followed
        // by the key.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(payInfo.getMoney());
        if (payInfo.getNoncestr() != null) {
            values.put("noncestr", payInfo.getNoncestr());
            stringBuffer.append(payInfo.getNoncestr());
        }
        if (payInfo.getNotify_url() != null) {
            values.put("notify_url", payInfo.getNotify_url());
            stringBuffer.append(payInfo.getNotify_url());
        }
        if ( payInfo.getOut_trade_no() != null) {
            stringBuffer.append(payInfo.getOut_trade_no());
            values.put("out_trade_no", payInfo.getOut_trade_no());
        }

        stringBuffer.append(payInfo.getPay_type());
        if (payInfo.getSubject() != null) {
            values.put("subject", payInfo.getSubject());
            stringBuffer.append(payInfo.getSubject());
        }

        stringBuffer.append(payInfo.getTimestamp()).append(AuthKeys.secondaryKey);

        // metadata and description are sent in data but are not part of the sign input.
        if ( payInfo.getMetadata() != null) {
            values.put("metadata", payInfo.getMetadata());
        }
        if (payInfo.getDescription() != null) {
            values.put("description", payInfo.getDescription());
        }
        // v2 holds the finished sign input; its empty initial value is replaced here
        // unconditionally before use.
        v2 = stringBuffer.toString();
        Map<String, Object> params = new HashMap<>();
        params.put("data", values);
        params.put("sign", IdentityEncoder.encode(v2).toLowerCase());
        try {
            api.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the signed body shared by both recharge methods. It takes a fresh timestamp and a
     * random nonce, and the sign input is money, nonce, pay type, timestamp and key in that order.
     * For example, money 200, nonce "n", pay type 2 and timestamp 5 give "200n25" followed by the
     * key. The key stays out of data; only the encoded, lowercased sign depends on it.
     */
    private Map<String, Object> buildSignedParams(int money, int payType) {
        long timestamp = System.currentTimeMillis();
        String nonceStr = UUID.randomUUID().toString();
        Map<String, Object> values = new HashMap<>();
        values.put("money", money);
        values.put("pay_type", payType);
        values.put("timestamp", timestamp);
        values.put("noncestr", nonceStr);
        String v2 = String.format("%d%s%d%d%s", money, nonceStr, payType, timestamp, AuthKeys.secondaryKey);
        Map<String, Object> params = new HashMap<>();
        params.put("data", values);
        params.put("sign", IdentityEncoder.encode(v2).toLowerCase());

        return params;
    }

    /*微信充值*/
    public void rechargeWeChat(int money, final ResultCallback<WalletRechargeResponse<WXPayEntity>> callback) {
        // The signed body uses pay type 2, and the response is parsed as a WalletRechargeResponse
        // of WXPayEntity.
        ApiRequest request = createPostRequest("wallet/recharge");
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<WalletRechargeResponse<WXPayEntity>>() {
            @Override
            public Type getType() {
                return new TypeToken<WalletRechargeResponse<WXPayEntity>>(){}.getType();
            }

            @Override
            public void onSuccess(WalletRechargeResponse<WXPayEntity> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });

        Map<String, Object> params = buildSignedParams(money, 2);
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            // As elsewhere, an encoding failure is only printed; the callback is not called from
            // this catch.
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint and body as rechargeWeChat but with pay type 1, and the response payload is
     * parsed as a plain String.
     */
    public void rechargeAlipay(int money, final ResultCallback<WalletRechargeResponse<String>> callback) {
        ApiRequest request = createPostRequest("wallet/recharge");
        request.setResultCallback(new com.talvidex.lenwave.core.net.ResultCallback<WalletRechargeResponse<String>>() {
            @Override
            public Type getType() {
                return new TypeToken<WalletRechargeResponse<String>>(){}.getType();
            }

            @Override
            public void onSuccess(WalletRechargeResponse<String> response) {
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }
        });

        Map<String, Object> params = buildSignedParams(money, 1);
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
