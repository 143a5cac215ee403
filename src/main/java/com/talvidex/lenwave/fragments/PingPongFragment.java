/*
 * Connects DeviceFragment to the ping-pong layout through getLayoutId.
 */
package com.talvidex.lenwave.fragments;

import com.talvidex.lenwave.R;

public class PingPongFragment extends DeviceFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pingpong;
    }

}
