/*
 * Shows a lecture's introduction, its teacher's avatar, name, rating and introduction, and a
 * numbered list of the lecture's poster contents as one page of an AutoHeightViewPager.
 * getInstance serializes the lecture and teacher to JSON arguments and passes the pager as a
 * field; onCreate parses them back, and onCreateView fills every view at once, so onLazyLoad has
 * nothing to do.
 */
package com.cms.peixun.modules.course.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.base.widget.NoScrollListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.lecture.LectureInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailFragment extends BasePageTitleLazyFragment {
    TextView tv_info;
    View view;
    AutoHeightViewPager vp;
    ImageView iv_avatar;
    TextView tv_username;
    RatingBar ratingBar;
    TextView tv_content;
    NoScrollListView lv_postercontents;
    PostercontentsAdapter postercontentsAdapter;
    LectureInfoModel lectureInfo = null;
    KeTeacherInfoModel user = null;
    /**
     * Module id used to register with the pager and to remeasure this page.
     */
    int moduleid = 0;
    List<String> postercontents = new ArrayList<>();
    public DetailFragment() {
        this("detail");
    }

    public DetailFragment(String fragmentName) {
        super(fragmentName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each model is parsed only when its JSON string is non-empty; onCreateView dereferences
        // both lectureInfo and user without checks, so both must be supplied through getInstance.
        if(!TextUtils.isEmpty(args.getString("lectureInfo")))
            lectureInfo = JSON.parseObject(args.getString("lectureInfo"),LectureInfoModel.class);
        if(!TextUtils.isEmpty(args.getString("user")))
            user = JSON.parseObject(args.getString("user"),KeTeacherInfoModel.class);
        moduleid = args.getInt("moduleid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_course_detail,container,false);
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        tv_content = (TextView)view.findViewById(R.id.tv_content);
        tv_content.setText(Html.fromHtml(lectureInfo.Introduction));
        iv_avatar = (ImageView)view.findViewById(R.id.iv_avatar);
        // The avatar URL is the server base plus the stored relative path, and the image options
        // are chosen by the teacher's Sex.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + user.Avatar,
                iv_avatar, Util.getAvatarOption(user.Sex));
        tv_username = (TextView)view.findViewById(R.id.tv_username);
        tv_username.setText(user.RealName);
        ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        ratingBar.setRating(user.Grade);
        tv_info = (TextView)view.findViewById(R.id.tv_info);
        // An empty teacher introduction shows empty text instead of passing it to the HTML parser.
        tv_info.setText(TextUtils.isEmpty(user.Introduction) ? "" : Html.fromHtml(user.Introduction));
        postercontentsAdapter = new PostercontentsAdapter(getActivity());
        lv_postercontents = (NoScrollListView)view.findViewById(R.id.lv_postercontents);
        lv_postercontents.setAdapter(postercontentsAdapter);
        // The regex splits on "||", any single character, then "||"; for example,
        // "Intro||#||Practice" yields "Intro" and "Practice", shown as items 1 and 2.
        // Arrays.asList gives a fixed-size list.
        postercontents = Arrays.asList(lectureInfo.PosterContents.split("\\|\\|.\\|\\|"));
        postercontentsAdapter.addAll(postercontents);
        postercontentsAdapter.notifyDataSetChanged();
        return view;
    }
    public void resetHeight(){
        if(vp != null)
            vp.resetHeight(moduleid);
    }
    public static DetailFragment getInstance(AutoHeightViewPager vp, LectureInfoModel lectureInfo,KeTeacherInfoModel user,int moduleid){
        DetailFragment detailFragment = new DetailFragment("detail");
        Bundle bundle = new Bundle();
        bundle.putString("lectureInfo",JSON.toJSONString(lectureInfo));
        bundle.putString("user",JSON.toJSONString(user));
        bundle.putInt("moduleid",moduleid);
        // The pager is kept as a field, not in the bundle; a recreated fragment gets it from the
        // container in AutoHeightViewPager.register.
        detailFragment.vp = vp;
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    public void onLazyLoad() {

    }
    /**
     * Row adapter for poster contents: getView inflates a new row and tags it with its holder, and
     * fillView writes the text and a 1-based index.
     */
    static class PostercontentsAdapter extends BaseAdapter<String,PostercontentsAdapter.Holder>{

        public PostercontentsAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.item_postercontents,null,false);
            Holder holder = new Holder();
            holder.tv_index = (TextView)view.findViewById(R.id.tv_index);
            holder.tv_item = (TextView)view.findViewById(R.id.tv_item);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void fillView(Holder holder, String s, int position) {
            // Positions are zero-based, so the first item shows "1".
            holder.tv_index.setText(""+(position+1));
            holder.tv_item.setText(s);
        }
        class Holder{
            TextView tv_index;
            TextView tv_item;
        }
    }
}
