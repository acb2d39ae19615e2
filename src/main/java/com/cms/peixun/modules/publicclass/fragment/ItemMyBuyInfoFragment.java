/*
 * Shows a public class's course purchase records, using the same layout and adapter as the board
 * view but in mode 0. getInstance stores the course model as JSON in the arguments, and onCreate
 * parses it back. onCreateView inflates the layout and calls initView. Group-buy records are shown
 * when there are any; otherwise the single personal purchase record is shown as a one-row list.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassSaleRecord;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.adapter.MyBuyInfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 购课记录
 */
public class ItemMyBuyInfoFragment extends Fragment {
    PublicClassInfoModel courseInfo;
    int myid = 0;
    View view;
    NoScrollListView listview;
    MyBuyInfoAdapter adapter;
    List<PublicClassSaleRecord> list = new ArrayList<PublicClassSaleRecord>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam( "LOGIN_USER_ID",  0);
        if (!TextUtils.isEmpty(bundle.getString("courseInfo"))) {
            courseInfo = JSON.parseObject(bundle.getString("courseInfo"), PublicClassInfoModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_publicclass_detail_my_info, container, false);
        initView();
        return view;
    }


    private void initView() {
        listview =  view.findViewById(R.id.listview);
        //0购课
        adapter = new MyBuyInfoAdapter(getActivity(),0);
        listview.setAdapter(adapter);
        // Choice of source: a non-empty GroupBuyRecordList is shown in full, and a null or empty
        // one falls back to PersonalBuyRecord.
        if (courseInfo.GroupBuyRecordList != null && courseInfo.GroupBuyRecordList.size() != 0){
            list = courseInfo.GroupBuyRecordList;
        }else {
            // Clearing first keeps the fallback list at exactly one entry even when initView runs
            // again on the same instance, since this list field outlives a recreated view.
            list.clear();
            list.add(courseInfo.PersonalBuyRecord);
        }
        // initView builds a new adapter on each call, so addAll always starts from an empty
        // adapter and rows are never doubled.
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public static ItemMyBuyInfoFragment getInstance(PublicClassInfoModel courseInfo) {
        ItemMyBuyInfoFragment fragment = new ItemMyBuyInfoFragment();
        Bundle bundle = new Bundle();
        // Serialized so onCreate can rebuild the model with fastjson from the arguments.
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        fragment.setArguments(bundle);
        return fragment;
    }


}
