/*
 * Reports the device's coordinates and resolved address to the User/Location endpoint as a
 * fire-and-forget form post.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;

import java.io.Serializable;

public class LocationPresenter extends BasePresenter {

    public LocationPresenter(Context context) {
        super(context);
    }

    public void reportLocation(double longitude, double latitude,
                               String country, String province, String city, String addressLine) {
        ApiRequest apiRequest = createRequest("User/Location");
        // With no callback set, the caller never learns whether the report succeeded or failed.
        apiRequest.setCallback(null);
        LocationPresenter.PostParams params = new LocationPresenter.PostParams();
        params.addressLine = addressLine;
        params.city = city;
        params.country = country;
        params.latitude = latitude;
        params.longitude = longitude;
        params.province = province;

        apiRequest.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Each field, including the two doubles, is posted under its own name through FieldMapper.
     */
    class PostParams implements Serializable {
        public String addressLine;
        public String city;
        public String country;
        public double latitude;
        public double longitude;
        public String province;
    }

}
