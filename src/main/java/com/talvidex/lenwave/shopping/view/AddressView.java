/*
 * Callbacks for showing a single address or a list of them, a checked state, freight data, and
 * error, failure, info and notice messages.
 */
package com.talvidex.lenwave.shopping.view;

import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;

import java.util.List;

public interface AddressView {
    public void showAddress(AddressEntity address);

    public void showError(String err);

    public void showAddressList(List<AddressEntity> data);

    public void showInfo(String info);

    public void showAddressChecked(AddressEntity data, boolean v);

    public void showFreight(FreightEntity data);

    public void showFailure(String msg);

    public void showNotice(String msg);
}
