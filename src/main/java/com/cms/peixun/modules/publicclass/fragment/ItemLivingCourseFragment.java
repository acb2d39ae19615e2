/*
 * Lists the live sessions of a class and opens LivingActivity for a tapped session. onCreate
 * parses the course and page index from the arguments and reads the user id. onCreateView
 * registers the page with AutoHeightViewPager, marks each session's state from its start and end
 * times against the current clock, and fills LivingCourseAdapter. A tap is refused with a toast
 * unless the user has bought the course or teaches either the course or that session.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.publicclass.PublicClassArrangeModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.publicclass.adapter.LivingCourseAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemLivingCourseFragment   extends BasePageTitleLazyFragment {
    PublicClassInfoModel courseInfo;
    AutoHeightViewPager vp;
    int myid=0;//用户id
    /**
     * Page position passed to AutoHeightViewPager.register, read from the arguments in onCreate.
     */
    int moduleid=0;
    /**结构*/
    View view;
    NoScrollListView listview;
    List<PublicClassArrangeModel> list=new ArrayList<PublicClassArrangeModel>();
    LivingCourseAdapter adapter;
    public ItemLivingCourseFragment() {
        super("ItemLivingCourseFragment");
    }
    public ItemLivingCourseFragment(String title) {
        super(title);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myid= SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0).intValue();
        Bundle bundle=getArguments();
        if(!TextUtils.isEmpty(bundle.getString("courseInfo"))){
            courseInfo= JSON.parseObject(bundle.getString("courseInfo"),PublicClassInfoModel.class);
        }
        moduleid=bundle.getInt("moduleid");
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_publicclass_detail_living_course, container, false);
        // Same registration as the content page: the view is recorded at position moduleid, with
        // vp coming from getInstance or from the container.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        //结构初始化
        listview=view.findViewById(R.id.listview);
        // LiveCatalogList is used directly and must be non-null, so the state values set below
        // change the parsed course's own session objects.
        list=courseInfo.LiveCatalogList;
        for(int i=0;i<list.size();i++){
            PublicClassArrangeModel arrangeModel=list.get(i);
            // Sessions missing either time keep whatever state they were parsed with.
            if((arrangeModel.StartTime!=null)&&(arrangeModel.EndTime!=null)){
                long startTime=new Date(Util.getDataLong(arrangeModel.StartTime)).getTime();
                long endTime=new Date(Util.getDataLong(arrangeModel.EndTime)).getTime();
                long nowTime=new Date().getTime();
                // Gets 2 when the end time has passed and 1 when the start time is still ahead;
                // otherwise the session is running and its state is unchanged. With now at 10:00,
                // 09:00–09:30 gets 2, 11:00–12:00 gets 1, and 09:30–10:30 keeps its value.
                if((endTime-nowTime)<0){
                    arrangeModel.state=2;//已经直播过
                }else if((nowTime-startTime)<0){
                    arrangeModel.state=1;//未开直播
                }
            }
        }
        adapter=new LivingCourseAdapter(getActivity());
        listview.setAdapter(adapter);
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The toast and early return apply only when the course is not bought and the user
                // is neither the course teacher nor the tapped session's teacher; any one of these
                // lets the tap through.
                if((!courseInfo.IsBuy)&&(courseInfo.TeacherUserId!=myid)&&(adapter.getItem(i).TeacherUserId!=myid)){
                    Toast.makeText(getActivity(),"您还未购买该公开课，请先购买！",Toast.LENGTH_LONG).show();
                    return;
                }
                bindCatalogTap(adapter.getItem(i));
            }
        });
        return view;
    }

    /**章节目录点击*/
    private void bindCatalogTap(PublicClassArrangeModel entity) {
        Intent intent=new Intent();
        intent.setClass(getActivity(), LivingActivity.class);
        // Only CatalogId is handed over, under the catalogid extra.
        intent.putExtra("catalogid",entity.CatalogId);
        startActivity(intent);
    }

    @Override
    public void onLazyLoad() {

    }

    public static ItemLivingCourseFragment getInstance(AutoHeightViewPager vp, PublicClassInfoModel courseInfo, int moduleid){
        ItemLivingCourseFragment fragment=new ItemLivingCourseFragment("ItemLivingCourseFragment");
        Bundle bundle=new Bundle();
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        bundle.putInt("moduleid",moduleid);
        // The pager goes on the instance rather than into the Bundle; the course and page index
        // travel in the arguments.
        fragment.vp=vp;
        fragment.setArguments(bundle);
        return fragment;
    }
}
