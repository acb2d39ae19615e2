/*
 * Renders teacher entries as rows for an organization page. getView inflates the row and stores
 * its views in a Holder tagged on the row. fillView fills them from one teacher. Unlike the home
 * teacher row, it loads the avatar path with no suffix and never recolors the title. It shows the
 * introduction in place of a grade and a field line.
 */
package com.cms.peixun.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrgHomeTeacherListAdapter extends BaseAdapter<KeTeacherModel, OrgHomeTeacherListAdapter.Holder> {

    public OrgHomeTeacherListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getView(int position) {
        OrgHomeTeacherListAdapter.Holder holder = new OrgHomeTeacherListAdapter.Holder();
        View convertView = mInflater.inflate(R.layout.org_home_teacher_list_adapter_item, null);
        // 老师头像
        holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
        // 老师姓名
        holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        // 老师身份
        holder.tv_ExpertType = (TextView) convertView.findViewById(R.id.tv_ExpertType);
        // 领域
        holder.tv_lingyu = (TextView) convertView.findViewById(R.id.tv_lingyu);
        // 简介
        holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * The avatar URL is the site base plus avatar exactly as given. The trade line falls back to
     * 暂无 when Trade is empty, while Introduction is shown as is.
     */
    @Override
    protected void fillView(OrgHomeTeacherListAdapter.Holder holder, KeTeacherModel data, int position) {
        // 老师头像
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + data.avatar, holder.iv_avatar);
        // 老师姓名
        holder.tv_username.setText(data.username);
        // The title is written even when empty, and the check below then hides the view.
        holder.tv_ExpertType.setText(data.ExpertName);
        // 老师身份
        if (!TextUtils.isEmpty(data.ExpertName)) {
            holder.tv_ExpertType.setVisibility(View.VISIBLE);
        } else {
            holder.tv_ExpertType.setVisibility(View.GONE);
        }
        // 领域
        holder.tv_lingyu.setText("专业领域：" + (TextUtils.isEmpty(data.Trade) ? "暂无" : data.Trade));
        // 简介
        holder.tv_desc.setText(data.Introduction);
    }

    /**
     * Holds the five child views that are looked up once per inflated row.
     */
    class Holder {
        // 老师头像
        ImageView iv_avatar;
        // 老师姓名
        TextView tv_username;
        // 老师身份
        TextView tv_ExpertType;
        // 领域
        TextView tv_lingyu;
        // 简介
        TextView tv_desc;
    }
}
