/*
 * Bridge handler that lets web content open the voucher center screen.
 */
package com.talvidex.lenwave.shopping.api;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.talvidex.lenwave.shopping.activity.VoucherCenterActivity;
import com.talvidex.lenwave.shopping.jsbridge.JSBridgeBase;

import org.json.JSONObject;

public class Voucher extends JSBridgeBase {

    public Voucher(Context context, WebView webView) {
        super(context, webView);
    }

    /**
     * 开启优惠券中心页
     */
    public void JSBAPI_openVoucherCenter(JSONObject jsonObject){
        // The JSON argument is ignored and no extras are sent; the screen loads its own vouchers.
        Intent intent = new Intent(webViewContext, VoucherCenterActivity.class);
        webViewContext.startActivity(intent);
    }
}
