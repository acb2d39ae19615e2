/*
 * Shows student records in a non-scrolling list, with a label that appears when there are none.
 * newInstance stores a user id on the new fragment, and setList swaps the shown records and
 * updates the label.
 */
package com.cms.peixun.modules.skills.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.bean.sales.SalesStudentModel;
import com.cms.peixun.modules.skills.adapter.coursedetail.StudentsAdapter;

import java.util.ArrayList;
import java.util.List;

public class StudentsFragment extends Fragment {
    View view;
    StudentsAdapter adapter;
    NoScrollListView listview;
    List<SalesStudentModel> list = new ArrayList<>();
    TextView tv_noreuslt;
    int iUserId;

    public StudentsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skill_students, container, false);
        initView();
        return view;
    }

    /**
     * Only here are the adapter and label looked up, so setList needs onCreateView to have run
     * first, since it uses tv_noreuslt without a null check.
     */
    private void initView() {
        listview = view.findViewById(R.id.listview);
        adapter = new StudentsAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
    }

    public void setList(List<SalesStudentModel> list) {
        // The field is replaced even without a view, so a later onCreateView builds its adapter
        // from this list.
        this.list = list;
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Empty shows the no-result label, anything else hides it.
        if (list == null || list.size() == 0) {
            tv_noreuslt.setVisibility(View.VISIBLE);
        } else {
            tv_noreuslt.setVisibility(View.GONE);
        }

    }

    public static StudentsFragment newInstance(int iUserId) {
        StudentsFragment fragment = new StudentsFragment();
        fragment.iUserId = iUserId;
        return fragment;
    }

}
