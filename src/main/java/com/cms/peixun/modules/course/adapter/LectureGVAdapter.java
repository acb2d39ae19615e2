/*
 * Binds lecture summaries into grid cells. getView inflates a cell and keeps its child views in a
 * Holder stored as the view's tag, and fillView writes one LectureListModel into that holder. Each
 * cell shows a cover image, the subject, a state label whose text and color both come from
 * LectureType, and a view count.
 */
package com.cms.peixun.modules.course.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播adapter
 */
public class LectureGVAdapter extends BaseAdapter<LectureListModel, LectureGVAdapter.Holder> {
    List<LectureListModel> list = new ArrayList<LectureListModel>();
    String http_base;
    private DisplayImageOptions options;

    public LectureGVAdapter(Context context, List<LectureListModel> list) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(mContext);
        // Covers are cached neither in memory nor on disk, so each bind loads the image again; an
        // empty URI or a failed load shows the bundled webinar image.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.cynelin_webinar)
                .showImageOnFail(R.mipmap.cynelin_webinar) // 加载失败图片
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = null;
        // A new cell is inflated on every call, without a parent view.
        view = mInflater.inflate(R.layout.lecture_gv_adapter_item2, null);
        holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
        holder.tv_looknum = (TextView) view.findViewById(R.id.tv_looknum);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, LectureListModel model, int position) {
        // The URL is the HTTP base plus ImgUrl, or plus a fixed theme image path when ImgUrl is
        // empty, so a lecture without a cover still requests an image from the server.
        ImageLoader.getInstance().displayImage(Constants.getHttpBase(mContext) + (TextUtils.isEmpty(model.ImgUrl) ? "/Themes/1/images/live/cynelin-webinar.png" : model.ImgUrl), holder.iv_cover, options);
        holder.tv_title.setText(model.Subject);
        holder.tv_state.setText(Util.getLectureState(model.LectureType));
        holder.tv_state.setBackgroundColor(Util.getLectureStateColorInt(mContext, Util.getLectureStateColor(model.LectureType)));
        // Num is shown followed by the 人浏览 suffix.
        holder.tv_looknum.setText(model.Num + "人浏览");
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_title, tv_state, tv_looknum;
    }
}
