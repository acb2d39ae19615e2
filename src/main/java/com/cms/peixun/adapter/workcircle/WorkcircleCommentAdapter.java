/*
 * Binds comment records to list rows that show the commenter's avatar fetched from the server, the
 * name, the creation time and the comment text. The constructor reads the server base address and
 * builds one set of image options for every row. getView inflates a row and stores a Holder of its
 * views as the view's tag. fillView then writes one ArticleCommentEntity into such a Holder.
 */
package com.cms.peixun.adapter.workcircle;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.article.ArticleCommentEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class WorkcircleCommentAdapter extends BaseAdapter<ArticleCommentEntity,WorkcircleCommentAdapter.Holder>{

    /**
     * Prefix put in front of each avatar path. It stays empty until the constructor assigns it.
     */
    String http_base = "";

    private TextForTextToImage textContentParser;
    public WorkcircleCommentAdapter(Context context) {
        super(context);
        //帖子详情服务器本地址
        this.http_base = Constants.getHttpBase(context);
        textContentParser = new TextForTextToImage(context);
        // A single options object serves every row. It gives a fallback image when the avatar URL
        // is empty or loading fails, caches in memory and on disk, respects EXIF orientation and
        // decodes with integer subsampling.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.cynelin_webinar)
                .showImageOnFail(R.mipmap.sex_null_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // The row is inflated with a null parent, so it is not attached to any list here.
        View view = mInflater.inflate(R.layout.organization_workcircle_comment_adapter_item,null);
        holder.iv_avatar = (ImageView)view.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView)view.findViewById(R.id.tv_username);
        holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
        holder.tv_content = (TextView)view.findViewById(R.id.tv_content);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, ArticleCommentEntity comment, int position) {
        // The stored Avatar path is appended to the base with no separator added, so the two parts
        // must already fit together.
        ImageLoader.getInstance().displayImage(http_base+comment.Avatar, holder.iv_avatar, options);
        holder.tv_username.setText(comment.RealName);
        holder.tv_time.setText(comment.CreateDateStr);

        // CommentContent holds HTML. It is parsed into styled text first, then copied into a
        // SpannableString, the type that textContentParser.replace takes. The result of replace is
        // what the row shows.
        Spanned s = Html.fromHtml(comment.CommentContent);
        SpannableString sp = new SpannableString(s);
        holder.tv_content.setText(textContentParser.replace(sp));
    }

    class Holder{
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_time;
        TextView tv_content;
    }
}
