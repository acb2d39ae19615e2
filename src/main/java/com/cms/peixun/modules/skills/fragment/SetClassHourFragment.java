/*
 * Shows a list of catalog entries, a label for when the list is empty, and a tap target that opens
 * EssaytestActivity for the course. setList can be called before or after the view exists: it
 * stores the list, and the listener created in initListener copies it into the adapter and sets
 * the label, both when the view is made and on each later setList. setCourseId, setPlanId and
 * setCourseName only store values that onClick reads at tap time.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.modules.skills.activity.EssaytestActivity;
import com.cms.peixun.modules.skills.adapter.coursedetail.SetClassHourAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetClassHourFragment extends Fragment implements View.OnClickListener {
    View view;
    SetClassHourAdapter adapter;
    NoScrollListView listview;
    List<LiveCatalogEntity> list = new ArrayList<>();
    TextView tv_noreuslt;
    TextView tv_bindxueshiTap;
    int iUserId;
    int courseid;
    int planId;
    String courseName;

    public SetClassHourFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skill_course_setclasshour, container, false);
        initView();
        return view;
    }

    private void initView() {
        tv_bindxueshiTap = view.findViewById(R.id.tv_bindxueshiTap);
        tv_bindxueshiTap.setOnClickListener(this);
        listview = view.findViewById(R.id.listview);
        // The adapter starts from whatever the list field holds now, which may be a list handed to
        // setList before the view existed.
        adapter = new SetClassHourAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        // Has to run after the adapter and tv_noreuslt are assigned, because it runs the listener
        // at once and the listener uses both.
        initListener();
    }

    /**
     * Before the first view is made the listener is still null, so only the field changes here and
     * initListener applies it later.
     */
    public void setList(List<LiveCatalogEntity> list) {
        this.list = list;
        if (onInitViewCallListener != null)
            onInitViewCallListener.call();
    }

    public void setCourseId(int courseid) {
        this.courseid = courseid;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Null until the first initListener call; setList relies on that null to tell whether there is
     * a view to update.
     */
    OnInitViewCallListener onInitViewCallListener;

    /**
     * The first call creates the listener; every call then runs it at once, so a list set before
     * the view existed also sets the label. The listener reads the fragment's fields when it runs,
     * so after the view is re-created it updates the new adapter and label.
     */
    private void initListener() {
        if (onInitViewCallListener == null) {
            onInitViewCallListener = new OnInitViewCallListener() {
                @Override
                public void call() {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // An empty list shows the no-result label and a non-empty one hides it, so the
                    // label tracks each new list.
                    if (list == null || list.size() == 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                }
            };
        }
        onInitViewCallListener.call();

    }


    interface OnInitViewCallListener {
        void call();
    }

    public static SetClassHourFragment newInstance() {
        SetClassHourFragment fragment = new SetClassHourFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_bindxueshiTap) {
            // 0 is also the field's value when setCourseId was never called; in that case the tap
            // does nothing and no activity opens.
            if (courseid == 0) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(getActivity(), EssaytestActivity.class);
            intent.putExtra("courseId", courseid);
            intent.putExtra("type", 2);
            intent.putExtra("planId", planId);
            intent.putExtra("coursename", courseName);
            startActivity(intent);
        }
    }
}
