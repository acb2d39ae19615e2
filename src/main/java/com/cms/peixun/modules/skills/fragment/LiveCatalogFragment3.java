/*
 * Shows live catalog entries through LiveCatalogAdapter3 and passes the position of a tapped row
 * to a host listener. On top of the teacher and purchase flags, the adapter receives a catalog id
 * and a play flag. setCourseInfo copies the flags from the course model, and initView seeds each
 * new adapter with them. setList hands over the entries together with the catalog id and the
 * auto-play flag, and setIsPlay can then override the play state and redraw. Because isAutoPlay
 * starts true, the first setList marks the adapter as playing unless setIsAutoPlay(false) came
 * first.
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
import com.cms.peixun.modules.skills.adapter.LiveCatalogAdapter3;

import java.util.ArrayList;
import java.util.List;

public class LiveCatalogFragment3 extends Fragment {

    View view;
    NoScrollListView listview;
    LiveCatalogAdapter3 adapter;
    boolean isteacher = false;
    boolean isbuy = false;
    CouresInfoModel courseInfo = null;
    int type = 0;
    List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
    TextView tv_noreuslt;
    OnCatalogItemClickListener onCatalogItemClickListener;
    /**
     * Read only by setList, which passes it to the adapter as the play state on every load.
     */
    boolean isAutoPlay = true;
    /**
     * Holds the last value given to setIsPlay. The adapter receives the value directly, and
     * nothing here reads this field back.
     */
    boolean isPlay = false;
    public void setOnCatalogItemClickListener(
            OnCatalogItemClickListener onCatalogItemClickListener) {
        this.onCatalogItemClickListener = onCatalogItemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_livecatalog, container, false);
        initView();
        return view;
    }

    private void initView(){
        listview = view.findViewById(R.id.listview);
        adapter = new LiveCatalogAdapter3(getActivity(), list);
        // This runs on each view creation, so every new adapter starts with the flags last copied
        // from the course model.
        adapter.setIsteacher(isteacher);
        adapter.setIsbuy(isbuy);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored until a listener is set. Only the zero-based row position is passed on.
                if (onCatalogItemClickListener != null) {
                    onCatalogItemClickListener.onItemClickListener(position);
                }
            }
        });
    }

    /**
     * Does not call clear before addAll. clearList is the separate call that empties the adapter.
     * The label update needs the inflated view.
     */
    public void setList(List<LiveCatalogEntity> list, int catalogId) {
        this.list = list;
        if (adapter != null) {
            adapter.addAll(list);
            adapter.setCatalogId(catalogId);
            // The play state is reset from isAutoPlay on every load. For example, after
            // setIsPlay(false), a setList with isAutoPlay still true sets the adapter back to
            // playing.
            adapter.setIsPlay(this.isAutoPlay);
            // One notification redraws the list after the entries, catalog id and play flag have
            // all changed.
            adapter.notifyDataSetChanged();
        }
        // A null list or one with size 0 shows the empty-state label, and any list with entries
        // hides it.
        if (list != null && list.size() != 0) {
            tv_noreuslt.setVisibility(View.GONE);
        } else {
            tv_noreuslt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * courseInfo must be non-null because its flags are read at once. Before onCreateView the
     * flags go only into the fields.
     */
    public void setCourseInfo(CouresInfoModel courseInfo) {
        this.courseInfo = courseInfo;
        isteacher = courseInfo.IsTeacher;
        isbuy = courseInfo.isbuy;
        if (adapter != null) {
            adapter.setIsteacher(isteacher);
        }
        if (adapter != null) {
            adapter.setIsbuy(isbuy);
        }
    }

    /**
     * Changes only what later setList calls pass on. The adapter is not touched here.
     */
    public void setIsAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * Uses the adapter without a null check, so this must follow onCreateView. The new state lasts
     * until the next setList resets it from isAutoPlay.
     */
    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
        adapter.setIsPlay(this.isPlay);
        adapter.notifyDataSetChanged();
    }
    public void clearList() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes no arguments. All state arrives later through the setters.
     */
    public static LiveCatalogFragment3 newInstance() {
        LiveCatalogFragment3 liveCatalogFragment = new LiveCatalogFragment3();
        return liveCatalogFragment;
    }

    public int getModuleId() {
        return 10;
    }

    public interface OnCatalogItemClickListener {
        void onItemClickListener(int position);
    }
}
