/*
 * Turns course list entries into list rows: getView inflates a row layout and keeps its views in a
 * Holder set as the row's tag, and fillView writes one entry into a Holder. Entries with a
 * positive CourseId show cover, department name, teacher avatar, course name and a state label.
 * Any other entry shows only its cover image, loaded from a different host, and its other views
 * are hidden.
 */
package com.cms.peixun.modules.entertainment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CourseLivingAdapter extends BaseAdapter<CouresListModel, CourseLivingAdapter.Holder> {
    public CourseLivingAdapter(Context context) {
        super(context);
        // The HTTP base is read once here and prefixed to avatar paths; the image options give a
        // fallback picture for empty or failed loads and cache in memory and on disk.
        http_base = Constants.getHttpBase(mContext);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.home_studio)
                .showImageOnFail(R.mipmap.home_studio)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
    }

    String http_base = "";
    @Override
    protected View getView(int position) {
        View v = mInflater.inflate(R.layout.entertainment_course_livinglist_item, null);
        Holder h = new Holder();
        h.iv_cover = (ImageView) v.findViewById(R.id.iv_cover);
        h.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        h.tv_name = (TextView) v.findViewById(R.id.tv_name);
        h.tv_coursename = (TextView) v.findViewById(R.id.tv_coursename);
        h.tv_state = (TextView) v.findViewById(R.id.tv_state);
        v.setTag(h);
        return v;
    }

    @Override
    protected void fillView(Holder holder, CouresListModel entity, int position) {
        // Views are set back to VISIBLE in this branch because the else branch hides them, so a
        // Holder that once showed a non-course entry would otherwise stay collapsed.
        if (entity.CourseId > 0) {
            ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + entity.ImgUrl, holder.iv_cover, options);
            holder.tv_name.setText(entity.DeptName);
            ImageLoader.getInstance().displayImage(http_base + entity.TeacherAvatar, holder.iv_avatar, options);
            holder.tv_coursename.setText(entity.CourseName);
            // CourseType 1 while live gives "直播中" (live now), CourseType 1 not live gives "已结束"
            // (ended), and any other type gives "回放" (replay).
            holder.tv_state.setText((entity.CourseType == 1) ? entity.IsLiveing ? "直播中" : "已结束" : "回放");
            // Only the ended live case gets the subtitle colour; live and replay labels both get
            // red.
            holder.tv_state.setBackgroundColor(((entity.CourseType == 1) && (!entity.IsLiveing)) ? mContext.getColor(R.color.subtitle) : mContext.getColor(R.color.red));
            holder.iv_avatar.setVisibility(View.VISIBLE);
            holder.tv_coursename.setVisibility(View.VISIBLE);
            holder.tv_state.setVisibility(View.VISIBLE);
            holder.tv_name.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(Constants.getResHost(mContext) + entity.ImgUrl, holder.iv_cover, options);
            holder.iv_avatar.setVisibility(View.GONE);
            holder.tv_coursename.setVisibility(View.GONE);
            holder.tv_state.setVisibility(View.GONE);
            holder.tv_name.setVisibility(View.GONE);
        }
    }

    class Holder{
        ImageView iv_cover;
        ImageView iv_avatar;
        TextView tv_name;
        TextView tv_coursename;
        TextView tv_state;
    }
}
