/*
 * Shows a course's live catalog entries in a non-scrolling list with an empty-state label, and
 * passes the position of a tapped row to a listener supplied by the host. onCreateView inflates
 * the layout, and initView builds a LiveCatalogAdapter over the list field, so the adapter exists
 * only once the view has been created. Hosts push data and display flags through the setters. Most
 * setters forward to the adapter only when it exists. setCourseInfo, and the label update in
 * setList, reach the view directly, so onCreateView must have run first.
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
import com.cms.peixun.modules.skills.adapter.LiveCatalogAdapter;

import java.util.ArrayList;
import java.util.List;

public class LiveCatalogFragment extends Fragment {

    View view;
    NoScrollListView listview;
    LiveCatalogAdapter adapter;
    boolean isteacher = false;
    int type = 0;
    CouresInfoModel courseInfo = null;
    /**
     * Starts empty so the adapter built in initView always has a list to wrap. setList replaces
     * this reference with the caller's list.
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_skill_livecatalog, container, false);
        initView();
        return view;
    }

    private void initView(){
        listview = view.findViewById(R.id.listview);
        // getActivity() supplies the adapter's context, so this runs only while the fragment is
        // attached to an activity.
        adapter = new LiveCatalogAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is set. Only the zero-based row position is
                // passed, so the listener maps it back to an entry by indexing the list it gave to
                // setList.
                if (onCatalogItemClickListener != null) {
                    onCatalogItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    /**
     * A value set before onCreateView stays in the field only, because initView does not read it.
     * After that, the value also goes to the adapter.
     */
    public void setIsteacher(boolean isteacher) {
        this.isteacher = isteacher;
        if (adapter != null) {
            adapter.setIsteacher(isteacher);
        }
    }

    /**
     * Calls the adapter with no null check, so this must follow onCreateView.
     */
    public void setCourseInfo(CouresInfoModel CourseInfo) {
        this.courseInfo = CourseInfo;
        adapter.setCourseInfo(CourseInfo);
    }

    /**
     * Empties the adapter and refills it with the new entries. The label check reads tv_noreuslt,
     * which exists only after onCreateView.
     */
    public void setList(List<LiveCatalogEntity> list) {
        this.list = list;
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // The label follows the list passed in. A null list or one with size 0 shows the label,
        // and one with 3 entries hides it.
        if (list != null && list.size() != 0) {
            tv_noreuslt.setVisibility(View.GONE);
        } else {
            tv_noreuslt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The field keeps the value, and only an adapter that already exists receives it through
     * setCourseInftType.
     */
    public void setType(int type) {
        this.type = type;
        if (adapter != null) {
            adapter.setCourseInftType(type);
        }
    }

    /**
     * Empties the adapter only. The list field and the empty-state label keep their current state.
     */
    public void clearList() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    int iUserId;
    /**
     * The user id goes into a field rather than the arguments bundle, so it holds only for this
     * instance.
     */
    public static LiveCatalogFragment newInstance(int iUserId) {
        LiveCatalogFragment liveCatalogFragment = new LiveCatalogFragment();
        liveCatalogFragment.iUserId = iUserId;
        return liveCatalogFragment;
    }

    public int getModuleId() {
        return 10;
    }

    /**
     * Implemented by the host to receive the position of the tapped row.
     */
    public interface OnCatalogItemClickListener {
        void onItemClickListener(int position);
    }
}
