/*
 * Callbacks for showing LocalEntity lists in three forms (names, codes, full list) and error, info
 * and failure messages.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.LocalEntity;

import java.util.List;

public interface LocalView {

    public void showError(String error);

    public void showLocalNames(List<LocalEntity> data);

    public void showInfo(String info);

    public void showLocalCodes(List<LocalEntity> data);

    public void showFailure(String info);

    public void showLocalList(List<LocalEntity> data);
}
