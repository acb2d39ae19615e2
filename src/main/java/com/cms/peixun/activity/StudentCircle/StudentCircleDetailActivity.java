/*
 * Shows one teacher's student-circle page. The teacher map passed in the intent first fills the
 * title, avatar and name. The tab pages are then built: replies and courses for everyone, plus "my
 * students" only when the logged-in user is that teacher. A server request for the teacher's
 * details finishes the page by overwriting the avatar and name and filling the description and
 * rating. The same teacher map object is handed to every tab fragment.
 */
package com.cms.peixun.activity.StudentCircle;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class StudentCircleDetailActivity extends BaseFragmentActivity {
	
	RatingBar ratingBar;
	private ImageView iv_avatar;//头像
	private TextView tv_userName;//用户名
	private TextView tv_description;//描述
	private ProgressBar pb_grade;//星级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "user" extra must be a HashMap holding teacherrealname, teacheravatar and an Integer
		// teacheruserid, because all three are read below without null checks.
		HashMap<String, ?> teacher = (HashMap<String, ?>) getIntent().getSerializableExtra("user");
		// The logged-in user id comes from shared preferences and is 0 when none is stored.
		int loginUserId = SharedPreferencesUtils.getInstance(StudentCircleDetailActivity.this).getParam("LOGIN_USER_ID", 0);

		this.setContentView(R.layout.activity_student_circle_detail);

		TitleBarView tbv_title = (TitleBarView) findViewById(R.id.tbv_student_circle_detail_title);
	
		tbv_title.setTitle(teacher.get("teacherrealname") + "的学员圈");

		iv_avatar = findViewById(R.id.iv_student_circle_detail_avatar);
		String img = "http://"+SharedPreferencesUtils.getInstance(StudentCircleDetailActivity.this).getParam("HOST", "")+":"+
				SharedPreferencesUtils.getInstance(StudentCircleDetailActivity.this).getParam("HTTP_PORT", "80")+
				teacher.get("teacheravatar");

		// This shows the avatar from the intent data right away; the details request replaces it
		// once it succeeds.
		ImageLoader.getInstance().displayImage(img,iv_avatar);

		tv_userName = (TextView) findViewById(R.id.tv_student_circle_detail_username);
		tv_userName.setText((String) teacher.get("teacherrealname"));
		tv_description = (TextView) findViewById(R.id.tv_student_circle_detail_desc);
		pb_grade = (ProgressBar) findViewById(R.id.pb_student_circle_detail_stars);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		ArrayList<BasePageTitleLazyFragment> fragments = new ArrayList<>();
		
		fragments.add(new StudentCircleDetailReplyFragment("回复意见", teacher));
		fragments.add(new StudentCircleDetailCourseFragment("课程列表", teacher));
		// The Integer is unboxed here, so ids are compared by value. Only the teacher viewing
		// their own circle gets the third tab.
		if (loginUserId == ((Integer) teacher.get("teacheruserid"))) {
			fragments.add(new StudentCircleDetailMyStudentFragment("我的学员", teacher));
		}
		
		ViewPager vp_tab_body = (ViewPager) findViewById(R.id.vp_student_circle_detail_tab_body);
		vp_tab_body.setAdapter(BasePageTitleLazyFragment.newPageTitleFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		// The offscreen limit equals the page count (two or three), so every tab page stays alive
		// while switching.
		vp_tab_body.setOffscreenPageLimit(Objects.requireNonNull(vp_tab_body.getAdapter()).getCount());
		
		TabLayout tl_tab = (TabLayout) findViewById(R.id.tl_student_circle_detail_tab);
		tl_tab.setupWithViewPager(vp_tab_body);
		//加载老师详细信息
		loadTeacherDetailInfo((Integer) teacher.get("teacheruserid"));
	}

	/**
	 * 加载老师详细信息
	 */
	private void loadTeacherDetailInfo(final int teacherUserId) {
		NetManager net=new NetManager(this);
		// GETs /api/sales/teacher/{id}/info. Failures only show a toast, so the intent data stays
		// on screen.
		net.get("loadTeacherDetailInfo", String.format("/api/sales/teacher/%d/info", teacherUserId), null, new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Toast.makeText(StudentCircleDetailActivity.this, "专家信息加载失败，请检查网络!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Response<String> response) {

				JSONObject json=JSON.parseObject(response.body());

				// A positive code means success. The response carries the user record in "data2"
				// and the teacher profile in "data"; otherwise the server's msg is shown.
				if (json.getIntValue("code") > 0) {
					//加载头像
					String img = "http://"+SharedPreferencesUtils.getInstance(StudentCircleDetailActivity.this).getParam("HOST", "")+":"+
							SharedPreferencesUtils.getInstance(StudentCircleDetailActivity.this).getParam("HTTP_PORT", "80")+
						json.getJSONObject("data2").getString("Avatar");
					ImageLoader.getInstance().displayImage(img,iv_avatar);
					//加载其它
					if(!(json.getJSONObject("data").getString("position")==null)){
						tv_userName.setText(json.getJSONObject("data2").getString("RealName") +" ● " +json.getJSONObject("data").getString("position"));
					}else{
						tv_userName.setText(json.getJSONObject("data2").getString("RealName"));
					}
					
					// The trade field serves as the description, with "暂无" shown when it is
					// missing.
					tv_description.setText(json.getJSONObject("data").getString("trade")==null?"暂无":json.getJSONObject("data").getString("trade"));
					
					// The grade uses a fixed 0–5 scale, so a teachergrade of 3 fills three fifths
					// of the bar and shows three stars.
					pb_grade.setMax(5);
					pb_grade.setProgress(json.getJSONObject("data").getIntValue( "teachergrade"));
					ratingBar.setRating(json.getJSONObject("data").getIntValue( "teachergrade"));
					// The rating bar only displays the grade.
					ratingBar.setClickable(false);
					
				} else {
					Toast.makeText(StudentCircleDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}

			}


		});
	}
	
}
