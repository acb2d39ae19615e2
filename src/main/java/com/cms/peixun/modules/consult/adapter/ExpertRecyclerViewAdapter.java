/*
 * Binds a list of KeTeacherInfoModel entries into RecyclerView rows that show an avatar, a real
 * name and an introduction, and reports row taps to a registered listener. onCreateViewHolder
 * inflates each row and makes the adapter itself that row's click listener. onBindViewHolder fills
 * the row and stores its adapter position as the view tag, and onClick reads that tag back to hand
 * the position on. The list given to the constructor is held and changed in place by addAll and
 * clear, neither of which notifies the RecyclerView.
 */
package com.cms.peixun.modules.consult.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cms.peixun.R;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExpertRecyclerViewAdapter extends RecyclerView.Adapter<ExpertRecyclerViewAdapter.MyViewHoler>
        implements View.OnClickListener {

    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;
    private Drawable defaultNull;
    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    private OnRecycleViewItemClickListener mOnItemClickListener;
    protected Context mContext;
    protected LayoutInflater mInflater;
    List<KeTeacherInfoModel> list;
    /**
     * Prefix joined to each teacher's Avatar path to build the image URL; it is read once, from
     * the context, in the constructor.
     */
    String http_base;

    public ExpertRecyclerViewAdapter(Context context, List<KeTeacherInfoModel> list) {
        this.mContext = context;
        this.list = list;
        http_base = Constants.getHttpBase(this.mContext);
    }

    /**
     * Loads the three default avatar drawables from mipmap resources using the context passed to
     * the constructor.
     */
    public void initHead() {
        defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
        defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
    }

    /**
     * Appends to the very list the adapter displays; the caller must call notifyDataSetChanged
     * afterwards for the rows to update.
     */
    public void addAll(List<KeTeacherInfoModel> list) {
        this.list.addAll(list);
    }

    public void clear() {
        this.list.clear();
    }

    @Override
    public void onBindViewHolder(MyViewHoler holer, int position) {
        try {
            // Any exception while binding, such as a null entry, is printed and the row keeps
            // whatever text it already had.
            KeTeacherInfoModel user = list.get(position);
            ImageLoader.getInstance().displayImage(http_base + user.Avatar, holer.iv_avatar);
            holer.tv_realname.setText(user.RealName);
            // A null or empty introduction shows the placeholder "暂无" instead of a blank line.
            holer.tv_desc.setText(TextUtils.isEmpty(user.Introduction) ? "暂无" : user.Introduction);
            // Set on every bind so a recycled row reports its current position, not the one it had
            // when first created; onClick relies on this Integer tag.
            holer.itemView.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the adapter as its click listener, so one onClick serves all rows.
        View v = LayoutInflater.from(mContext).inflate(R.layout.expert_rv_adapter_item, null);
        v.setOnClickListener(this);
        MyViewHoler viewHolder = new MyViewHoler(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, taps are ignored; the cast expects the Integer tag written
        // in onBindViewHolder.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Caches the three child views once per row so binding does not search the view tree again.
     */
    class MyViewHoler extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        TextView tv_realname;
        TextView tv_desc;

        public MyViewHoler(View itemView) {
            super(itemView);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_realname = (TextView) itemView.findViewById(R.id.tv_realname);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
