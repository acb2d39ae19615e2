/*
 * Shows training classes as rows with the class name, the leaders, and the counts of plans and
 * members. Two icons sit on each row. Delete appears only for a class that allows deletion and has
 * no plans. Edit opens SkillEditActivity for that class. Users without the training-class-manager
 * permission see neither icon.
 */
package com.cms.peixun.modules.skills.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ClassDepartShow;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.modules.skills.activity.SkillEditActivity;

import java.util.ArrayList;
import java.util.List;

public class SkillListAdapter extends BaseAdapter<ClassDepartShow, SkillListAdapter.Holder> {

	List<ClassDepartShow> list = new ArrayList<ClassDepartShow>();
	
	public SkillListAdapter(Context context, List<ClassDepartShow> list) {
		super(context,list);
		this.list = list;
	}

	@Override
	protected View getView(int viewType) {
		Holder holder = new Holder();
		View view = mInflater.inflate(R.layout.skill_list_item,null);
		holder.tv_skill_title = (TextView) view.findViewById(R.id.tv_skill_title);
		holder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
		holder.tv_manager_name = (TextView) view.findViewById(R.id.tv_manager_name);
		holder.tv_class_info = (TextView) view.findViewById(R.id.tv_class_info);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(Holder holder, final ClassDepartShow info, int position) {
		holder.tv_skill_title.setText(info.DepartName);
		// When there is more than one leader, a count is appended after the first name. For
		// example, LeaderUserCount 3 shows the name followed by "等3人", and 1 shows the name alone.
		holder.tv_manager_name.setText("负责人："+info.LeaderUserName+(info.LeaderUserCount>1?("等"+info.LeaderUserCount+"人"):""));
		holder.tv_class_info.setText("培训计划数："+info.TotalPlan+" | 培训班人数："+info.TotalUser);
		//可以删除&&培训计划数量为0
		if(info.CanDel&&info.TotalPlan==0){
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "点击删除", Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			holder.iv_del.setVisibility(View.GONE);
		}
		// This check comes after the delete logic, because without the permission it hides the
		// delete icon even when the class could be deleted.
		if(Power.trainingclassmanager(mContext)){
			holder.iv_edit.setVisibility(View.VISIBLE);
		}else{
			holder.iv_edit.setVisibility(View.GONE);
			holder.iv_del.setVisibility(View.GONE);
		}
		//编辑
		holder.iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SkillEditActivity.class);
				intent.putExtra("parentId", info.ParentId);//父级ID
				intent.putExtra("departid", info.DepartId);//当前编辑的培训班ID
				intent.putExtra("isEditor", true);
				mContext.startActivity(intent);  
			}
		});
	}
	
	class Holder{
		TextView tv_skill_title;
		ImageView iv_edit;
		ImageView iv_del;
		TextView tv_manager_name;
		TextView tv_class_info;
	}
}
