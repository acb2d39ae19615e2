/*
 * Shows a public class's group-board purchase records in a non-scrolling list. getInstance packs
 * the course model into the arguments as JSON. onCreate parses it back and reads the logged-in
 * user id. onCreateView inflates the layout, and initView then fills a MyBuyInfoAdapter in mode 1
 * from BuyBoardRecordList, leaving the list empty when that record list is null or has no entries.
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
 * 拼团信息
 */
public class ItemMyBoardInfoFragment extends Fragment {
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
        // Only getInstance puts this argument, and initView reads courseInfo with no null check.
        // The fragment therefore has to be created through getInstance with a non-null course
        // model.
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
        //1团购
        adapter = new MyBuyInfoAdapter(getActivity(),1);
        listview.setAdapter(adapter);
        // Records are added only when the model holds at least one entry. Otherwise the adapter
        // stays empty and the list shows no rows.
        if (courseInfo.BuyBoardRecordList != null && courseInfo.BuyBoardRecordList.size() != 0){
            // From here the field refers to the model's own list, not the ArrayList created at
            // construction.
            list = courseInfo.BuyBoardRecordList;
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public static ItemMyBoardInfoFragment getInstance(PublicClassInfoModel courseInfo) {
        ItemMyBoardInfoFragment fragment = new ItemMyBoardInfoFragment();
        Bundle bundle = new Bundle();
        // The model travels as a JSON string so it fits in a Bundle and is restored with the
        // arguments when the framework recreates the fragment.
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        fragment.setArguments(bundle);
        return fragment;
    }


}
