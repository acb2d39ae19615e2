/*
 * Renders reply entries as one of two row layouts, chosen per row by getItemViewType from the
 * entry's IsDelete flag. Deleted replies get a compact row with struck-through text. Other replies
 * get a full row with system text, content, attachments, comments and quoted replies. getView
 * inflates the layout and keeps the looked-up widgets in a Holder, and fillView binds an entry
 * into it. addRefView and addCommentView build quoted replies and comments as child views, sharing
 * the text parser and the avatar drawables that initHead loads from the constructor. Row taps go
 * to OnItemClickListener, and comment taps reach OnCommentItemClickListener only for the comment's
 * own author.
 */
package com.cms.peixun.activity.result_show.adapter;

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
import com.cms.peixun.bean.consult.ConsultCommentsEntity;
import com.cms.peixun.bean.harvest.HarvestRepliesEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ResultsReplyListAdapter extends BaseAdapter2<HarvestRepliesEntity, ResultsReplyListAdapter.Holder> {
    /**
     * The constructor points this at the same list reference it passes to the base class,
     * replacing the empty default.
     */
    List<HarvestRepliesEntity> list = new ArrayList<>();
    OnItemClickListener onItemClickListener;
    private TextForTextToImage textContentParser;
    OnCommentItemClickListener onCommentItemClickListener;
    /**
     * Id of the current user, compared with each comment's UserId in catchEditCommentTap to decide
     * whether a tap is forwarded; it is 0 unless the constructor is given another value.
     */
    int userid = 0;

    public ResultsReplyListAdapter(Context context, List<HarvestRepliesEntity> list, int userid) {
        super(context, list);
        this.list = list;
        // Base address that fillView puts in front of each entry's Avatar path.
        http_base = Constants.getHttpBase(context);
        this.userid = userid;
        textContentParser = new TextForTextToImage(context);
        // Loads the default avatar drawables that getSexDrawable returns; until this runs those
        // fields are null, so it has to come before any row is filled.
        initHead();
    }

    /**
     * Row type codes returned by getItemViewType: 1 for deleted replies and 0 for all others.
     * getView and fillView branch on the same two fields, so both stay in step.
     */
    protected int viewType_del_view = 1;
    protected int viewType_view = 0;

    @Override
    protected View getView(int position) {
        ResultsReplyListAdapter.Holder holder = new ResultsReplyListAdapter.Holder();
        // getItemViewType only returns the two codes tested below, so one branch always inflates a
        // layout.
        View view = null;
        final HarvestRepliesEntity info = getItem(position);
        if (getItemViewType(position) == viewType_del_view) {
            // Deleted rows look up only the avatar, name, tip and number widgets; the other Holder
            // fields stay null, so fillView's delete branch must touch only these four.
            view = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        } else if (getItemViewType(position) == viewType_view) {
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
        // Attaches the Holder to the view so binding code can reach the looked-up widgets without
        // another findViewById.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(ResultsReplyListAdapter.Holder holder, final HarvestRepliesEntity info, int position) {
        try {
            // Both the empty-URI placeholder and the failed-load placeholder come from the entry's
            // Sex code; for example, Sex 2 gives the woman default. Loaded images are cached in
            // memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(getSexDrawable(info.Sex))
                    .showImageOnFail(getSexDrawable(info.Sex)).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(false).build();

            // Runs for both row types, since both layouts have an iv_avator.
            ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avator, options);
            if (getItemViewType(position) == viewType_del_view) {
                holder.tv_username.setText(info.RealName);
                // The strike-through flag is added to the paint's existing flags.
                holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Shows the reply's global number, struck through like the tip; for example,
                // GlobalNo 7 gives "第7条".
                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if (getItemViewType(position) == viewType_view) {
                // A new listener is set on each bind, so a tap reports the entry bound at that
                // time; nothing happens if no listener is registered.
                holder.ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(info);
                        }
                    }
                });
                holder.tv_username.setText(info.UserName);

                // Hidden and emptied when SysContent is null or empty.
                if (TextUtils.isEmpty(info.SysContent)) {
                    holder.tv_syscontent.setVisibility(View.GONE);
                    holder.tv_syscontent.setText("");
                } else {
                    holder.tv_syscontent.setVisibility(View.VISIBLE);
                    holder.tv_syscontent.setText(info.SysContent);
                }

                // The resend label shows only when ReplyNo differs from ReplyGlobalNo and the
                // reply is not deleted. For example, ReplyNo 3 with ReplyGlobalNo 10 shows
                // "重发第3条", while equal numbers hide the label.
                if (info.ReplyNo != info.ReplyGlobalNo && !info.IsDelete) {
                    holder.tv_re_send.setVisibility(View.VISIBLE);
                    holder.tv_re_send.setText("重发第" + info.ReplyNo + "条");
                } else {
                    holder.tv_re_send.setVisibility(View.GONE);
                }
                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_time.setText(info.ReplyTime);
                // The reply content is parsed as HTML first, and textContentParser then rewrites
                // the spanned result before it is displayed.
                SpannableString span = new SpannableString(Html.fromHtml(info.ReplyContent));
                CharSequence emojiText = textContentParser.replace(span);

                holder.tv_content.setText(emojiText);
                // The grid gets an adapter only when there are attachments; with none, the grid is
                // not touched.
                if (info.Attachments != null && info.Attachments.size() > 0) {
                    AttachmentAdapter mAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
                    holder.gv_attachment.setAdapter(mAdapter);
                }

                // addCommentView clears ll_comment before adding rows, so a repeated bind rebuilds
                // the comments rather than appending to them.
                if (info.Comments != null && info.Comments.size() > 0) {
                    holder.ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(holder.ll_comment, info, info.Comments);
                } else {
                    holder.ll_comment.setVisibility(View.GONE);
                }

                // The label names only the first quoted reply's number, for example "引用第(5)条". The
                // quoted rows themselves are built only when the label is tapped.
                if (info.RefReply != null && info.RefReply.size() > 0) {
                    holder.tv_ref.setVisibility(View.VISIBLE);
                    holder.tv_ref.setText("引用第(" + info.RefReply.get(0).ReplyNo + ")条");
                    // Replaces the paint flags with the underline flag alone, rather than
                    // combining it with the existing flags as the strike-through lines do.
                    holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    holder.tv_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap toggles on this row's own ll_ref visibility and then shows or
                            // hides it.
                            if (holder.ll_ref.getVisibility() == View.VISIBLE) {
                                holder.ll_ref.setVisibility(View.GONE);
                            } else {
                                holder.ll_ref.setVisibility(View.VISIBLE);
                                // addRefView clears ll_ref before adding rows, so opening the
                                // quote again does not stack duplicate rows.
                                addRefView(holder.ll_ref, info, info.RefReply);
                            }
                        }
                    });
                } else {
                    // The label and the container are both hidden when nothing is quoted.
                    holder.tv_ref.setVisibility(View.GONE);
                    holder.ll_ref.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, so the row stays filled only
            // up to the failing step.
            e.printStackTrace();
        }
    }

    /**
     * Receives the entry of a normal row when its ll_view is tapped; deleted rows have no such
     * listener.
     */
    public interface OnItemClickListener {
        void onItemClick(HarvestRepliesEntity item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Widget slots for both layouts; which fields are non-null depends on the row type that filled
     * them in getView.
     */
    class Holder {
        LinearLayout ll_view;
        LinearLayout ll_ref;
        TextView tv_syscontent;
        TextView tv_username;
        TextView tv_num;
        TextView tv_time;
        TextView tv_re_send;
        CircularImage2 iv_avator;
        TextView tv_del_tip;
        TextView tv_content;
        TextView tv_ref;
        LinearLayout ll_comment;
        NoScrollGridView gv_attachment;
    }

    @Override
    public int getItemViewType(int position) {
        // An IsDelete of true gives viewType_del_view (1), and false gives viewType_view (0).
        return (getItem(position).IsDelete == true ? viewType_del_view : viewType_view);
    }

    /**
     * Clears ll_ref and adds one row per quoted reply, showing its name, time, parsed content,
     * BaseNo, attachments and its own comments. An exception ends the loop but keeps the rows
     * already added.
     */
    private void addRefView(LinearLayout ll_ref, HarvestRepliesEntity entity, List<HarvestRepliesEntity> refList) {
        try {
            ll_ref.removeAllViews();
            for (int i = 0; i < refList.size(); i++) {
                HarvestRepliesEntity refInfo = refList.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.reply_ref_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixel values, so these margins are not scaled by screen
                // density.
                params.setMargins(10, 10, 10, 10);
                view.setLayoutParams(params);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

                tv_name.setText(refInfo.UserName);
                tv_time.setText(refInfo.ReplyTime);
                SpannableString span = new SpannableString(Html.fromHtml(refInfo.ReplyContent));
                CharSequence emojiText = textContentParser.replace(span);
                tv_content.setText(emojiText);
                // Quoted rows are numbered by BaseNo rather than GlobalNo; for example, BaseNo 4
                // shows "第4条".
                tv_num.setText("第" + refInfo.BaseNo + "条");

                if (refInfo.Attachments != null && refInfo.Attachments.size() > 0) {
                    AttachmentAdapter mAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(refInfo.Attachments));
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(mAdapter);
                }

                ll_ref.addView(view);
                // Comments on a quoted reply go through the same addCommentView, so a tap on them
                // passes the author check with the quoted entry as the reply.
                if (refInfo.Comments != null && refInfo.Comments.size() > 0) {
                    ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(ll_comment, refInfo, refInfo.Comments);
                } else {
                    ll_comment.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears ll_comment and adds one row per comment, showing the author, a time label, the
     * HTML-parsed MobileContents and any attachments. Each row's tap is routed through
     * catchEditCommentTap together with the owning reply.
     */
    private void addCommentView(LinearLayout ll_comment, final HarvestRepliesEntity info, List<ConsultCommentsEntity> commentList) {

        try {
            ll_comment.removeAllViews();
            for (int i = 0; i < commentList.size(); i++) {
                final ConsultCommentsEntity comment = commentList.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.consult_reply_comment_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 10, 10);
                view.setLayoutParams(params);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                tv_name.setText(comment.UserName);
                tv_time.setText("于" + comment.CreateTime + "批注");
                SpannableString span = new SpannableString(Html.fromHtml(comment.MobileContents));
                CharSequence emojiText = textContentParser.replace(span);
                tv_content.setText(emojiText);

                if (comment.Attachments != null && comment.Attachments.size() > 0) {
                    AttachmentAdapter mAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(comment.Attachments));
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(mAdapter);
                }
                // info and comment are final captures, so each row's tap reports its own comment
                // rather than the last one in the loop.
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
     * Called with the reply and the comment when the current user taps a comment they wrote.
     */
    public interface OnCommentItemClickListener {
        void onItemClick(HarvestRepliesEntity entity, ConsultCommentsEntity comment);
    }

    public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    private void catchEditCommentTap(HarvestRepliesEntity entity, ConsultCommentsEntity comment) {
        // Taps on other users' comments are ignored; if userid is 0, only comments whose UserId is
        // also 0 pass.
        if (userid == comment.UserId) {
            if (onCommentItemClickListener != null) {
                onCommentItemClickListener.onItemClick(entity, comment);
            }
        }
    }
    // ---------------------------------------头像处理-----------------------------------------

    String http_base;

    /**
     * Maps a Sex code to a default avatar: 1 gives the man drawable, 2 the woman drawable, and 0
     * or any other value the neutral one.
     */
    private Drawable getSexDrawable(int sex) {
        Drawable result = defaultNull;
        switch (sex) {
            case 0:
                result = defaultNull;
                break;
            case 1:
                result = defaultAvatorMan;
                break;
            case 2:
                result = defaultAvatorWoman;
                break;
        }
        return result;

    }

    private Drawable defaultNull;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    /**
     * Loads the three default avatar drawables from resources; the constructor calls it once.
     */
    @Override
    public void initHead() {
        defaultAvatorMan = mContext.getResources().getDrawable(
                R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(
                R.mipmap.sex_woman_default);
        defaultNull = mContext.getResources().getDrawable(
                R.mipmap.sex_null);
    }
}
