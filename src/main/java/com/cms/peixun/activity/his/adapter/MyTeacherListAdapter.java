/*
 * Binds teacher records into rows with avatar, name, optional expert label, star rating, trade and
 * introduction. getView inflates a row and keeps its widgets in a Holder set as the view's tag.
 * fillView writes one KeTeacherModel into that Holder and forwards taps on the delete icon to the
 * OnDeleteClickListener passed to the constructor.
 */
package com.cms.peixun.activity.his.adapter;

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

public class MyTeacherListAdapter extends BaseAdapter<KeTeacherModel, MyTeacherListAdapter.Holder> {

    /**
     * May be null; a delete tap is then ignored.
     */
    OnDeleteClickListener onDeleteClickListener;

    public MyTeacherListAdapter(Context context, OnDeleteClickListener onDeleteClickListener) {
        super(context);
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Inflates with a null parent and tags the view with its Holder so later binding can reuse
        // the looked-up widgets.
        View view = mInflater.inflate(R.layout.my_teacher_list_adapter_item, null);
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
        holder.tv_ExpertType = (TextView) view.findViewById(R.id.tv_ExpertType);
        holder.tv_lingyu = (TextView) view.findViewById(R.id.tv_lingyu);
        holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final KeTeacherModel item, int position) {
        // The avatar path is appended to the server base with no size suffix and no display
        // options.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + item.avatar, holder.iv_avatar);
        holder.tv_username.setText(item.username);
        holder.tv_ExpertType.setText(item.ExpertName);
        // The label shows only when ExpertName is non-empty; both branches set visibility so a
        // reused row cannot keep a stale state.
        if (!TextUtils.isEmpty(item.ExpertName)) {
            holder.tv_ExpertType.setVisibility(View.VISIBLE);
        } else {
            holder.tv_ExpertType.setVisibility(View.GONE);
        }
        holder.ratingBar.setRating(item.TeacherGrade);
        // An empty Trade shows "暂无" after the "专业领域：" prefix; Introduction is set as it stands.
        holder.tv_lingyu.setText("专业领域：" + (TextUtils.isEmpty(item.Trade)?"暂无":item.Trade));
        holder.tv_desc.setText(item.Introduction);
        // The final item lets the handler pass back the teacher bound to this row.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onClickListener(item);
                }
            }
        });
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_ExpertType;
        TextView tv_lingyu;
        TextView tv_desc;
        RatingBar ratingBar;
        ImageView iv_del;
    }

    public interface OnDeleteClickListener{
        void onClickListener(KeTeacherModel item);
    }
}
