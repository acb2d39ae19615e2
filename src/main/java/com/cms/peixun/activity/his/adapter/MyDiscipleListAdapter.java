/*
 * Binds a list of apprentice records into rows showing avatar, name and region, plus an expert
 * label with trade and field lines for teachers. getView inflates a row and caches its widgets in
 * a Holder kept as the view's tag. fillView then writes one Apprentice into that Holder and routes
 * delete-icon and avatar taps to the OnItemClickListener given at construction.
 */
package com.cms.peixun.activity.his.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.apprentice.Apprentice;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyDiscipleListAdapter  extends BaseAdapter<Apprentice, MyDiscipleListAdapter.Holder> {

    /**
     * May be null; the click handlers in fillView then do nothing.
     */
    OnItemClickListener onItemClickListener;

    public MyDiscipleListAdapter(Context context,OnItemClickListener onItemClickListener) {
        super(context);
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Inflates with a null parent, then stores the Holder as the view's tag so the widgets
        // need not be looked up again.
        View view = mInflater.inflate(R.layout.my_disciple_list_adapter_item, null);
        holder.iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
        holder.tv_ExpertType = (TextView) view.findViewById(R.id.tv_ExpertType);
        holder.tv_lingyu = (TextView) view.findViewById(R.id.tv_lingyu);
        holder.tv_field = (TextView) view.findViewById(R.id.tv_field);
        holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
        holder.tv_Hometown = (TextView) view.findViewById(R.id.tv_Hometown);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final Apprentice item, int position) {
        // The image address joins the server base, the Avatar path and the ".60.png" suffix, e.g.
        // Avatar "/u/a" gives base + "/u/a.60.png"; display options come from getAvatarOption for
        // the item's Sex.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + item.Avatar + ".60.png", holder.iv_avatar, getAvatarOption(item.Sex));
        holder.tv_username.setText(item.UserName);
        // Only IsTeacher == 1 shows the "专家" label and the "专业领域" (Trade) and "服务方向" (Field)
        // lines, with "暂无" for empty values; the else branch hides them again so a reused teacher
        // row does not keep them.
        if (item.IsTeacher == 1) {
            holder.tv_ExpertType.setVisibility(View.VISIBLE);
            holder.tv_lingyu.setVisibility(View.VISIBLE);
            holder.tv_field.setVisibility(View.VISIBLE);
            holder.tv_ExpertType.setText("专家");
            holder.tv_lingyu.setText("专业领域：" + (TextUtils.isEmpty(item.Trade) ?"暂无":item.Trade));
            holder.tv_field.setText("服务方向：" + (TextUtils.isEmpty(item.Field) ?"暂无":item.Field));
        } else {
            holder.tv_ExpertType.setVisibility(View.GONE);
            holder.tv_lingyu.setVisibility(View.GONE);
            holder.tv_field.setVisibility(View.GONE);
        }
        // Region is always shown, falling back to "暂无" when Hometown is empty.
        holder.tv_Hometown.setText("地区："+(TextUtils.isEmpty(item.Hometown) ? "暂无" : item.Hometown));
        // item is final, so each handler reports the apprentice bound to this row at fill time.
        holder.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onDeleteListener(item);
                }
            }
        });
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onUserClick(item);
                }
            }
        });
    }

    class Holder {
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_ExpertType;
        TextView tv_lingyu;
        TextView tv_Hometown;
        TextView tv_field;
        ImageView iv_del;
    }

    /**
     * onDeleteListener fires from the delete icon, onUserClick from the avatar.
     */
    public interface OnItemClickListener {
        void onDeleteListener(Apprentice item);
        void onUserClick(Apprentice item);
    }
}
