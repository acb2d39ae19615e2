/*
 * Renders a meeting's replies as list rows, choosing one of two layouts by each reply's IsDelete
 * flag. A deleted reply gets a struck-through stub. Any other reply gets a full row with avatar,
 * content, attachments, annotations and an optional quoted-reply panel. getItemViewType picks the
 * layout, getView inflates it and stores a Holder in the view's tag, and fillView binds one reply
 * onto that holder. Annotation and quoted-reply rows are built on the fly by addCommentView and
 * addRefView, which both clear their container first.
 */
package com.cms.peixun.activity.meeting.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.meeting.PlatformMeetingCommentJsonNew;
import com.cms.peixun.bean.meeting.PlatformMeetingReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MeetingReplyListAdapter extends BaseAdapter2<PlatformMeetingReplyJsonNew, MeetingReplyListAdapter.Holder> {
    /**
     * Receives taps on a normal row's body; while it is null, such taps do nothing.
     */
    OnItemClickListener onItemClickListener;
    /**
     * Receives taps on annotation rows, but catchEditCommentTap forwards only annotations written
     * by the current viewer.
     */
    OnCommentItemClickListener onCommentItemClickListener;
    /**
     * The constructor replaces this empty default with the same list object it hands to the base
     * class.
     */
    List<PlatformMeetingReplyJsonNew> list = new ArrayList<PlatformMeetingReplyJsonNew>();
    /**
     * Server base URL that is put in front of each reply's relative Avatar path.
     */
    String http_base;

    public MeetingReplyListAdapter(Context context, List<PlatformMeetingReplyJsonNew> list, int userid) {
        super(context, list);
        this.list = list;
        http_base = Constants.getHttpBase(context);
        // userid is the viewer's id, compared with each annotation's UserId to decide whether a
        // tap on it is forwarded.
        this.userid = userid;
        textContentParser = new TextForTextToImage(context);
        // Loads the placeholder drawables that getSexDrawable returns; until this runs they are
        // null.
        initHead();
    }

    /**
     * This initializer runs right after the super constructor and before the constructor body, so
     * the value assigned in the constructor is the one that stays.
     */
    int userid = 0;

    @Override
    protected View getView(final int position) {
        // The same type decides which layout is inflated here and which branch fillView takes, so
        // fillView reads only the Holder fields that were set for that layout.
        int type = getItemViewType(position);
        Holder holder = new Holder();
        View view = null;
        // The deleted layout sets only avatar, name, tip and number; every other Holder field
        // stays null for such rows.
        if (type == viewType_del_view) {
            view = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
            holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
            holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
        } else if(type == viewType_view) {
            view=mInflater.inflate(R.layout.consult_reply_list_item,null);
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
        // view is not null here because getItemViewType returns only viewType_del_view or
        // viewType_view.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(final Holder holder, final PlatformMeetingReplyJsonNew info, int position) {
        // Any exception while binding is printed and swallowed, so the row stays partly filled and
        // the list keeps running.
        try {
            //处理图片
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(getSexDrawable(info.Sex)) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(getSexDrawable(info.Sex)) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(false)
                    .build();
            // An empty or failing URL shows the placeholder that matches Sex, for example Sex 2
            // gives the female default; DisplayImageOptions are rebuilt on every bind.
            ImageLoader.getInstance().displayImage(http_base + info.Avatar, holder.iv_avator, options);

            // Recomputed from position rather than stored in the holder; it matches the inflated
            // layout because getView applied the same IsDelete test.
            int type = getItemViewType(position);
            if(type == viewType_del_view){
                holder.tv_username.setText(info.UserName);
                // The strike-through flag is added to the paint's existing flags.
                holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                // Deleted rows show ReplyGlobalNo, e.g. "第12条", while normal rows show ReplyNo.
                holder.tv_num.setText("第" + info.ReplyGlobalNo + "条");
                holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else if(type == viewType_view){
                // A new listener is set on each bind, so a tap reports the reply bound most
                // recently to this row.
                holder.ll_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null){
                            onItemClickListener.onItemClick(info);
                        }
                    }
                });
                holder.tv_username.setText(info.UserName);
                // Empty or null SysContent hides the line and also clears its text.
                if(TextUtils.isEmpty(info.SysContent)){
                    holder.tv_syscontent.setVisibility(View.GONE);
                    holder.tv_syscontent.setText("");
                }else{
                    holder.tv_syscontent.setVisibility(View.VISIBLE);
                    holder.tv_syscontent.setText(info.SysContent);
                }
                // A reply whose ReplyNo differs from ReplyGlobalNo gets a repost label: with
                // ReplyNo 5 and ReplyGlobalNo 8 the label shows "重发第", then GlobalNo, then "条",
                // and the row number shows 5.
                if(info.ReplyNo != info.ReplyGlobalNo){
                    holder.tv_re_send.setVisibility(View.VISIBLE);
                    holder.tv_re_send.setText("重发第" + info.GlobalNo + "条");
                }else{
                    holder.tv_re_send.setVisibility(View.GONE);
                }
                holder.tv_num.setText("第" + info.ReplyNo + "条");
                holder.tv_time.setText(info.ReplyTime);


                // ReplyContent is parsed as HTML, wrapped in a SpannableString and passed through
                // textContentParser.replace; quoted replies and annotations are shown the same
                // way.
                SpannableString spannableString = new SpannableString(Html.fromHtml(info.ReplyContent));
                holder.tv_content.setText(textContentParser.replace(spannableString));


                // The attachment grid is given a new AttachmentAdapter only when the reply has at
                // least one attachment.
                if(info.Attachments != null && info.Attachments.size()>0){
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, info.Attachments);
                    holder.gv_attachment.setAdapter(adapter);
                }

                //处理评论
                if(info.Comments != null && info.Comments.size()>0){
                    // Annotations are rebuilt as child views on every bind; addCommentView clears
                    // the container first, so rebinding does not duplicate them.
                    holder.ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(holder.ll_comment, info, info.Comments);
                }else{
                    holder.ll_comment.setVisibility(View.GONE);
                }


                //处理引用
                if(info.RefReply != null && info.RefReply.size() > 0){
                    holder.tv_ref.setVisibility(View.VISIBLE);
                    // The label shows only the first quoted reply's ReplyNo, although addRefView
                    // renders every entry of RefReply.
                    holder.tv_ref.setText("引用第(" + info.RefReply.get(0).ReplyNo + ")条");
                    holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                    holder.tv_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap toggles the quote panel; opening it rebuilds the quoted
                            // rows from RefReply every time, while closing only hides them.
                            if(holder.ll_ref.getVisibility() == View.VISIBLE){
                                holder.ll_ref.setVisibility(View.GONE);
                            }else{
                                holder.ll_ref.setVisibility(View.VISIBLE);
                                addRefView(holder.ll_ref, info, info.RefReply);
                            }
                        }
                    });


                } else{
                    // The label and the panel are both hidden, so a panel opened earlier on this
                    // holder does not stay visible.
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

    protected int viewType_del_view = 1;
    protected int viewType_view = 0;

    @Override
    public int getItemViewType(int position) {
        // Only two types are returned: 1 for replies flagged IsDelete and 0 for all others.
        int type = viewType_view;
        PlatformMeetingReplyJsonNew pmrjn = this.getItem(position);
        if(pmrjn.IsDelete){
            type = viewType_del_view;
        }
        return type;
    }

    /**
     * One holder class serves both layouts; getView fills only the fields its layout contains.
     */
    class Holder {
        LinearLayout ll_view;
        CircularImage2 iv_avator;

        TextView tv_username;
        TextView tv_syscontent;
        TextView tv_num;
        TextView tv_time;
        TextView tv_content;

        TextView tv_ref;
        LinearLayout ll_ref;
        LinearLayout ll_comment;
        TextView tv_re_send;

        NoScrollGridView gv_attachment;

        //删除的
        TextView tv_del_tip;
    }

    /**
     * Clears ll_inner, then adds one row per quoted reply, each with its own attachments and
     * annotations.
     */
    private void addRefView(LinearLayout ll_inner, PlatformMeetingReplyJsonNew pmrjn, List<PlatformMeetingReplyJsonNew> list){
        try {
            ll_inner.removeAllViews();
            for(int i = 0; i < list.size(); i++){
                PlatformMeetingReplyJsonNew p = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.reply_ref_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes raw pixel values, so each row gets 10 px on every side.
                layoutParams.setMargins(10, 10, 10, 10);
                view.setLayoutParams(layoutParams);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
                final LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

                tv_name.setText(p.UserName);
                tv_time.setText(p.ReplyTime);
                SpannableString spannableString = new SpannableString(Html.fromHtml(p.ReplyContent));
                tv_content.setText(textContentParser.replace(spannableString));

                // Quoted rows show BaseNo, not ReplyNo or ReplyGlobalNo.
                tv_num.setText("第" + p.BaseNo + "条");

                //添加附件
                if(p.Attachments != null && p.Attachments.size()>0){
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, p.Attachments);
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(adapter);
                }

                ll_inner.addView(view);

                //添加评论
                if(p.Comments != null && p.Comments.size()>0){
                    ll_comment.setVisibility(View.VISIBLE);
                    addCommentView(ll_comment, p, p.Comments);
                }else{
                    ll_comment.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Clears ll_inner, then adds one row per annotation; info is the reply that owns these
     * annotations and is what a tap reports.
     */
    private void addCommentView(LinearLayout ll_inner, final PlatformMeetingReplyJsonNew info, List<PlatformMeetingCommentJsonNew> list){
        try {
            ll_inner.removeAllViews();
            for(int i = 0; i < list.size(); i++){
                final PlatformMeetingCommentJsonNew p = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.consult_reply_comment_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                view.setLayoutParams(layoutParams);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                tv_name.setText(p.UserName);
                tv_time.setText("于" + p.CreateTime + "批注");
                SpannableString spannableString = new SpannableString(Html.fromHtml(p.CommentContent));
                tv_content.setText(textContentParser.replace(spannableString));

                //添加附件
                if(p.Attachments != null && p.Attachments.size()>0){
                    AttachmentAdapter adapter = new AttachmentAdapter(mContext, p.Attachments);
                    NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
                    gv_attachment.setAdapter(adapter);
                }

                // Every annotation row is clickable, but catchEditCommentTap decides whether the
                // tap is forwarded.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        catchEditCommentTap(info, p);
                    }
                });

                ll_inner.addView(view);
            }
        }catch (Exception ex){
            // A failure part-way leaves the rows added so far in place; the exception is only
            // printed.
            ex.printStackTrace();
        }
    }

    private TextForTextToImage textContentParser;

    public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    private void catchEditCommentTap(PlatformMeetingReplyJsonNew info, PlatformMeetingCommentJsonNew comment) {
        // Forwards only when the annotation's UserId equals the viewer's userid and a listener is
        // set; with userid 42, an annotation by user 7 is ignored.
        if(userid == comment.UserId)
            if(onCommentItemClickListener != null){
                onCommentItemClickListener.onItemClick(info, comment);
            }

    }


    /**
     * Sex 1 gives the male default, 2 the female default, and 0 or any other value the neutral
     * one.
     */
    private Drawable getSexDrawable(int sex) {
        Drawable drawable = defaultNull;
        switch (sex) {
            default:
                drawable = defaultNull;
                break;
            case 0: {
                drawable = defaultNull;
                break;
            }
            case 1: {
                drawable = defaultAvatorMan;
                break;
            }
            case 2: {
                drawable = defaultAvatorWoman;
                break;
            }
        }
        return drawable;
    }


    private Drawable defaultNull;
    private Drawable defaultAvatorMan = null;
    private Drawable defaultAvatorWoman = null;

    @Override
    public void initHead() {
        //init drawable
        defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
        defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
        defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
    }

    public interface OnItemClickListener {
        public void onItemClick(PlatformMeetingReplyJsonNew info);
    }

    /**
     * For annotations inside a quoted panel, info is the quoted reply, not the row's reply.
     */
    public interface OnCommentItemClickListener {
        public void onItemClick(PlatformMeetingReplyJsonNew info, PlatformMeetingCommentJsonNew comment);
    }
}
