/*
 * Fills the rows of a feed of posts with the author avatar, name and time, an optional title, HTML
 * content, praise, collect and comment counts with state icons, and a banner of attachments. Taps
 * on the praise, collect and comment areas go to a listener registered through
 * setOnOptionsClickListener, along with the row position and the post. When no listener is set,
 * those taps do nothing. Taps on a banner page are handled here instead: images open a viewer over
 * the post's image list, videos open a player, and any other attachment is fetched by POST and
 * opened as a file.
 */
package com.cms.peixun.adapter.workcircle;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.base.widget.banner.BannerLoaderAttachment;
import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.article.ArticlesEntity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkcircleListAdapter extends BaseAdapter<ArticlesEntity,WorkcircleListAdapter.Holder> {

    /**
     * Receives the three tap events. It may be null, and every click handler checks for that
     * before calling it.
     */
    OnOptionsClickListener onOptionsClickListener;
    Util utils = new Util();
    /**
     * Base server address, used for avatars, image and video paths and download URLs.
     */
    String http_base = Constants.getHttpBase(mContext);//帖子详情服务器本地址
    private TextForTextToImage textContentParser;

    public WorkcircleListAdapter(Context context) {
        super(context);
        textContentParser = new TextForTextToImage(context);
        // The same options are used for every avatar: a fallback image for an empty URL or a
        // failed load, memory and disk caching, EXIF orientation respected, and integer
        // subsampling.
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
        // Looks up every view a row needs once and keeps them in the Holder tag, so filling a row
        // needs no further lookups.
        View view = mInflater.inflate(R.layout.organization_workcircle_list_adapter_item,null);
        holder.iv_avatar = (ImageView)view.findViewById(R.id.iv_avatar);
        holder.tv_username = (TextView)view.findViewById(R.id.tv_username);
        holder.tv_time = (TextView)view.findViewById(R.id.tv_time);
        holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
        holder.tv_content = (TextView)view.findViewById(R.id.tv_content);

        holder.ll_bindPraiseTap = (LinearLayout) view.findViewById(R.id.ll_bindPraiseTap);
        holder.iv_praise = (ImageView)view.findViewById(R.id.iv_praise);
        holder.tv_PraiseCount = (TextView)view.findViewById(R.id.tv_PraiseCount);

        holder.ll_bindCollectTap = (LinearLayout) view.findViewById(R.id.ll_bindCollectTap);
        holder.iv_collect = (ImageView)view.findViewById(R.id.iv_collect);
        holder.tv_CollectCount = (TextView)view.findViewById(R.id.tv_CollectCount);

        holder.ll_bindShowCommentTap = (LinearLayout) view.findViewById(R.id.ll_bindShowCommentTap);
        holder.iv_comment = (ImageView)view.findViewById(R.id.iv_comment);
        holder.tv_CommentCount = (TextView)view.findViewById(R.id.tv_CommentCount);

        holder.banner = (Banner) view.findViewById(R.id.banner);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, ArticlesEntity info, int position) {
        ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avatar, options);
        holder.tv_username.setText(info.RealName);
        holder.tv_time.setText(info.CreateDateStr);
        // Visibility is set in both branches because a reused row may still carry the previous
        // post's state. Without the else branch, a post with no title could show or keep stale
        // space.
        if(!TextUtils.isEmpty(info.Title)){
            holder.tv_title.setText(info.Title);
            holder.tv_title.setVisibility(View.VISIBLE);
        }else {
            holder.tv_title.setVisibility(View.GONE);
        }
        // Contents is HTML. It is parsed to spans and wrapped in a SpannableString before it
        // passes through textContentParser.replace.
        Spanned s = Html.fromHtml(info.Contents);
        SpannableString sp = new SpannableString(s);
        holder.tv_content.setText(textContentParser.replace(sp));

        // The icon is chosen from the post's own flag each time, so a reused row never keeps
        // another post's praised state.
        if(info.IsPraise){
            holder.iv_praise.setImageDrawable(mContext.getDrawable(R.mipmap.ic_zan_ed));
        }else {
            holder.iv_praise.setImageDrawable(mContext.getDrawable(R.mipmap.ic_zan));
        }
        // Joining the count to an empty string makes it text. A bare int passed to setText would
        // be read as a string resource id.
        holder.tv_PraiseCount.setText(""+info.PraiseCount);

        if(info.IsCollect){
            holder.iv_collect.setImageDrawable(mContext.getDrawable(R.mipmap.ic_shoucang_ed));
        }else {
            holder.iv_collect.setImageDrawable(mContext.getDrawable(R.mipmap.ic_shoucang2));
        }
        holder.tv_CollectCount.setText(""+info.CollectCount);

        holder.tv_CommentCount.setText(""+info.CommentCount);

        //显示附件
        if(info.Attachment.size()>0){
            // The banner is shown and rebuilt only when the post has at least one attachment.
            // Otherwise it is hidden, so a reused row does not show an earlier post's pictures.
            holder.banner.setVisibility(View.VISIBLE);
            initBanner(holder.banner,info.Attachment);
        }else{
            holder.banner.setVisibility(View.GONE);
        }
        // The listeners are set again on every fill, so the captured position and info always
        // belong to the post now shown in this row.
        holder.ll_bindPraiseTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOptionsClickListener!=null){
                    onOptionsClickListener.onPraiseClick(position,info);
                }
            }
        });

        holder.ll_bindCollectTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOptionsClickListener!=null){
                    onOptionsClickListener.onCollectClick(position,info);
                }
            }
        });

        holder.ll_bindShowCommentTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOptionsClickListener!=null){
                    onOptionsClickListener.onCommentClick(position,info);
                }
            }
        });
    }

    class Holder{
        ImageView iv_avatar;
        TextView tv_username;
        TextView tv_time;
        TextView tv_title;
        TextView tv_content;
        LinearLayout ll_bindPraiseTap;
        ImageView iv_praise;
        TextView tv_PraiseCount;
        LinearLayout ll_bindCollectTap;
        ImageView iv_collect;
        TextView tv_CollectCount;
        LinearLayout ll_bindShowCommentTap;
        ImageView iv_comment;
        TextView tv_CommentCount;
        Banner banner;
    }

    /**
     * Replaces any earlier listener. Passing null turns the three tap callbacks off.
     */
    public void setOnOptionsClickListener(OnOptionsClickListener onOptionsClickListener){
        this.onOptionsClickListener = onOptionsClickListener;
    }

    public interface OnOptionsClickListener{
        void onPraiseClick(int position,ArticlesEntity dataEntity);
        void onCollectClick(int position,ArticlesEntity dataEntity);
        void onCommentClick(int position,ArticlesEntity dataEntity);
    }

    /**
     * Loads the attachment list into the banner without auto-play. Clicks are dispatched by the
     * type that Util derives from the clicked attachment's file extension.
     */
    private void initBanner(Banner banner, final List<AttachmentEntityNew> atts) {
        banner.setVisibility(View.VISIBLE);
        banner.setImageLoader(new BannerLoaderAttachment());
        banner.setImages(atts);
        banner.isAutoPlay(false);
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                AttachmentEntityNew data = atts.get(position);
                // The result is compared with equals on a literal, so type must not be null.
                String type = utils.getAttachmentType(atts.get(position).AttachmentFileExt);
                if (type.equals("audio")) {
                    // Audio files take the same download-and-open path as the final else branch.
                    downFile(http_base + "/Attachment/DownloadFile/" + data.AttachmentFileId);
                } else if (type.equals("image")) {
                    // Builds the image list for the viewer and finds the clicked image's index in
                    // it. For example, with attachments [doc, imgA, video, imgB] and imgB clicked,
                    // the list becomes [imgA, imgB] and _pos becomes 1. If the clicked item is not
                    // added to the list, _pos stays 0.
                    int _pos = 0;
                    ArrayList<String> _fileList = new ArrayList<String>();
                    for (int i=0;i<atts.size();i++) {
                        AttachmentEntityNew item = atts.get(i);

                        // When a content type is present it decides the matter, and only PNG and
                        // JPEG count. Without one, the extension-based type is used instead.
                        if(!TextUtils.isEmpty(item.AttachmentContentType)){
                            if(item.AttachmentContentType.equals("image/png")
                                    || item.AttachmentContentType.equals("image/jpeg")){
                                // _pos is read before the add, so it equals the index the clicked
                                // image is about to take.
                                if (item.AttachmentId == data.AttachmentId) {
                                    _pos = _fileList.size();
                                }
                                _fileList.add(http_base + item.AttachmentPath + item.AttachmentFileId + item.AttachmentFileExt);
                            }
                        }else {
                            if ("image".equals(utils.getAttachmentType(item.AttachmentFileExt))) {
                                if (item.AttachmentId == data.AttachmentId) {
                                    _pos = _fileList.size();
                                }
                                _fileList.add(http_base + item.AttachmentPath + item.AttachmentFileId + item.AttachmentFileExt);
                            }
                        }
                    }
                    // The viewer receives the start index and the full URL list as intent extras.
                    Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                    intent.putExtra("pic_position", _pos);
                    intent.putExtra("pic_list", _fileList);
                    mContext.startActivity(intent);
                } else if (type.equals("video")) {//VIDEO
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    // The video URL is built from the base, the path, the file id and the
                    // extension, with no separators added between them.
                    String path = Constants.getHttpBase(mContext) + data.AttachmentPath + data.AttachmentFileId + data.AttachmentFileExt;
                    intent.putExtra("VIDEO_PATH", path);
                    mContext.startActivity(intent);
                } else {
                    downFile(http_base + "/Attachment/DownloadFile/" + data.AttachmentFileId);
                }
            }
        });
    }

    /**
     * Requests the file by POST with an empty parameter map. On success, the downloaded File is
     * handed to FileUtils.open with the adapter's context. No failure callback is overridden here.
     */
    private void downFile(String url) {
        PostRequest request = OkGo.<File>post(url).tag("");
        HashMap<String, String> map = new HashMap<String, String>();
        request.params(map);
        request.execute(new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                File _file = response.body();
                Log.i("", _file.getAbsolutePath());
                FileUtils.open(mContext, _file);
            }
        });
    }
}
