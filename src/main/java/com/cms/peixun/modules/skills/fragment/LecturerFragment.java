/*
 * Shows a course lecturer's name, description, avatar and optional grade. Tapping the avatar opens
 * the lecturer's profile. The host fills the screen through the setters after the view is built,
 * since most of them write straight to views. The profile screen gets the id, avatar path and name
 * that those setters stored.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cms.common.widget.CircularImage2;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 课程 讲师界面
 *
 */
public class LecturerFragment extends Fragment {
    View view;
    RatingBar ratingBar;
    TextView tv_name, tv_content;
    CircularImage2 iv_avator;
    LinearLayout ll_rating;
    /**
     * Stored by setUserId and sent to the profile screen; 0 until set.
     */
    int userId = 0;
    String userName = "";
    String avatar = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skill_lecturer, container, false);
        initView();
        return view;
    }

    private void initView() {
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        // Indicator mode makes the bar display-only, so users cannot change the grade.
        ratingBar.setIsIndicator(true);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
        // The extras come from the fields the setters filled, so a tap before they run sends 0 and
        // empty strings.
        iv_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击头像   跳转到个人中心
                Intent mIntent = new Intent();
                mIntent.setClass(getActivity(), UserDetailActivity.class);
                mIntent.putExtra("userId", userId);
                mIntent.putExtra("avatar", avatar);
                mIntent.putExtra("realName", userName);
                startActivity(mIntent);
            }
        });
        ll_rating = (LinearLayout) view.findViewById(R.id.ll_rating);
    }

    /**
     * Needs onCreateView to have run, as it writes to tv_name directly.
     */
    public void setUsername(String username) {
        tv_name.setText(username);
        this.userName = username;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setAvator(String avator) {
        String root = Constants.getHttpBase(getActivity());
        // Appends ".60.png" to the given path, so an avatar "/u/5" loads root + "/u/5.60.png".
        ImageLoader.getInstance().displayImage(root + avator + ".60.png", iv_avator, BaseApplication.getInstance().options);
        // The raw path is kept, without root or suffix, for the profile screen.
        this.avatar = avator;
    }

    /**
     * The rating row stays as inflated until this runs; a grade of 4 sets the bar's rating to 4.
     */
    public void setTeachergrade(int Teachergrade) {
        ll_rating.setVisibility(View.VISIBLE);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(Teachergrade);
    }

    /**
     * 创建fragment方法
     *
     * @return the fragment
     */
    public static LecturerFragment newInstance() {
        LecturerFragment pageFragment = new LecturerFragment();
        return pageFragment;
    }
}
