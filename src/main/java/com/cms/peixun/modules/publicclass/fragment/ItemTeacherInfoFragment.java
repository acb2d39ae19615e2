/*
 * Shows a teacher's avatar, name, rating and introduction as one page of an AutoHeightViewPager.
 * getInstance stores the course model, the page index (moduleid) and the teacher model in the
 * arguments, and sets the pager reference directly on the instance. onCreate parses those
 * arguments. onCreateView inflates the layout, registers the view with the pager under moduleid,
 * fills the widgets from teacher, and loads the avatar from courseInfo. onLazyLoad is empty, so
 * all content is bound when the view is created.
 */
package com.cms.peixun.modules.publicclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 讲师信息
 */
public class ItemTeacherInfoFragment extends BasePageTitleLazyFragment {

    PublicClassInfoModel courseInfo;
    AutoHeightViewPager vp;
    int myid = 0;
    int moduleid = 0;
    KeTeacherInfoModel teacher;
    RatingBar ratingBar;
    TextView tv_username;
    TextView tv_info;
    ImageView iv_avatar;

    View view;

    /**
     * The framework needs this no-argument constructor to recreate the fragment. It uses the same
     * title that getInstance passes.
     */
    public ItemTeacherInfoFragment() {
        this("ItemContentFragment");
    }

    public ItemTeacherInfoFragment(String title) {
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
        // getInt yields 0 when the key is missing, which would register the view as page 0.
        moduleid = bundle.getInt("moduleid");
        // teacher is parsed without an emptiness check, and onCreateView reads its fields. The
        // "teacher" argument must therefore hold a serialized model.
        teacher = JSON.parseObject(bundle.getString("teacher"), KeTeacherInfoModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_publicclass_detail_teacher_info, container, false);
        // vp is never put in the arguments; it is set by getInstance, or taken from the container
        // after the fragment is recreated. moduleid is the index this view is registered under.
        vp = AutoHeightViewPager.register(vp, container, view, moduleid);
        iv_avatar = view.findViewById(R.id.iv_avatar);
        tv_username =  view.findViewById(R.id.tv_username);
        ratingBar = view.findViewById(R.id.ratingBar);
        // The rating bar shows the teacher's grade directly as its rating value.
        ratingBar.setRating(teacher.TeacherGrade);
        tv_info =  view.findViewById(R.id.tv_info);
        tv_info.setText(teacher.Introduction);
        tv_username.setText(teacher.RealName);
        // The URL is the HTTP base, then the avatar path, then the ".60.png" suffix; for base B
        // and path P the image loader fetches "BP.60.png". The path comes from the course model,
        // not from teacher.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(getActivity()) + courseInfo.TeacherAvatar + ".60.png", iv_avatar);
        return view;
    }


    public static ItemTeacherInfoFragment getInstance(AutoHeightViewPager vp,PublicClassInfoModel courseInfo, int moduleid,KeTeacherInfoModel teacher) {
        ItemTeacherInfoFragment fragment = new ItemTeacherInfoFragment("ItemContentFragment");
        Bundle bundle = new Bundle();
        bundle.putString("courseInfo", JSON.toJSONString(courseInfo));
        bundle.putInt("moduleid", moduleid);
        bundle.putString("teacher", JSON.toJSONString(teacher));
        // The pager reference is kept as a plain field because it cannot go into the Bundle.
        fragment.vp = vp;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {

    }


}
