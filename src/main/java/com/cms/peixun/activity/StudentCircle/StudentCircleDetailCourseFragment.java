/*
 * Holds the course tab of the student-circle page. On lazy load it builds five course-list pages,
 * one for each course type 0 to 4, all sharing the teacher map. It then binds them to its own
 * inner ViewPager and TabLayout.
 */
package com.cms.peixun.activity.StudentCircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class StudentCircleDetailCourseFragment extends BasePageTitleLazyFragment {
	
	private final HashMap<String, ?> m_teacher;

	public StudentCircleDetailCourseFragment(String szTitle, HashMap<String, ?> teacher) {
        super(szTitle);
        m_teacher = teacher;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Passing false for attachToRoot leaves attaching the view to the fragment framework.
    	return inflater.inflate(R.layout.activity_student_circle_detail_course_fragment, container, false);
    }
    
    @Override
    public void onLazyLoad() {
    	ArrayList<BasePageTitleLazyFragment> fragments = new ArrayList<>();
		
		fragments.add(new StudentCircleDetailCourseListFragment("全部", 0, m_teacher));
		fragments.add(new StudentCircleDetailCourseListFragment("视频直播预告", 1, m_teacher));
		fragments.add(new StudentCircleDetailCourseListFragment("视频点播", 2, m_teacher));
		fragments.add(new StudentCircleDetailCourseListFragment("音频直播预告", 3, m_teacher));
		fragments.add(new StudentCircleDetailCourseListFragment("音频点播", 4, m_teacher));
		
		// getView() is non-null only after onCreateView has run, so this code depends on
		// onLazyLoad being called after the view exists.
		ViewPager vp_tab_body = (ViewPager) Objects.requireNonNull(getView()).findViewById(R.id.vp_student_circle_detail_course_tab_body);
		// The child fragment manager is used because these pages are nested inside this fragment
		// rather than the activity.
		vp_tab_body.setAdapter(BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getChildFragmentManager(), fragments));
		// All five course pages are kept alive so switching types does not destroy their lists.
		vp_tab_body.setOffscreenPageLimit(Objects.requireNonNull(vp_tab_body.getAdapter()).getCount());
		
		TabLayout tl_tab = (TabLayout) getView().findViewById(R.id.tl_student_circle_detail_course_tab);
		tl_tab.setupWithViewPager(vp_tab_body);
    }
}
