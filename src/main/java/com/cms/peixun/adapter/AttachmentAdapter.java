/*
 * Shows attachment rows, each with a thumbnail or type icon and a name, plus an extra label for
 * audio, and opens the attachment when its picture is tapped. The base adapter builds a row
 * through getView(int), which tags it with a Holder, then calls fillView on every bind. fillView
 * picks the picture and the tap action from the type that Util derives from the file extension.
 * Tapping an image opens a gallery of all images in the adapter's list at the tapped one's index;
 * a video opens a player with its file URL; audio and other files are fetched by downFile and
 * passed to FileUtils.open.
 */
package com.cms.peixun.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter<AttachmentEntityNew, AttachmentAdapter.Holder> {
    Util utils = new Util();
    /**
     * Refers to the list the caller passed in, whereas the base class keeps and serves its own
     * copy in mList.
     */
    List<AttachmentEntityNew> attList;

    public AttachmentAdapter(Context mContext, List<AttachmentEntityNew> objects) {
        super(mContext, objects);
        this.attList = objects;
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        // Inflated with no parent; the holder is stored as the view's tag because the base getView
        // reads it back with getTag before calling fillView.
        View view = mInflater.inflate(R.layout.attachment_adapter_item, null);
        holder.iv_att = (ImageView) view.findViewById(R.id.iv_att);
        holder.tvName = (TextView) view.findViewById(R.id.tv_name);
        holder.tv_audio_size = (TextView) view.findViewById(R.id.tv_audio_size);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(Holder holder, final AttachmentEntityNew info, final int position) {

        try {
            // The same placeholder is used while loading, for an empty URI and on failure, so a
            // row never shows a blank picture slot.
            int error = R.mipmap.tag_no_result;
            final String httpBase = Constants.getHttpBase(mContext);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(error) //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(error)//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(error)  //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中                      
                    .displayer(new RoundedBitmapDisplayer(20))// 设置成圆角图片
                    .build(); //创建配置过得DisplayImageOption对象
            Util utils = this.utils;
            // The type string decides both the picture shown here and the action in the click
            // listener below, which works it out again from the same extension.
            String type = utils.getAttachmentType(info.AttachmentFileExt);
            if (type.equals("image")) {
                // Full file URL is base + path + file id + extension, so the image row loads the
                // file itself as its thumbnail.
                String src = httpBase + info.AttachmentPath + info.AttachmentFileId + info.AttachmentFileExt;
                ImageLoader.getInstance().displayImage(src, holder.iv_att, options);
            } else if (type.equals("video")) {
                // Video rows load a preview picture from a separate endpoint keyed only by file
                // id, not the video file.
                String url_video = httpBase + "/attachment/downloadpic/" + info.AttachmentFileId;
                ImageLoader.getInstance().displayImage(url_video, holder.iv_att, options);
            } else if (type.equals("audio")) {
                utils.setAttImage(holder.iv_att, info.AttachmentFileExt);
                // Only the audio branch fills and shows this label; the final branch hides it.
                holder.tv_audio_size.setText(Util.calHMS2(false, info.AttachmentSize));
                holder.tv_audio_size.setVisibility(View.VISIBLE);
            } else {
                utils.setAttImage(holder.iv_att, info.AttachmentFileExt);
                holder.tv_audio_size.setVisibility(View.GONE);
            }

            holder.tvName.setText(info.AttachmentName);
            holder.iv_att.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util utils = AttachmentAdapter.this.utils;
                    String type = utils.getAttachmentType(info.AttachmentFileExt);

                    LogUtil.d("------", info.toString());
                    if (type.equals("audio")) {
                        downFile(httpBase + "/Attachment/DownloadFile/" + info.AttachmentFileId);
                    } else if (type.equals("image")) {
                        List<String> list = new ArrayList<String>();
                        int position = 0;
                        // Walks the whole adapter list, not only the tapped item, so the gallery
                        // can page through every image; position ends as the tapped item's index
                        // in that list and stays 0 if the tapped item is never added.
                        for (int i = 0; i < AttachmentAdapter.this.getList().size(); i++) {
                            AttachmentEntityNew aen = AttachmentAdapter.this.getList().get(i);
                            // Items with a content type are filtered by it (only PNG and JPEG);
                            // items without one fall back to the extension check.
                            if (!TextUtils.isEmpty(aen.AttachmentContentType)) {
                                if (aen.AttachmentContentType.equals("image/png")
                                        || aen.AttachmentContentType.equals("image/jpeg")) {
                                    if (aen.AttachmentId == info.AttachmentId) {
                                        // Taken before the add, so it equals the index the URL is
                                        // about to get; e.g. list [A] and tapped B gives 1.
                                        position = list.size();
                                    }
                                    list.add(httpBase
                                            + aen.AttachmentPath + aen.AttachmentFileId
                                            + aen.AttachmentFileExt);
                                }
                            } else {
                                String fileType = utils.getAttachmentType(aen.AttachmentFileExt);
                                if ("image".equals(fileType)) {
                                    list.add(httpBase
                                            + aen.AttachmentPath + aen.AttachmentFileId
                                            + aen.AttachmentFileExt);
                                    if (aen.AttachmentId == info.AttachmentId) {
                                        // Taken after the add, hence the minus one; both branches
                                        // yield the same index.
                                        position = list.size() - 1;
                                    }
                                }
                            }

                        }

                        Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                        intent.putExtra("pic_position", position);
                        intent.putExtra("pic_list", (ArrayList<String>) list);
                        mContext.startActivity(intent);

                    } else if (type.equals("video")) {
                        Intent intent;
                        intent = new Intent(mContext,
                                PlayVideoActivity.class);
                        // The player gets the full file URL, unlike the row's thumbnail, which
                        // comes from the preview endpoint.
                        intent.putExtra("VIDEO_PATH",
                                Constants.getHttpBase(mContext) + info.AttachmentPath + info.AttachmentFileId +info.AttachmentFileExt);
                        mContext.startActivity(intent);
                    } else {
                        downFile(httpBase + "/Attachment/DownloadFile/" + info.AttachmentFileId);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while binding is only printed, leaving the row as far as it got.
            e.printStackTrace();
        }
    }

    private void downFile(String url) {

        // Posts with an empty tag and an empty parameter map; FileCallback saves the response body
        // as a file.
        PostRequest request = OkGo.<File>post(url)
                .tag("");
        request.params(new HashMap());
        request.execute(new FileCallback() {

            @Override
            public void onSuccess(Response<File> response) {
                // Only success is handled; on failure nothing is opened and the user gets no
                // message.
                File file = response.body();
                Log.i("", file.getAbsolutePath());
                FileUtils.open(mContext, file);
            }
        });
    }

    class Holder {
        ImageView iv_att;
        TextView tvName;

        TextView tv_audio_size;


    }


}
