/*
 * Last guide page: inflates its layout and, when the enter view is tapped, opens the login screen
 * and then finishes the hosting activity.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.LoginActivity;

public class GuidFragment3 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot false the container only supplies layout parameters, and the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_guid_3,container,false);
        View enter = view.findViewById(R.id.enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the host right after launching login takes the guide off the back
                // stack, so back from login does not return here.
                getActivity().finish();
            }
        });
        return view;
    }
}
