/*
 * Renders reply comments on a video, each row showing avatar, user name, reply time and reply
 * content. getView inflates a row and attaches a Holder as its tag; fillView fills it, passing the
 * content through HTML parsing and then textContentParser before display.
 */
package com.cms.peixun.modules.entertainment.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.entertainment.VideoNumberReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class VideoNumReplyCommentAdapter extends BaseAdapter<VideoNumberReplyJsonNew, VideoNumReplyCommentAdapter.Holder> {
    private TextForTextToImage textContentParser;
    public VideoNumReplyCommentAdapter(Context context) {
        super(context);
        http_base = Constants.getHttpBase(context);
        // One parser is created per adapter and reused for every row's content.
        textContentParser = new TextForTextToImage(context);

        // Avatars fall back to one picture for an empty URL and another for a failed load; images
        // decode subsampled by an integer factor, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.cynelin_webinar)
                .showImageOnFail(R.mipmap.sex_null_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    String http_base = "";

    @Override
    protected View getView(int position) {
        Holder h = new Holder();

        View v = mInflater.inflate(R.layout.organization_workcircle_comment_adapter_item, null);
        h.iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
        h.tv_username = (TextView) v.findViewById(R.id.tv_username);
        h.tv_time = (TextView) v.findViewById(R.id.tv_time);
        h.tv_content = (TextView) v.findViewById(R.id.tv_content);
        v.setTag(h);
        return v;
    }

    @Override
    protected void fillView(Holder holder, VideoNumberReplyJsonNew entity, int position) {
        ImageLoader.getInstance().displayImage(http_base + entity.Avatar, holder.iv_avatar, options);
        holder.tv_username.setText(entity.UserName);
        // ReplyTime is shown exactly as received, without reformatting.
        holder.tv_time.setText(entity.ReplyTime);

        // Markup in the reply is parsed by Html.fromHtml into styled text, wrapped as a
        // SpannableString and handed to textContentParser.replace; the returned text is what the
        // row displays.
        SpannableString sp = new SpannableString(Html.fromHtml(entity.ReplyContent));
        holder.tv_content.setText(textContentParser.replace(sp));
    }



    class Holder{
        public ImageView iv_avatar;
        public TextView tv_username;
        public TextView tv_time;
        public TextView tv_content;
    }
}
