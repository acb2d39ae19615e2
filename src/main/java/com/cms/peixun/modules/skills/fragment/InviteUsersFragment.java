/*
 * Shows the users invited to a course, with a no-result text when there are none. setList swaps in
 * a fresh adapter built on the given list rather than refilling the existing one.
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
import com.cms.peixun.bean.ke.SalesInviteUserModel;
import com.cms.peixun.modules.skills.adapter.coursedetail.InviteUsersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程 邀请用户界面
 *
 */
public class InviteUsersFragment extends Fragment {
    View view;
    NoScrollListView listview;
    List<SalesInviteUserModel> list = new ArrayList<SalesInviteUserModel>();
    InviteUsersAdapter adapter;
    TextView tv_noreuslt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_inviteusers, container, false);
        initView();
        return view;
    }

    private void initView() {
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new InviteUsersAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
    }

    public void setList(List<SalesInviteUserModel> list1) {
        this.list = list1;
        if (adapter != null) {
            // The old adapter is emptied, then replaced by one built on the new list and attached
            // to the list view.
            adapter.clear();
            adapter = new InviteUsersAdapter(getActivity(), list);
            listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // A null or empty list shows the no-result text; any entry hides it.
        if (list == null || list.size() == 0) {
            tv_noreuslt.setVisibility(View.VISIBLE);
        } else {
            tv_noreuslt.setVisibility(View.GONE);
        }
    }

    public static InviteUsersFragment newInstance() {
        InviteUsersFragment pageFragment = new InviteUsersFragment();
        return pageFragment;
    }
}
