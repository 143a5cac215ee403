/*
 * Callbacks for showing payment data and error, info and failure messages.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.WXPayEntity;

public interface WXPayView {
    public void showPayInfo(WXPayEntity info);

    public void showError(String err);

    public void showInfo(String info);

    public void showFailure(String msg);
}
