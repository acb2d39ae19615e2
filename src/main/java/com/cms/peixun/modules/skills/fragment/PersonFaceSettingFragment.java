/*
 * Shows LiveCatalogEntity rows through PersonFaceSettingAdapter with an empty-state label, and
 * handles no taps. Every refresh goes through one callback stored in a field. The callback copies
 * the current list field into the adapter and sets the label from that list. Both setList and view
 * creation trigger the callback.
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
import com.cms.peixun.bean.ke.LiveCatalogEntity;
import com.cms.peixun.modules.skills.adapter.coursedetail.PersonFaceSettingAdapter;

import java.util.ArrayList;
import java.util.List;

public class PersonFaceSettingFragment extends Fragment {

    View view;
    NoScrollListView listview;
    PersonFaceSettingAdapter adapter;
    /**
     * Starts empty, so the refresh run during the first onCreateView has a list to add, and the
     * label shows when nothing has been set yet.
     */
    List<LiveCatalogEntity> list = new ArrayList<LiveCatalogEntity>();
    TextView tv_noreuslt;
    int iUserId;
    /**
     * Null until the first onCreateView. Because setList checks it, a call made before any view
     * exists only stores the list.
     */
    OnInitViewCallListener onInitViewCallListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_person_face_setting, container, false);
        initView();
        return view;
    }

    private void initView(){
        listview = view.findViewById(R.id.listview);
        adapter = new PersonFaceSettingAdapter(getActivity(), list);
        listview.setAdapter(adapter);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        initListener();
    }

    public void setList(List<LiveCatalogEntity> list) {
        // The callback reads this field when it runs, so the reference stored here is what the
        // next refresh shows.
        this.list = list;
        if (onInitViewCallListener != null) {
            onInitViewCallListener.call();
        }
    }

    /**
     * The first creation builds the listener. Every onCreateView then calls it at once, so the new
     * adapter and tv_noreuslt show the list set so far, even one set before the view existed.
     */
    private void initListener() {
        if (onInitViewCallListener == null) {

            onInitViewCallListener = new OnInitViewCallListener() {
                @Override
                public void call() {
                    if (adapter != null) {
                        // Each refresh empties the adapter and refills it from the list field as
                        // it is at that moment.
                        adapter.clear();
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // The label follows the list rather than the adapter. A null list or one with
                    // size 0 shows it, and a single entry is enough to hide it.
                    if (list != null && list.size() != 0) {
                        tv_noreuslt.setVisibility(View.GONE);
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                }
            };
        }
        onInitViewCallListener.call();

    }



    /**
     * Takes no arguments. The data arrives later through setList.
     */
    public static PersonFaceSettingFragment newInstance() {
        PersonFaceSettingFragment fragment = new PersonFaceSettingFragment();
        return fragment;
    }

    /**
     * A package-private hook used only inside this fragment to trigger a refresh.
     */
    interface OnInitViewCallListener {
        void call();
    }

}
