/*
 * Inflates fragment_selectuser_usergroup and returns it as is; newInstance only calls the
 * constructor, so the fragment carries no arguments.
 */
package com.cms.activity.selectuser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cms.peixun.R;

public class FragmentSelectUserGroup extends Fragment {


    /**
     * Holds the inflated layout after onCreateView; null before that.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_selectuser_usergroup,container,false);

        return view;
    }

    public static FragmentSelectUserGroup newInstance() {
        FragmentSelectUserGroup fragment = new FragmentSelectUserGroup();
        return fragment;
    }
}
