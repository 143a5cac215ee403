/*
 * Delivers the loaded list of share templates, or an error message instead.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.ShareTemplateEntity;

import java.util.List;

public interface ShareTemplateCallback {
    void onTemplatesLoaded(List<ShareTemplateEntity> templates);
    void onError(String errMsg);
}
