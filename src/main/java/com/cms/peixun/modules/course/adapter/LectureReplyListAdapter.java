/*
 * Renders a lecture's replies as rows of two kinds, chosen for each item by IsDel. A deleted row
 * shows the author and a struck-through number. A full row shows the author, a system note, a
 * resend notice, HTML content, attachments, comments and an expandable quoted reply. getView
 * inflates the layout for the row's kind, and fillView fills the matching holder fields, building
 * comment and quote views by hand through addCommentView and addRefView. Row taps go to
 * OnItemClickListener, and a comment tap reaches OnCommentItemClickListener only when its author
 * matches the userid given to the constructor.
 */
package com.cms.peixun.modules.course.adapter;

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
import com.cms.peixun.bean.lecture.LectureCommentJsonNew;
import com.cms.peixun.bean.lecture.LectureReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LectureReplyListAdapter  extends BaseAdapter2<LectureReplyJsonNew, LectureReplyListAdapter.Holder> {

    List<LectureReplyJsonNew> list = new ArrayList<LectureReplyJsonNew>();

    /**
     * Set through setOnCommentItemClickListener; while null, comment taps do nothing.
     */
    OnCommentItemClickListener onCommentItemClickListener;
    OnItemClickListener onItemClickListener;
    /**
     * Id of the current user; a comment tap is forwarded only when the comment's UserId equals it.
     */
    int userid = 0;
    String http_base;
    /**
     * getItemViewType returns this for items with IsDel set and viewType_view for all others.
     */
    protected int viewType_del_view = 1;
    protected int viewType_view = 0;
    /**
     * Placeholder avatars returned by getSexDrawable; they stay null until initHead runs.
     */
    private Drawable defaultNull;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    /**
     * Applied through replace to every content span, whether in a row, a quote or a comment,
     * before it is displayed.
     */
    private TextForTextToImage textContentParser;

    public LectureReplyListAdapter(Context context, List<LectureReplyJsonNew> list, int userid) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(context);
        this.userid = userid;
        textContentParser = new TextForTextToImage(context);
        // Loads the placeholder avatars in the constructor, so getSexDrawable has drawables before
        // the first row is bound.
        initHead();
    }

    /**
     * Only the fields of the chosen layout are set; a deleted row leaves ll_view, content, time,
     * comment, quote and attachment fields null, so fillView must branch on the same view type.
     */
    @Override
    protected View getView(int position) {
        Holder holder = new Holder();
        LectureReplyJsonNew info = getItem(position);
        int type = getItemViewType(position);
        View view = null;

        if (type == viewType_del_view) {
            view = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        } else if (type == viewType_view) {
            view = mInflater.inflate(R.layout.consult_reply_list_item, null);
            holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_syscontent = (TextView) view.findViewById(R.id.tv_syscontent);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_re_send = (TextView) view.findViewById(R.id.tv_re_send);

            holder.ll_comment = (LinearLayout) view
                    .findViewById(R.id.ll_comment);
            holder.ll_ref = (LinearLayout) view.findViewById(R.id.ll_ref);
            holder.gv_attachment = (NoScrollGridView) view
                    .findViewById(R.id.gv_attachment);
            holder.tv_ref = (TextView) view.findViewById(R.id.tv_ref);
        }

        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final Holder holder, final LectureReplyJsonNew info, int position) {
        // Any exception while binding is printed and stops the binding, leaving the rest of the
        // row as it was.
        try {
            // Options are built for each bind because the placeholder depends on this reply's Sex;
            // unlike lecture covers, avatars are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(getSexDrawable(info.Sex))
                    .showImageOnFail(getSexDrawable(info.Sex))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(false)
                    .build();
            // Deleted rows show the avatar too; Avatar is appended to http_base as a path.
            ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avator, options);
            int type = getItemViewType(position);
            if (type == viewType_del_view) {
                holder.tv_username.setText(info.UserName);
                // The strike-through flag is added to the paint's existing flags.
                holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // A deleted row still shows its global number, struck through like the tip.
                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//中间横线
            } else if (type == viewType_view) {
                // The whole row container reports the reply; with no listener set, the tap is
                // ignored.
                holder.ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            onItemClickListener.onItemClick(info);
                        }

                    }
                });
                holder.tv_username.setText(info.UserName);
                if (TextUtils.isEmpty(info.SysContent)) {
                    holder.tv_syscontent.setVisibility(View.GONE);
                    holder.tv_syscontent.setText("");
                } else {
                    holder.tv_syscontent.setVisibility(View.VISIBLE);
                    holder.tv_syscontent.setText(info.SysContent);
                }

                // The resend label appears when the two numbers differ. For example, ReplyNo 3
                // with ReplyGlobalNo 7 shows 重发第3条, and equal numbers hide the label.
                if(info.ReplyNo != info.ReplyGlobalNo) {
                    holder.tv_re_send.setVisibility(View.VISIBLE);
                    holder.tv_re_send.setText("重发第"+info.ReplyNo+"条");
                } else {
                    holder.tv_re_send.setVisibility(View.GONE);
                }

                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_time.setText(info.ReplyTime);
                // ReplyContent is first parsed as HTML, then the resulting span goes through
                // textContentParser.
                SpannableString span = new SpannableString(Html.fromHtml(info.ReplyContent));
                holder.tv_content.setText(textContentParser.replace(span));
                // The attachment grid gets an adapter only when there are attachments; otherwise
                // it is left as it is.
                if (info.Attachments != null && info.Attachments.size() > 0) {
                    AttachmentAdapter entityAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
                    holder.gv_attachment.setAdapter(entityAdapter);
                }
                // This reply is passed as the owner, so taps on its comments report this reply.
                if (info.Comments != null && info.Comments.size() > 0) {
                    holder.ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(holder.ll_comment, info, info.Comments);
                } else {
                    holder.ll_comment.setVisibility(View.GONE);
                }

                if (info.RefReply != null && info.RefReply.size() > 0) {
                    holder.tv_ref.setVisibility(View.VISIBLE);
                    // The label names only the first quoted reply's number, although addRefView
                    // renders every quoted reply.
                    holder.tv_ref
                            .setText("引用第(" + info.RefReply.get(0).ReplyNo
                                    + ")条");
                    // setFlags replaces the paint's flags with underline alone, unlike the
                    // strike-through lines above, which OR into the existing flags.
                    holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.tv_ref.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each tap flips this row's quote area, whatever other rows show.
                            if (holder.ll_ref.getVisibility() == View.VISIBLE) {
                                holder.ll_ref.setVisibility(View.GONE);
                            } else {
                                holder.ll_ref.setVisibility(View.VISIBLE);
                                // Expanding rebuilds the quote views each time, and addRefView
                                // clears ll_ref first so repeated expands do not duplicate them;
                                // collapsing only hides them.
                                addRefView(holder.ll_ref, info, info.RefReply);
                            }
                        }
                    });
                } else {
                    // When the reply quotes nothing, both the label and the quote area are hidden.
                    holder.tv_ref.setVisibility(View.GONE);
                    holder.ll_ref.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 区分布局
     */
    @Override
    public int getItemViewType(int position) {
        // Any item with IsDel set gets the deleted layout, whatever its other fields hold.
        LectureReplyJsonNew replyNew = this
                .getItem(position);
        if (replyNew.IsDel) {
            return viewType_del_view;
        } else {
            return viewType_view;
        }
    }

    /**
     * 添加引用回复
     */
    private void addRefView(LinearLayout ll_ref, LectureReplyJsonNew info,
                            List<LectureReplyJsonNew> comments) {
        // Clears the container, then inflates one entry for each quoted reply, with 10-pixel
        // margins on every side.
        try {
            ll_ref.removeAllViews();
            for (int i = 0; i < comments.size(); i++) {
                final LectureReplyJsonNew comment = comments.get(i);
                View view = LayoutInflater.from(mContext).inflate(
                        R.layout.reply_ref_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                view.setLayoutParams(layoutParams);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view
                        .findViewById(R.id.tv_content);
                TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                LinearLayout ll_comment = (LinearLayout) view
                        .findViewById(R.id.ll_comment);
                tv_name.setText(comment.UserName);
                tv_time.setText(comment.ReplyTime);
                SpannableString span = new SpannableString(Html.fromHtml(comment.ReplyContent));
                tv_content.setText(textContentParser.replace(span));
                // Quoted entries show BaseNo, whereas the row itself shows GlobalNo.
                tv_num.setText("第" + comment.BaseNo + "条");
                if (comment.Attachments != null && comment.Attachments.size() > 0) {
                    NoScrollGridView attachmentGrid = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    AttachmentAdapter entityAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(comment.Attachments));
                    attachmentGrid.setAdapter(entityAdapter);
                }
                // Comments nested under a quoted entry get the quoted reply as owner, so their
                // taps report the quoted reply rather than the row's reply.
                ll_ref.addView(view);
                if (comment.Comments != null && comment.Comments.size() > 0) {
                    ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(ll_comment, comment, comment.Comments);
                } else {
                    ll_comment.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // An exception stops building further entries, and entries already added stay in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the comment list under ll_comment from scratch, one consult_reply_comment_item per
     * comment, with the time shown as 于CreateTime批注.
     */
    private void addCommentView(LinearLayout ll_comment, LectureReplyJsonNew info, List<LectureCommentJsonNew> comments) {
        try {
            ll_comment.removeAllViews();
            for (int i = 0; i < comments.size(); i++) {
                final LectureCommentJsonNew comment = comments.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.consult_reply_comment_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                view.setLayoutParams(layoutParams);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view
                        .findViewById(R.id.tv_content);
                tv_name.setText(comment.UserName);
                tv_time.setText("于" + comment.CreateTime + "批注");
                SpannableString span = new SpannableString(Html.fromHtml(comment.CommentContent));
                tv_content.setText(textContentParser.replace(span));
                if (comment.Attachments != null && comment.Attachments.size() > 0) {
                    NoScrollGridView attachmentGrid = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    AttachmentAdapter entityAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(comment.Attachments));
                    attachmentGrid.setAdapter(entityAdapter);
                }
                // Every comment view is clickable, but catchEditCommentTap forwards only the
                // current user's own comments.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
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
     * Receives the reply whose row container was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(LectureReplyJsonNew info);
    }

    /**
     * Receives the owning reply and the tapped comment, and is called only for comments written by
     * userid.
     */
    public interface OnCommentItemClickListener {
        void onItemClick(LectureReplyJsonNew info, LectureCommentJsonNew comment);
    }

    public void setOnCommentItemClickListener(
            OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    private void catchEditCommentTap(LectureReplyJsonNew info, LectureCommentJsonNew comment) {
        // Both conditions must hold; a comment by another user, or no registered listener, makes
        // the tap do nothing.
        if (userid == comment.UserId && onCommentItemClickListener != null) {
            onCommentItemClickListener.onItemClick(info, comment);
        }
    }

    /**
     * One holder type serves both layouts, and which fields are set depends on the view type
     * chosen in getView.
     */
    class Holder {
        LinearLayout ll_view;
        CircularImage2 iv_avator;
        TextView tv_username;
        TextView tv_del_tip;
        TextView tv_num;
        TextView tv_syscontent;
        TextView tv_time;
        TextView tv_content;
        LinearLayout ll_comment;
        LinearLayout ll_ref;
        TextView tv_ref;
        NoScrollGridView gv_attachment;
        TextView tv_re_send;
    }
    /**
     * Sex 1 and 2 map to the man and woman placeholders, and 0 or any other value gives the
     * neutral one.
     */
    private Drawable getSexDrawable(int sex) {
        Drawable d = defaultNull;
        switch (sex) {
            case 0:
                d = defaultNull;
                break;
            case 1:
                d = defaultAvatorMan;
                break;
            case 2:
                d = defaultAvatorWoman;
                break;
        }
        return d;
    }
    /**
     * Loads the three placeholders from mipmap resources through mContext, so getSexDrawable
     * returns null until this has run.
     */
    @Override
    public void initHead(){
        defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
        defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
    }
}
