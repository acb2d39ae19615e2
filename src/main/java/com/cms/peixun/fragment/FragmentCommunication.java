/*
 * Fragment that only inflates the fragment_communication layout and returns it as its view;
 * newInstance creates it and stores the given user id in iUserId.
 */
package com.cms.peixun.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cms.peixun.R;

public class FragmentCommunication extends Fragment {
    View view;
    int iUserId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_communication, container, false);
        return view;
    }

    public static FragmentCommunication newInstance(int iUserId) {
        FragmentCommunication fragment = new FragmentCommunication();
        fragment.iUserId = iUserId;
        return fragment;
    }
}
