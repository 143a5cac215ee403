package com.talvidex.lenwave.views.callback;

/**
 * The implementer supplies the date type and device type for a ranking request.
 */
public interface PagingCallback {
    int getDateType();
    int getDeviceType();
}
