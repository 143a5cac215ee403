/*
 * Shows a device page whose only action is an add button that opens DeviceBindActivity. Views are
 * bound first, and then the click listener is attached. The data, refresh, fling, target and
 * battery hooks from AbFragment do nothing here, and the page reports that it can't scroll
 * vertically.
 */
package com.talvidex.lenwave.fragments.sports_fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DeviceBindActivity;
import com.talvidex.lenwave.bean.TodayDataBean;

public class DeviceFragment extends AbFragment{


    private TextView addView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, null) ;
        bindViews(view);
        setupAddButton() ;
        return view ;
    }

    @Override
    public CharSequence getTitle(Resources r) {
        return r.getString(R.string.device);
    }

    private void bindViews(View view) {
        addView = (TextView) view.findViewById(R.id.tv_add);
    }
    /**
     * Needs bindViews to have run first, since addView is null until then.
     */
    private void setupAddButton(){
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bind screen over the host activity; no result is read back.
                Intent intent=new Intent(getActivity(), DeviceBindActivity.class);
                startActivity(intent);
            }
        });

    }
    @Override
    public String getName() {
        return "device";
    }

    @Override
    protected void onTodayDataLoaded(TodayDataBean data) {

    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    protected void onTargetsChanged() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void resetBattery() {

    }

}
