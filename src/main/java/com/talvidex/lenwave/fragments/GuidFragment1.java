/*
 * First guide page: inflates fragment_guid_1 and adds no listeners or state.
 */
package com.talvidex.lenwave.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvidex.lenwave.R;

/**
 * First guide page: only its image.
 */
public class GuidFragment1 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's return value is discarded; the view below is the one used.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the view to container; passing
        // true would attach it there a second time.
        return inflater.inflate(R.layout.fragment_guid_1, container, false);
    }
}
