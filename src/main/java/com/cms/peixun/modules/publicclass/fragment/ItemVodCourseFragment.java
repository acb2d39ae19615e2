/*
 * Shows a public class's on-demand catalog as a page of an AutoHeightViewPager and opens the
 * player for a tapped entry. getInstance puts the course model and page index in the arguments and
 * sets the pager reference. onCreate parses them. onCreateView registers the view, fills
 * VodCourseAdapter from VodCatalogList and installs the click handler. A tap is let through if the
 * class is bought, if the user is the course's teacher, or if the user teaches that entry;
 * otherwise a toast asks the user to buy first.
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
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.publicclass.activity.WatchOnDemandActivity;
import com.cms.peixun.modules.publicclass.adapter.VodCourseAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;

/**
 * 课程目录
 */

public class ItemVodCourseFragment extends BasePageTitleLazyFragment {

    PublicClassInfoModel courseInfo;
    AutoHeightViewPager vp;
    int myid = 0;
    int moduleid = 0;
    VodCourseAdapter adapter;
    NoScrollListView listview;
    View view;

    /**
     * No-argument constructor for framework recreation, using the same title as getInstance.
     */
    public ItemVodCourseFragment() {
        super("ItemVodCourseFragment");
    }

    public ItemVodCourseFragment(String title) {
        super(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam( "LOGIN_USER_ID",  0);
        if (!TextUtils.isEmpty(bundle.getString("courseInfo"))) {
            courseInfo = JSON.parseObject(bundle.getString("courseInfo"), PublicClassInfoModel.class);
        }
        moduleid = bundle.getInt("moduleid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_publicclass_detail_vod_course, container, false);
        // Same pager registration as the other detail pages, keyed by this page's moduleid.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        listview =  view.findViewById(R.id.listview);
        adapter = new VodCourseAdapter(getActivity());
        listview.setAdapter(adapter);
        // courseInfo must be non-null here, and its catalog list goes into the adapter unchanged.
        adapter.addAll(courseInfo.VodCatalogList);
        adapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with myid 7, IsBuy false and course teacher 3, an entry whose teacher
                // is 7 still opens, while one whose teacher is 5 shows the toast and stops.
                // Without a stored login, myid is the default 0.
                if (!courseInfo.IsBuy && courseInfo.TeacherUserId != myid && adapter.getItem(position).TeacherUserId != myid){
                    Toast.makeText(getActivity(),"您还未购买该公开课，请先购买！",Toast.LENGTH_LONG).show();
                    return;
                }
                bindCatalogTap(adapter.getItem(position));
            }
        });
        return view;
    }

    /**
     * The extra named "courseInfo" carries the tapped catalog entry, not the course model.
     * CourseId and catalogId are sent as separate extras alongside it.
     */
    private void bindCatalogTap(PublicClassArrangeModel model) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WatchOnDemandActivity.class);
        intent.putExtra("courseInfo", JSON.toJSONString(model));
        intent.putExtra("CourseId", model.CourseId);
        intent.putExtra("catalogId", model.CatalogId);
        startActivity(intent);
    }

    public static ItemVodCourseFragment getInstance(AutoHeightViewPager vp, PublicClassInfoModel courseInfo, int moduleid) {
        ItemVodCourseFragment fragment = new ItemVodCourseFragment("ItemVodCourseFragment");
        Bundle bundle = new Bundle();
        // Serialized so onCreate can rebuild the model from the arguments after recreation.
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        bundle.putInt("moduleid", moduleid);
        fragment.vp = vp;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {

    }


}
