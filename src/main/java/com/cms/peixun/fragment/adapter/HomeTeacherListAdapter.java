/*
 * Renders teacher entries as list rows. getView inflates the row and keeps its views in a Holder
 * set as the row's tag. fillView fills them from one teacher. A row shows an avatar, the name, a
 * colored title badge that hides when there is no title, a grade, and trade and field lines that
 * read 暂无 when blank.
 */
package com.cms.peixun.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeTeacherListAdapter extends BaseAdapter<KeTeacherModel, HomeTeacherListAdapter.Holder> {


	public HomeTeacherListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		HomeTeacherListAdapter.Holder holder = new HomeTeacherListAdapter.Holder();
		View convertView = mInflater.inflate(R.layout.home_teacher_list_adapter_item, null);
		// 老师头像
		holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		// 老师姓名
		holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		// 老师身份
		holder.tv_ExpertType = (TextView) convertView.findViewById(R.id.tv_ExpertType);
		// 服务方向
		holder.tv_lingyu = (TextView) convertView.findViewById(R.id.tv_lingyu);
		// 专业领域
		holder.tv_fangxiang = (TextView) convertView.findViewById(R.id.tv_fangxiang);
		// 老师评分
		holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
        
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * The avatar URL is the site base plus avatar plus the suffix .60.png. For example, avatar
	 * /u/7 gives base + /u/7.60.png.
	 */
	@Override
	protected void fillView(HomeTeacherListAdapter.Holder holder, KeTeacherModel data, int position) {
		// 老师头像
		ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext)+data.avatar+".60.png",holder.iv_avatar);
		// 老师姓名
		holder.tv_username.setText(data.username);
		// The title text is written before the visibility check, so an empty title still goes into
		// the view even though the view is then hidden.
		holder.tv_ExpertType.setText(data.ExpertName);
		// 老师身份
		if(!TextUtils.isEmpty(data.ExpertName)){
			holder.tv_ExpertType.setVisibility(View.VISIBLE);
			// The two exact matches are tested before the contains check. Any other non-empty
			// title keeps whatever text color the view already has.
			if(data.ExpertName.equals("专家")){
				holder.tv_ExpertType.setTextColor(mContext.getResources().getColor(R.color.red));
			}else if(data.ExpertName.equals("突出贡献技师")){
				holder.tv_ExpertType.setTextColor(mContext.getResources().getColor(R.color.yellow));
			}else if(data.ExpertName.contains("技能大师")){
				holder.tv_ExpertType.setTextColor(mContext.getResources().getColor(R.color.yellow3));
			}
		}else{
			holder.tv_ExpertType.setVisibility(View.GONE);
		}
		// 老师评分
		holder.ratingBar.setRating(data.TeacherGrade);
		// 领域
		holder.tv_fangxiang.setText("专业领域："+(TextUtils.isEmpty(data.Trade)?"暂无":data.Trade));
		// 服务方向
		holder.tv_lingyu.setText("服务方向："+(TextUtils.isEmpty(data.Field)?"暂无":data.Field));
	}

	/**
	 * tv_lingyu shows Field under the 服务方向 label and tv_fangxiang shows Trade under 专业领域, matching
	 * the text fillView writes.
	 */
	class Holder{
        // 老师头像
		ImageView iv_avatar;
		// 老师姓名
		TextView tv_username;
		// 老师身份
		TextView tv_ExpertType;
		// 服务方向
		TextView tv_lingyu;
		// 专业领域
		TextView tv_fangxiang;
		// 老师评分
		RatingBar ratingBar;
	}
}
