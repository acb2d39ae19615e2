/*
 * Lists students as rows showing an avatar loaded from the server, the real name, the account user
 * name under a phone-number label, and an identity badge. The badge reads verified in green or
 * unverified in red, depending on IsIdentity.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.skill.StudentInfo;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StudentListAdapter extends BaseAdapter<StudentInfo, StudentListAdapter.Holder>{

	/**
	 * No list is given here, so the rows come from whatever the base adapter holds after
	 * construction.
	 */
	public StudentListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int viewType) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.skill_student_list_item,null);
		holder.avator = (CircularImage2) view.findViewById(R.id.iv_personal_avator);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, StudentInfo studentInfo, int position) {
		// The avatar address is the server base from Constants.getHttpBase joined directly with
		// the student's Avatar path, and ImageLoader shows that image in the circular view.
		String imgPath = Constants.getHttpBase(mContext)+ studentInfo.Avatar;
		ImageLoader.getInstance().displayImage(imgPath, holder.avator);
		holder.tv_name.setText(studentInfo.RealName);
		holder.tv_time.setText("手机号："+studentInfo.UserName);

		// Both branches set the text, colour and background, so the badge always matches the
		// current student's IsIdentity.
		if(studentInfo.IsIdentity){
			holder.tv_status.setText("已认证");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.green));
			holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corners_btn_green));
		}else{
			holder.tv_status.setText("未认证");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
			holder.tv_status.setBackground(mContext.getResources().getDrawable(R.drawable.shape_corners_btn_red));
		}
	}
	
	class Holder{
		CircularImage2 avator;
		TextView tv_name;
		TextView tv_time;
		TextView tv_status;
	}
}
