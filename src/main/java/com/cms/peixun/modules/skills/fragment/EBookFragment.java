/*
 * Shows a course's e-book catalog entries and forwards a tapped entry to a listener the host
 * registers. The course info given to newInstance reaches the adapter when the view is built.
 * setList refills the adapter and toggles the no-result text in the same way as
 * CoursewareFragment.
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
import com.cms.peixun.modules.skills.adapter.coursedetail.EBookListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程 电子书
 */
public class EBookFragment extends Fragment {
    View view;
    int iUserId;
    NoScrollListView listview;
    List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
    EBookListAdapter adapter;
    TextView tv_noreuslt;
    OnCatalogItemClickListener onCatalogItemClickListener;
    /**
     * Set by newInstance and given to the adapter once, in initView.
     */
    CouresInfoModel couresInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_ebook, container, false);
        initView();
        return view;
    }

    private void initView() {
        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new EBookListAdapter(getActivity(), list);
        adapter.setCourseInfo(couresInfo);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps do nothing until setOnCatalogItemClickListener is called. The entry comes
                // from the adapter, not from the list field.
                if (onCatalogItemClickListener != null)
                    onCatalogItemClickListener.onItemClickListener(adapter.getItem(i));
            }
        });
    }

    public void setOnCatalogItemClickListener(OnCatalogItemClickListener onCatalogItemClickListener) {
        this.onCatalogItemClickListener = onCatalogItemClickListener;
    }

    /**
     * 设置内容
     *
     * @param list1
     */
    public void setList(List<LiveCatalogEntity> list1) {
        // If this runs before onCreateView, the list is only stored, and initView builds the
        // adapter on it.
        this.list = list1;
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(list1);
            adapter.notifyDataSetChanged();
        }
        if (list == null || list.size() == 0) {
            tv_noreuslt.setVisibility(View.VISIBLE);
        } else {
            tv_noreuslt.setVisibility(View.GONE);
        }
    }


    /**
     * Receives the catalog entry behind a tapped row.
     */
    public interface OnCatalogItemClickListener {
        void onItemClickListener(LiveCatalogEntity node);
    }

    public static EBookFragment newInstance(int iUserId, CouresInfoModel couresInfo) {
        EBookFragment pageFragment = new EBookFragment();
        pageFragment.iUserId = iUserId;
        pageFragment.couresInfo = couresInfo;
        return pageFragment;
    }
}
