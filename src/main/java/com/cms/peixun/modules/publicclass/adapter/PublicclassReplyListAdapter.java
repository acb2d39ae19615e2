/*
 * Shows the replies of a public class as list rows, each built in one of two layouts chosen by the
 * reply's IsDel flag: a struck-through placeholder for deleted replies, or a full row with avatar,
 * floor number, HTML content, attachments, comments and quoted replies. getView inflates the
 * layout and caches its widgets in a Holder, and fillView binds one reply into those widgets. The
 * full row fills its comment and quote containers through addCommentView and addRefView. Comment
 * taps reach the outside only through catchEditCommentTap, which passes them to the registered
 * listener when the tapper wrote the comment. The avatar placeholders are loaded once by initHead
 * in the constructor.
 */
package com.cms.peixun.modules.publicclass.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.publicclass.PublicClassCommentJsonNew;
import com.cms.peixun.bean.publicclass.PublicClassReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/***
 * 公开课 回复列表
 *
 */
public class PublicclassReplyListAdapter extends BaseAdapter2<PublicClassReplyJsonNew, PublicclassReplyListAdapter.Holder> {

    /**
     * Id of the current user. catchEditCommentTap compares it with a comment's UserId to decide
     * whether a tap may open editing.
     */
    int userid = 0;
    OnCommentItemClickListener onCommentItemClickListener;
    OnItemClickListener onItemClickListener;
    /**
     * Row type returned by getItemViewType for deleted replies. It selects the layout in getView
     * and the branch in fillView.
     */
    protected int viewType_del_view = 1;
    protected int viewType_view = 0;

    /**
     * Runs over each Spanned built from reply or comment HTML before it is shown. It is shared by
     * the row, comment and quote bindings.
     */
    private TextForTextToImage textContentParser;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;
    private Drawable defaultNull;

    /**
     * Prefix that is joined directly to each reply's Avatar path to form the image URL, so Avatar
     * must be relative to it.
     */
    String http_base;

    public PublicclassReplyListAdapter(Context context, int userid) {
        super(context);
        this.userid = userid;
        this.http_base = Constants.getHttpBase(context);
        textContentParser = new TextForTextToImage(context);
        // Must run before any row is bound, because fillView passes these drawables to the image
        // options as the empty-URI and failure images.
        initHead();
    }

    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        View view = null;
        PublicClassReplyJsonNew item = getItem(position);
        // getItemViewType returns only 0 or 1, so one of the two branches below always runs and
        // view is never null at setTag.
        int viewType = getItemViewType(position);

        if (viewType == viewType_del_view) {
            view = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        } else if (viewType == viewType_view) {
            view = mInflater.inflate(R.layout.consult_reply_list_item, null);
            holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_syscontent = (TextView) view.findViewById(R.id.tv_syscontent);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_re_send = (TextView) view.findViewById(R.id.tv_re_send);
            holder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
            holder.ll_ref = (LinearLayout) view.findViewById(R.id.ll_ref);
            holder.gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
            holder.tv_ref = (TextView) view.findViewById(R.id.tv_ref);
        }
        view.setTag(holder);

        return view;
    }

    @Override
    protected void fillView(Holder holder, final PublicClassReplyJsonNew info, int position) {
        // Any exception is printed and swallowed. A row that fails part way keeps whatever was
        // already bound.
        try {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            DisplayImageOptions options = builder
                    .showImageForEmptyUri(getSexDrawable(info.Sex)) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(getSexDrawable(info.Sex)) // 设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(false) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .build();// 构建完成

            ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avator, options);

            // Recomputed from IsDel so that the branch matches the layout that getView inflated
            // for this position.
            int viewType = getItemViewType(position);

            if (viewType == viewType_del_view) {
                //删除回复
                holder.tv_username.setText(info.UserName);
                // The strike-through flag is added to the paint's existing flags.
                holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线

            } else if (viewType == viewType_view) {

                // The listener is read when the row is clicked, not when it is bound, so a
                // listener set later still takes effect.
                holder.ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(info);
                        }
                    }
                });

                holder.tv_username.setText(info.UserName);

                // The hidden view is also cleared, so no text can show if the view is later made
                // visible some other way.
                if (TextUtils.isEmpty(info.SysContent)) {
                    holder.tv_syscontent.setVisibility(View.GONE);
                    holder.tv_syscontent.setText("");
                } else {
                    holder.tv_syscontent.setVisibility(View.VISIBLE);
                    holder.tv_syscontent.setText(info.SysContent);
                }
                //重发楼层
                if (info.ReplyNo != info.ReplyGlobalNo && !info.IsDel) {
                    holder.tv_re_send.setVisibility(View.VISIBLE);
                    holder.tv_re_send.setText("重发第" + info.ReplyNo + "条");
                } else {
                    holder.tv_re_send.setVisibility(View.GONE);
                }

                //所属楼层
                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_time.setText(info.ReplyTime);
                // The reply content is parsed as HTML first, then passed through
                // textContentParser, and the result is shown.
                SpannableString spannable = new SpannableString(Html.fromHtml(info.ReplyContent));
                holder.tv_content.setText(textContentParser.replace(spannable));

                // The grid adapter is set only when there are attachments. An empty or null list
                // leaves the grid as it is.
                if (info.Attachments != null && info.Attachments.size() > 0) {
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
                    holder.gv_attachment.setAdapter(adapter);
                }

                // addCommentView clears the container before adding, so binding the same row again
                // does not pile up comment views.
                if (info.Comments != null && info.Comments.size() > 0) {
                    holder.ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(holder.ll_comment, info, info.Comments);
                } else {
                    holder.ll_comment.setVisibility(View.GONE);
                }

                if (info.RefReply != null && info.RefReply.size() > 0) {
                    holder.tv_ref.setVisibility(View.VISIBLE);
                    // Only the first quoted reply's number appears in the label, even when
                    // RefReply holds several. For example, a first entry with ReplyNo 5 shows
                    // "引用第(5)条".
                    holder.tv_ref.setText("引用第(" + info.RefReply.get(0).ReplyNo + ")条");
                    // Unlike the strike-through above, this replaces all paint flags with
                    // underline instead of adding to them.
                    holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    //显示引用
                    holder.tv_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap toggles the quote panel. Showing it rebuilds the quote
                            // views from RefReply, and hiding it only changes visibility.
                            if (holder.ll_ref.getVisibility() == View.VISIBLE) {
                                holder.ll_ref.setVisibility(View.GONE);
                            } else {
                                holder.ll_ref.setVisibility(View.VISIBLE);
                                addRefView(holder.ll_ref, info, info.RefReply);
                            }
                        }
                    });
                } else {
                    // The panel is hidden together with the label, so a row without quotes never
                    // shows a panel opened on another reply.
                    holder.tv_ref.setVisibility(View.GONE);
                    holder.ll_ref.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        PublicClassReplyJsonNew model = getItem(position);
        // Deleted replies map to 1 and all others to 0. getView and fillView both rely on these
        // being the only two values.
        return model.IsDel ? viewType_del_view : viewType_view;
    }

    /**
     * 动态添加 参考回复
     *
     * @param ll_ref
     */
    private void addRefView(LinearLayout ll_ref, PublicClassReplyJsonNew reply, List<PublicClassReplyJsonNew> refReplyList) {
        try {
            // Clearing first keeps repeated toggles in fillView from adding the quotes twice.
            ll_ref.removeAllViews();
            for (int i = 0; i < refReplyList.size(); i++) {
                PublicClassReplyJsonNew refreply = refReplyList.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.reply_ref_item, null);
                LinearLayout.LayoutParams d = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 10 is not scaled by screen density.
                d.setMargins(10, 10, 10, 10);
                view.setLayoutParams(d);

                final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                final TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                final LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);


                tv_name.setText(refreply.UserName);
                tv_time.setText(refreply.ReplyTime);
                SpannableString spannable = new SpannableString(Html.fromHtml(refreply.ReplyContent));
                tv_content.setText(textContentParser.replace(spannable));
                // Quotes are numbered by BaseNo, while the main row uses GlobalNo.
                tv_num.setText("第" + refreply.BaseNo + "条");

                //附件
                if (refreply.Attachments != null && refreply.Attachments.size() > 0) {
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(refreply.Attachments));
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(adapter);
                }


                // The view is attached before its comments are built, so if building the comments
                // throws, this quote stays and the remaining quotes are skipped.
                ll_ref.addView(view);

                //批注
                if (refreply.Comments != null && refreply.Comments.size() > 0) {
                    ll_comment.setVisibility(View.VISIBLE);
                    // The quoted reply, not the outer reply, is passed as the owner, so an edit
                    // tap on this comment reports refreply to the listener.
                    addCommentView(ll_comment, refreply, refreply.Comments);
                } else {
                    ll_comment.setVisibility(View.GONE);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态添加 批注
     *
     * @param ll_comment
     */
    private void addCommentView(LinearLayout ll_comment, final PublicClassReplyJsonNew info, final List<PublicClassCommentJsonNew> commentlist) {
        try {
            // Removes earlier comment views so the container holds exactly the current list.
            ll_comment.removeAllViews();
            for (int i = 0; i < commentlist.size(); i++) {
                final PublicClassCommentJsonNew comment = commentlist.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.consult_reply_comment_item, null);
                LinearLayout.LayoutParams d = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                d.setMargins(10, 10, 10, 10);
                view.setLayoutParams(d);

                final TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                final TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                tv_name.setText(comment.UserName);
                // The creation time is wrapped in the "于…批注" phrase, for example "于" + CreateTime
                // + "批注".
                tv_time.setText("于" + comment.CreateTime + "批注");
                SpannableString spannable = new SpannableString(Html.fromHtml(comment.CommentContent));
                tv_content.setText(textContentParser.replace(spannable));
                //附件
                if (comment.Attachments != null && comment.Attachments.size() > 0) {
                    // The comment's attachment list is handed to AttachmentAdapter directly, while
                    // reply attachments go through Util.convertAttachmentEntityNewList first.
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, comment.Attachments);
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(adapter);
                }

                // Every comment view is clickable, but catchEditCommentTap decides whether the tap
                // is passed on.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        catchEditCommentTap(info, comment);
                    }
                });
                ll_comment.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Read at tap time by catchEditCommentTap. Leaving it unset makes comment taps do nothing.
     */
    public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the reply that owns the comment together with the tapped comment. This fires only
     * for comments written by the current user.
     */
    public interface OnCommentItemClickListener {
        void onItemClick(PublicClassReplyJsonNew replyJsonNew, PublicClassCommentJsonNew commentJsonNew);
    }

    /**
     * Fired when the body of a non-deleted reply row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(PublicClassReplyJsonNew replyJsonNew);
    }

    private void catchEditCommentTap(PublicClassReplyJsonNew replyJsonNew, PublicClassCommentJsonNew commentJsonNew) {
        // The tap is passed on only when the comment's author matches userid. For example, with
        // userid 42 a comment whose UserId is 42 fires the listener and any other value is
        // ignored.
        if (userid == commentJsonNew.UserId && onCommentItemClickListener != null) {
            onCommentItemClickListener.onItemClick(replyJsonNew, commentJsonNew);
        }
    }

    private Drawable getSexDrawable(int sex) {
        Drawable drawable = null;
        // Sex 1 selects the man placeholder and 2 the woman placeholder. 0 and every other value
        // fall back to the neutral one.
        switch (sex) {
            case 0:
                drawable = defaultNull;
                break;
            case 1:
                drawable = defaultAvatorMan;
                break;
            case 2:
                drawable = defaultAvatorWoman;
                break;
            default:
                drawable = defaultNull;
                break;
        }
        return drawable;
    }

    @Override
    public void initHead() {
        // The three drawables are read once here and then reused as the fallback images for every
        // row.
        defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
        defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
    }

    /**
     * ViewHold
     */
    class Holder {

        /**
         * Holds the widgets of one inflated row. Which fields are filled depends on the layout
         * getView chose, as noted there.
         */
        CircularImage2 iv_avator;
        TextView tv_username;
        TextView tv_num;
        TextView tv_del_tip;
        TextView tv_time;
        TextView tv_content;
        TextView tv_re_send;
        LinearLayout ll_comment;
        TextView tv_syscontent;
        LinearLayout ll_view;
        NoScrollGridView gv_attachment;
        TextView tv_ref;
        LinearLayout ll_ref;
    }
}
