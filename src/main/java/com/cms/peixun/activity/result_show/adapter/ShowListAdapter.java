/*
 * Binds HarvestInfoEntity items into rows that show a cover image, a title and a creation time.
 * getView inflates a row and keeps its three widgets in a Holder tag. fillView then sets the texts
 * and loads the cover from the base address plus the item's Icon path, using image options built
 * once in the constructor.
 */
package com.cms.peixun.activity.result_show.adapter;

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

public class ShowListAdapter extends BaseAdapter<HarvestInfoEntity, ShowListAdapter.Holder> {
    String http_base;
    private DisplayImageOptions options;

    public ShowListAdapter(Context context) {
        super(context);

        http_base = Constants.getHttpBase(mContext);
        // Cover loads use a fixed placeholder for empty or failed URIs, skip memory and disk
        // caching, apply EXIF orientation and downsample by a whole-number factor.
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.cynelin_webinar)
                .showImageOnFail(R.mipmap.cynelin_webinar)
                .cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View convertView = mInflater.inflate(R.layout.myshow_adapter_item, null);

        holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    protected void fillView(Holder holder, HarvestInfoEntity info, int position) {
        holder.tv_title.setText(info.Title);
        holder.tv_time.setText(info.CreateTime);
        // http_base is read once in the constructor, so the cover URL is built from that stored
        // prefix.
        ImageLoader.getInstance().displayImage(http_base + info.Icon, holder.iv_cover, options);
    }

    class Holder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_time;
    }
}
