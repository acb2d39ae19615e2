/*
 * Shows the course detail page of a paged layout: the class schedule as a list, the course text
 * and an attachment grid. getInstance puts the course and attachments as JSON, plus the page
 * index, in the arguments, and sets the pager directly. onCreate parses them and reads the user
 * id. onCreateView registers the inflated view with AutoHeightViewPager and then fills the
 * widgets. onLazyLoad does nothing, so all content is built in onCreateView.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollGridView;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.bean.attachment.AttachmentNewModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.adapter.ScheduleAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemContentFragment extends BasePageTitleLazyFragment {
    PublicClassInfoModel courseInfo;
    AutoHeightViewPager vp;
    int myid=0;
    /**
     * Page position passed to AutoHeightViewPager.register; read from the arguments in onCreate.
     */
    int moduleid=0;//模块id


    /**视图*/
    View view;
    /**课程安排视图*/
    NoScrollListView listview;
    /**课程安排*/
    List<String> list=new ArrayList<String>();
    /**课程安排适配器*/
    ScheduleAdapter scheduleAdapter;
    /**内容视图*/
    TextView tv_content;
    /**附件视图*/
    NoScrollGridView gv_atts;
    /**附件适配器*/
    AttachmentAdapter attachmentAdapter;
    /**附件集合*/
    List<AttachmentNewModel> attachmentNewModels;
    TextView tv_data;
    /**
     * Android recreates fragments through the no-argument constructor, which passes a fixed title;
     * getInstance uses the titled one.
     */
    public ItemContentFragment() {
        super("ItemContentFragment");
    }
    public ItemContentFragment( String title) {
        super(title);
    }
    @Override
    public void onCreate(  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myid= SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0).intValue();
        Bundle bundle=getArguments();
        if(!TextUtils.isEmpty(bundle.getString("courseInfo"))){
            courseInfo= JSON.parseObject(bundle.getString("courseInfo"),PublicClassInfoModel.class);
        }
        moduleid=bundle.getInt("moduleid");
        // Parsed from JSON here; Util.convertAttachmentEntityList turns the list into the
        // adapter's entity list in onCreateView.
        attachmentNewModels=JSON.parseArray(bundle.getString("attachments"),AttachmentNewModel.class);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_publicclass_detail_content, container, false);
        // Registers this page's view with the pager at position moduleid. vp is set by
        // getInstance, or taken from the container after the fragment is recreated.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        //结构初始化
        listview=view.findViewById(R.id.listview);
        // ClassSchedule must be non-null. It is split on two pipes, any single character and two
        // pipes, so "Day 1||x||Day 2" gives two rows. Arrays.asList returns a fixed-size list
        // backed by the split array.
        list= Arrays.asList(courseInfo.ClassSchedule.split("\\|\\|.\\|\\|"));
        scheduleAdapter=new ScheduleAdapter(getActivity());
        listview.setAdapter(scheduleAdapter);
        scheduleAdapter.addAll(list);
        scheduleAdapter.notifyDataSetChanged();

        tv_content=view.findViewById(R.id.tv_content);
        tv_content.setText(courseInfo.Contents);

        attachmentAdapter=new AttachmentAdapter(getActivity(), Util.convertAttachmentEntityList(attachmentNewModels));
        gv_atts=view.findViewById(R.id.gv_atts);
        gv_atts.setAdapter(attachmentAdapter);

        tv_data=view.findViewById(R.id.tv_data);
        tv_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }
    @Override
    public void onLazyLoad() {

    }

    public static ItemContentFragment getInstance(AutoHeightViewPager vp,PublicClassInfoModel courseInfo,int moduleid, List<AttachmentNewModel> attachmentEntities){
        ItemContentFragment fragmentone=new ItemContentFragment("ItemContentFragment");
        Bundle bundle=new Bundle();
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        bundle.putString("attachments", JSON.toJSONString(attachmentEntities));
        bundle.putInt("moduleid",moduleid);
        fragmentone.vp=vp;
        fragmentone.setArguments(bundle);
        return fragmentone;
    }
}
