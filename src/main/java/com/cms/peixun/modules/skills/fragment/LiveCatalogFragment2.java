/*
 * Shows live catalog entries through LiveCatalogAdapter2 in a non-scrolling list with an
 * empty-state label, and passes the position of a tapped row to a host listener. Besides the
 * teacher flag it carries a purchase flag, and setCourseInfo reads both from the course model.
 * Each adapter built in onCreateView starts from the flag fields, so flag updates and list updates
 * can arrive in either order relative to view creation. setList and clearList act on the adapter,
 * and setList also toggles the label, which needs the inflated view.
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
import com.cms.peixun.modules.skills.adapter.LiveCatalogAdapter2;

import java.util.ArrayList;
import java.util.List;

public class LiveCatalogFragment2 extends Fragment {

    View view;
    NoScrollListView listview;
    LiveCatalogAdapter2 adapter;
    boolean isteacher = false;
    boolean isbuy = false;
    CouresInfoModel courseInfo = null;
    int type = 0;
    /**
     * Starts empty so the first adapter has a list to wrap. setList swaps in the caller's list.
     */
    List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
    TextView tv_noreuslt;
    OnCatalogItemClickListener onCatalogItemClickListener;
    public void setOnCatalogItemClickListener(
            OnCatalogItemClickListener onCatalogItemClickListener) {
        this.onCatalogItemClickListener = onCatalogItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_skill_livecatalog, container, false);
        initView();
        return view;
    }

    private void initView(){
        listview = view.findViewById(R.id.listview);
        adapter = new LiveCatalogAdapter2(getActivity(), list);
        // This runs on every view creation, so a view rebuilt after being destroyed gets a new
        // adapter that starts with the flags last given, not unset ones.
        adapter.setIsteacher(isteacher);
        adapter.setIsbuy(isbuy);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped while no listener is set. The listener receives only the
                // zero-based position, which indexes the list passed to setList.
                if (onCatalogItemClickListener != null) {
                    onCatalogItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    /**
     * Empties the adapter and refills it with the given entries. The label is updated even when no
     * adapter exists, so tv_noreuslt, and therefore the view, must already be there.
     */
    public void setList(List<LiveCatalogEntity> list) {
        this.list = list;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // A null list or one with size 0 shows the label, and any list with entries hides it.
        if (list != null && list.size() != 0) {
            tv_noreuslt.setVisibility(View.GONE);
        } else {
            tv_noreuslt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * courseInfo must be non-null. The flags are copied into fields and forwarded only if the
     * adapter exists. Before onCreateView they are stored, and initView passes them on.
     */
    public void setCourseInfo(CouresInfoModel courseInfo) {
        this.courseInfo = courseInfo;
        this.isteacher = courseInfo.IsTeacher;
        this.isbuy = courseInfo.isbuy;
        if (adapter != null) {
            adapter.setIsteacher(this.isteacher);
        }
        if (adapter != null) {
            adapter.setIsbuy(this.isbuy);
        }
    }


    /**
     * Empties only the adapter. The list field and the label keep their state, so the label can
     * stay hidden over an empty list.
     */
    public void clearList() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    int iUserId;
    /**
     * The user id is stored in a field rather than the arguments bundle, so it holds only for this
     * instance.
     */
    public static LiveCatalogFragment2 newInstance(int iUserId) {
        LiveCatalogFragment2 liveCatalogFragment = new LiveCatalogFragment2();
        liveCatalogFragment.iUserId = iUserId;
        return liveCatalogFragment;
    }

    public int getModuleId() {
        return 10;
    }

    /**
     * This nested type is separate from the identically shaped interface in LiveCatalogFragment,
     * so a host implements this one for this fragment.
     */
    public interface OnCatalogItemClickListener {
        void onItemClickListener(int position);
    }
}
