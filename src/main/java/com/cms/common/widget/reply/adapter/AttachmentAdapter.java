/*
 * A list adapter for attachments that builds each row from attachment_item and fills it according
 * to the file type. Images and videos get a thumbnail from the local file or from the server's
 * downloadpic URL, and other types get an icon from Util.setAttImage. Each row shows its upload
 * state as a label and has a delete button. Tapping a row opens an image gallery, plays a video,
 * or downloads the file by POST and opens it. updataItem swaps in a changed entity found by its
 * tempid. Every server URL starts from http_base, read once from Constants in the constructor.
 */
package com.cms.common.widget.reply.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.peixun.R;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter<AttachmentEntityNew, AttachmentAdapter.Holder> {

    Util utils = new Util();

    String http_base;

    public AttachmentAdapter(Context context, List<AttachmentEntityNew> mList) {
        super(context);
        // The caller's list object itself is kept as mList, so the caller and the adapter share
        // one list.
        this.mList = mList;
        http_base = Constants.getHttpBase(mContext);
    }

    @Override
    protected View getView(int position) {
        // A new row and Holder are inflated on every call, and the holder is stored as the row's
        // tag.
        Holder holder = new Holder();
        View itemView = mInflater.inflate(R.layout.attachment_item, null);
        holder.iv_att = (ImageView) itemView.findViewById(R.id.iv_att);
        holder.iv_del = (ImageView) itemView.findViewById(R.id.iv_del);
        holder.tv_size = (TextView) itemView.findViewById(R.id.tv_size);
        holder.rl_state = (RelativeLayout) itemView.findViewById(R.id.rl_state);
        holder.iv_video_play = itemView.findViewById(R.id.iv_video_play);
        itemView.setTag(holder);
        return itemView;
    }

    @Override
    protected void fillView(Holder holder, final AttachmentEntityNew info, final int position) {
        try {
            // The play icon is reset first and turned back on only in the video branch.
            holder.iv_video_play.setVisibility(View.GONE);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(false).build();
            //加载图片
            String type = utils.getAttachmentType(info.AttachmentFileExt);
            // Images use the local file only when AttachmentFileId is empty. With an id they load
            // from the server and the entity is set to state 2, which the label logic below then
            // sees.
            if (type.equals("image")) {
                String path = http_base + "/attachment/downloadpic/" + info.AttachmentFileId;
                if (TextUtils.isEmpty(info.AttachmentFileId)) {
                    ImageLoader.getInstance().displayImage("file://" + info.AttachmentPath, holder.iv_att, options);
                } else {
                    info.state = 2;
                    ImageLoader.getInstance().displayImage(path, holder.iv_att, options);
                }
            } else if (type.equals("video")) {
                String path = http_base + "/attachment/downloadpic/" + info.AttachmentFileId;
                // Videos instead prefer the local file whenever AttachmentPath is set. They fall
                // back to the server URL, which also sets state 2.
                if (!TextUtils.isEmpty(info.AttachmentPath)) {
                    ImageLoader.getInstance().displayImage("file://" + info.AttachmentPath, holder.iv_att, options);
                } else {
                    info.state = 2;
                    ImageLoader.getInstance().displayImage(path, holder.iv_att, options);
                }
                holder.iv_video_play.setVisibility(View.VISIBLE);
            } else {
                utils.setAttImage(holder.iv_att, info.AttachmentFileExt);
            }
            // Label mapping: -1 is failed, 0 is not uploaded, 1 is uploading and 2 is done. For
            // state 2 the done label shows only while a file exists at AttachmentPath. A
            // server-loaded image with no local path ends with the whole rl_state area hidden, and
            // any other state value leaves the label untouched.
            if (info.state == -1) {
                holder.tv_size.setText("上传失败");
            } else if (info.state == 0) {
                holder.tv_size.setText("未上传");
            } else if (info.state == 1) {
                holder.tv_size.setText("上传中");
            } else if (info.state == 2) {
                if (!TextUtils.isEmpty(info.AttachmentPath) && new File(info.AttachmentPath).exists()) {
                    holder.tv_size.setText("已上传完成");
                } else {
                    holder.rl_state.setVisibility(View.GONE);
                }

            }
            holder.iv_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener captures the position from this fill; notifyDataSetChanged
                    // makes the list redraw after the entry is removed.
                    remove(position);
                    notifyDataSetChanged();

                }
            });

            holder.iv_att.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without an extension the type can't be determined, so the tap does nothing.
                    if (TextUtils.isEmpty(info.AttachmentFileExt)) {
                        return;
                    }
                    String ext = utils.getAttachmentType(info.AttachmentFileExt);
                    LogUtil.d("------", info.toString());
                    if (ext.equals("audio")) {
                        String url = http_base + "/Attachment/DownloadFile/" + info.AttachmentFileId;
                        downFile(url);
                    } else if (ext.equals("image")) {
                        // Collects the server URL of each image, in list order, plus the index of
                        // the tapped one. An item counts as an image if its content type is
                        // image/png or image/jpeg, or, when the content type is empty, if its
                        // extension maps to image; a set content type such as image/gif excludes
                        // it. For [doc, photoA, photoB], tapping photoB gives two URLs and
                        // pic_position 1. If no AttachmentId matches, the gallery opens at 0.
                        ArrayList<String> pic_list = new ArrayList<String>();
                        int pic_position = 0;
                        AttachmentEntityNew aen = null;
                        for (int i = 0; i < getList().size(); i++) {
                            aen = getList().get(i);
                            if (!TextUtils.isEmpty(aen.AttachmentContentType)) {
                                if (aen.AttachmentContentType.equals("image/png")
                                        || aen.AttachmentContentType.equals("image/jpeg")) {
                                    if (aen.AttachmentId == info.AttachmentId) {
                                        // Taking the size before the add gives the same index as
                                        // size minus 1 after the add in the other branch.
                                        pic_position = pic_list.size();
                                    }
                                    pic_list.add(http_base
                                            + "/attachment/downloadpic/"
                                            + aen.AttachmentFileId);
                                }
                            } else {
                                String fileext = utils.getAttachmentType(aen.AttachmentFileExt);
                                if ("image".equals(fileext)) {
                                    pic_list.add(http_base
                                            + "/attachment/downloadpic/"
                                            + aen.AttachmentFileId);
                                    if (aen.AttachmentId == info.AttachmentId) {
                                        pic_position = pic_list.size() - 1;
                                    }
                                }
                            }

                        }
                        Intent intent = new Intent(mContext, MySpaceImageDetailActivity.class);
                        intent.putExtra("pic_position", pic_position);
                        intent.putExtra("pic_list", pic_list);
                        mContext.startActivity(intent);
                    } else if (ext.equals("video")) {
                        // VIDEO_PATH carries the local path when AttachmentPath is set, otherwise
                        // the DownloadFile URL for AttachmentFileId.
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        // As the thumbnail: the local file while there is one, else the server's.
                        intent.putExtra("VIDEO_PATH", TextUtils.isEmpty(info.AttachmentPath)
                                ? http_base + "/Attachment/DownloadFile/" + info.AttachmentFileId : info.AttachmentPath);
                        mContext.startActivity(intent);
                    } else {
                        // Every type other than audio, image or video uses the same
                        // download-and-open route as audio.
                        String url = http_base + "/Attachment/DownloadFile/" + info.AttachmentFileId;
                        downFile(url);
                    }

                }
            });
        } catch (Exception e) {
            // An exception while filling a row is printed, and the row stays as far as it had been
            // filled.
            e.printStackTrace();
        }
    }

    class Holder {

        ImageView iv_att;
        ImageView iv_del;
        TextView tv_size;
        RelativeLayout rl_state;
        ImageView iv_video_play;
    }

    /**
     * Replaces every entry whose tempid equals aen's, compared with ==. It refreshes even if no
     * entry matched, in which case the list is unchanged.
     */
    public void updataItem(AttachmentEntityNew aen) {
        for (int i = 0; i < getList().size(); i++) {
            AttachmentEntityNew a = getList().get(i);
            if (a.tempid == aen.tempid) {
                getList().set(i, aen);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * 下载文件
     */
    private void downFile(String url) {
        HashMap<String, String> map = new HashMap<>();
        // Fetched by POST with empty params. Success opens the saved file; failure shows a message.
        OkGo.<File>post(url)
                .tag("").params(map)
                .execute(new FileCallback() {
                    @Override
                    public void onSuccess(Response<File> response) {
                        // The FileCallback's response body is the downloaded File, which is passed
                        // to FileUtils.open with the adapter's context.
                        File file = response.body();
                        Log.i("", file.getAbsolutePath());
                        FileUtils.open(mContext, file);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Bounds are inclusive and division truncates: 1024 gives "1024bytes", 1025 gives "1KB",
     * 1048576 gives "1024KB" and 3500000 gives "3MB". No space goes before the unit.
     */
    private String getFileSize(long l) {
        if (l <= 1024) {
            return l + "bytes";
        } else if (l <= 1024 * 1024) {
            return l / 1024 + "KB";
        } else {
            return l / 1024 / 1024 + "MB";
        }
    }


}
