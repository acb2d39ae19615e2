/*
 * Binds video entries to list rows that show the poster's name, praise count, avatar and a preview
 * image; getView builds a row with a Holder tag and fillView fills that Holder from one entry.
 */
package com.cms.peixun.modules.entertainment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.common.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoNumAdapter extends BaseAdapter<VideoNumberEntity, VideoNumAdapter.Holder> {

    public VideoNumAdapter(Context context) {
        super(context);
        // Base URL read once; avatar, video and preview paths are all relative to it.
        http_base = Constants.getHttpBase(mContext);
    }

    String http_base = "";

    @Override
    protected View getView(int position) {
        View v = mInflater.inflate(R.layout.entertainment_video_list_item, null);
        Holder h = new Holder();
        h.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        h.tv_name = (TextView) v.findViewById(R.id.tv_name);
        h.iv_video = (ImageView) v.findViewById(R.id.iv_video);
        h.tv_praise_num = (TextView) v.findViewById(R.id.tv_praise_num);
        v.setTag(h);
        return v;
    }

    @Override
    protected void fillView(Holder holder, VideoNumberEntity entity, int position) {
        holder.tv_name.setText(entity.RealName);
        // Concatenating with an empty string hands setText text; an int argument would select the
        // resource-id overload instead.
        holder.tv_praise_num.setText("" + entity.PraiseCount);
        ImageLoader.getInstance().displayImage(http_base + entity.Avatar, holder.iv_avatar, options);
        // The preview image is the video path with ".png" appended, loaded without the shared
        // options.
        ImageLoader.getInstance().displayImage(http_base + entity.VideoUrl + ".png", holder.iv_video);
    }

    class Holder{
        TextView tv_name;
        TextView tv_praise_num;
        ImageView iv_avatar;
        ImageView iv_video;
    }
}
