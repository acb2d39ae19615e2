/*
 * Binds harvest entries to list rows with a cover icon, title, creation time and reply count. The
 * constructor prepares the base URL and shared image options. getView inflates a row and tags it
 * with a Holder, and fillView writes one HarvestInfoEntity into it.
 */
package com.cms.peixun.adapter.mine;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MineMyShowListAdapter extends BaseAdapter<HarvestInfoEntity, MineMyShowListAdapter.Holder> {


    String http_base;
    /**
     * Built once in the constructor and reused for every cover: one fallback image for empty or
     * failed URIs, memory and disk caching off, EXIF orientation respected.
     */
    private DisplayImageOptions options;  // DisplayImageOptions是用于设置图片显示的类

    /**
     * Only the context goes to the base class; no item list is given at construction.
     */
    public MineMyShowListAdapter(Context context) {
        super(context);
        http_base = Constants.getHttpBase(mContext);
        // imageScaleType( )这个属性成员，
        // 可以选择的值有IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2/EXACTLY/NONE
        // 表示如何缩放原始图片来适应ImageView控件的尺寸
        // IN_SAMPLE_INT/IN_SAMPLE_POWER_OF_2表示通过整数或2的幂次值
        // 缩放(然后自动根据ImageView的scaleType属性值进行缩放展示)
        // EXACTLY表示严格按照ImageView的控件大小进行缩放
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.cynelin_webinar).showImageOnFail(R.mipmap.cynelin_webinar).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_time;
        TextView tv_reply_num;
        ImageView iv_edit;
        ImageView iv_del;
    }

    //  在这个方法中，为成员变量赋值
    @Override
    protected View getView(final int position) {
        Holder holder = new Holder();
        View view = mInflater.inflate(R.layout.mine_myshow_adapter_item, null);
        holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
        holder.tv_reply_num = (TextView) view.findViewById(R.id.tv_reply_num);
        holder.iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
        view.setTag(holder);
        return view;
    }

    //  在此方法中，为控件填充数据
    @Override
    protected void fillView(Holder holder, HarvestInfoEntity item, int position) {
        holder.tv_title.setText(item.Title);

        // CreateTime is shown exactly as received, without trimming or reformatting.
        holder.tv_time.setText(item.CreateTime);

        // Icon is appended to the base URL as it is; a failed load shows the fallback image set in
        // options.
        ImageLoader.getInstance().displayImage(http_base + item.Icon, holder.iv_cover, options);

        // ReplyCount is joined directly onto the label, so 3 shows as "3人评论".
        holder.tv_reply_num.setText(item.ReplyCount + "人评论");
    }
}
