/*
 * Receives a loaded list of advertisement entities, or an error message when loading fails.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.AdvertisementEntity;

import java.util.List;

public interface AdvertisementCallback {
    void onLoaded(List<AdvertisementEntity> list);
    void onError(String errMsg);
}
