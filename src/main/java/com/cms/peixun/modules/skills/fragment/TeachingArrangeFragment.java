/*
 * Lists a course's teaching arrangement entries and reports taps on them by position to a listener
 * that the host sets. The course info given to newInstance is handed to the adapter when the view
 * is made. setList replaces the shown entries and shows or hides the empty label.
 */
package com.cms.peixun.modules.skills.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.modules.skills.adapter.coursedetail.TeachingArrangeListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TeachingArrangeFragment extends Fragment {
    View view;
    TeachingArrangeListAdapter adapter;
    NoScrollListView listview;
    List<LiveCatalogEntity> list = new ArrayList<>();
    TextView tv_noreuslt;
    int iUserId;
    CouresInfoModel couresInfo = null;

    public TeachingArrangeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_skill_teaching_arrange, container, false);
        initView();
        return view;
    }

    private void initView() {
        listview = view.findViewById(R.id.listview);
        adapter = new TeachingArrangeListAdapter(getActivity(), list);
        // The adapter gets the course info only here, at view creation, so the value passed to
        // newInstance is the one it sees.
        adapter.setCourseInfo(couresInfo);
        listview.setAdapter(adapter);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set a tap is ignored; otherwise only the position the list view
                // reports is passed on, not the entry itself.
                if (onCatalogItemClickListener!=null){
                    onCatalogItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    OnCatalogItemClickListener onCatalogItemClickListener;

    public void setOnCatalogItemClickListener(OnCatalogItemClickListener listener) {
        onCatalogItemClickListener = listener;
    }

    public interface OnCatalogItemClickListener {
        void onItemClickListener(int position);
    }

    /**
     * Needs the view to exist, since tv_noreuslt is used without a null check; the list field is
     * replaced either way.
     */
    public void setList(List<LiveCatalogEntity> list) {
        this.list = list;
        if (adapter != null) {
            // The adapter is cleared and notified, then filled and notified again, so each call
            // replaces the shown entries rather than appending to them.
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
        if (list == null || list.size() == 0) {
            tv_noreuslt.setVisibility(View.VISIBLE);
        } else {
            tv_noreuslt.setVisibility(View.GONE);
        }

    }

    public static TeachingArrangeFragment newInstance(int iUserId, CouresInfoModel couresInfo) {
        TeachingArrangeFragment fragment = new TeachingArrangeFragment();
        fragment.iUserId = iUserId;
        fragment.couresInfo = couresInfo;
        return fragment;
    }

}
