/*
 * Generic result callback: onSuccess must be implemented, while onFailure does nothing by default.
 */
package com.talvidex.lenwave.presenter;

public abstract class ResultCallback<T> {

    protected abstract void onSuccess(T data);

    protected void onFailure(int code, String reason) {
    }

}
