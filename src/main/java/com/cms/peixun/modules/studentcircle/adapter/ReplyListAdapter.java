/*
 * Renders the reply list of an exchange, choosing one of two row layouts from each reply's
 * IsDelete flag. A deleted reply shows only avatar, name and a struck-through number. A normal
 * reply shows its system note, re-send label, number, time, HTML content, attachment grid, nested
 * comments and an expandable quoted-reply section. addRefView builds the quoted replies and calls
 * addCommentView for their own comments. A tap on a normal row goes to OnItemClickListener. A tap
 * on a comment reaches OnCommentItemClickListener only when the comment's author matches the
 * logged-in user id. Default avatars for each sex value are loaded by initHead in the constructor
 * and used as placeholders when images are missing or fail.
 */
package com.cms.peixun.modules.studentcircle.adapter;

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
import com.cms.peixun.bean.exchange.ExchangeCommentsEntity;
import com.cms.peixun.bean.exchange.ExchangeReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter2<ExchangeReplyJsonNew,ReplyListAdapter.Holder> {

	/**
	 * Optional; while null, taps on a reply row do nothing.
	 */
	OnItemClickListener onItemClickListener;

	public interface OnItemClickListener{
		void onItemClick(ExchangeReplyJsonNew info);
	}

	/**
	 * Only receives taps on comments whose UserId equals userid; see catchEditCommentTap.
	 */
	OnCommentItemClickListener onCommentItemClickListener;

	public interface OnCommentItemClickListener{
		void onItemClick(ExchangeReplyJsonNew erjn,ExchangeCommentsEntity entity);
	}
	
	/**
	 * Holds the same list reference that is passed to the superclass.
	 */
	List<ExchangeReplyJsonNew> list = new ArrayList<ExchangeReplyJsonNew>();

	/**
	 * Compared with each comment's UserId to decide whether its tap is reported.
	 */
	int userid = 0;

    /**
     * Values returned by getItemViewType and compared in getView and fillView to keep layout and
     * filling in step.
     */
    protected int viewType_del_view = 1;
    protected int viewType_view = 0;



    /**
     * Placeholder for sex 0 and for any value other than 1 or 2.
     */
    private Drawable defaultNull;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;

	String http_base;

	/**
	 * Each reply and comment body is shown as this parser's replace result applied to the
	 * HTML-parsed text.
	 */
	private TextForTextToImage textContentParser;
	
	/**
	 * 
	 * @param context
	 * @param list
	 * @param userid 当前登陆用户的ID
	 */
	public ReplyListAdapter(Context context, List<ExchangeReplyJsonNew> list,int userid) {
		super(context, list);
        this.list = list;
		http_base = Constants.getHttpBase(context);
		this.userid = userid;
		textContentParser = new TextForTextToImage(context);

		// Must run before any row is filled, because getSexDrawable reads the drawables it loads.
		initHead();//加载不同性别的默认头像
	}

	@Override
	protected View getView(int position) {
		// A fresh Holder per row; only the fields found in the chosen layout are set, and the
		// others stay null.
		Holder holder = new Holder();
		ExchangeReplyJsonNew info = getItem(position);
		int viewType = getItemViewType(position);
		View convertView = null;
		
        // The deleted layout binds no ll_view, tv_time or content views, so fillView touches only
        // its four fields for this type.
        if(viewType == viewType_del_view){  
        	convertView = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
        	holder.iv_avator = (CircularImage2) convertView.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_del_tip =  (TextView) convertView.findViewById(R.id.tv_del_tip);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            
        }else if(viewType == viewType_view){
        	convertView = mInflater.inflate(R.layout.consult_reply_list_item, null);
			holder.ll_view = (LinearLayout) convertView.findViewById(R.id.ll_view);
        	holder.iv_avator = (CircularImage2) convertView.findViewById(R.id.iv_avator);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_syscontent = (TextView) convertView.findViewById(R.id.tv_syscontent);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        	holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_re_send= (TextView) convertView.findViewById(R.id.tv_re_send);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.ll_ref = (LinearLayout) convertView.findViewById(R.id.ll_ref);
			holder.gv_attachment = (NoScrollGridView) convertView.findViewById(R.id.gv_attachment);
			holder.tv_ref = (TextView) convertView.findViewById(R.id.tv_ref);
        }
        convertView.setTag(holder);
        
		return convertView;
	}
	
	@Override
	protected void fillView(final Holder holder, final ExchangeReplyJsonNew info, int position) {
        try {
    		// Options are built per row so that an empty or failed avatar falls back to the
    		// drawable for that reply's Sex.
    		DisplayImageOptions options = new DisplayImageOptions.Builder()
    		.showImageForEmptyUri(getSexDrawable(info.Sex)).showImageOnFail(getSexDrawable(info.Sex))
    		.cacheInMemory(true).cacheOnDisk(true)
    		.considerExifParams(false)
    		.build();
    		
    		ImageLoader.getInstance().displayImage(
    				http_base + info.Avatar, holder.iv_avator, options);

            // The type is recomputed from IsDelete so the same branch as in getView is taken and
            // only bound fields are used.
            int viewType = getItemViewType(position);
            if(viewType == viewType_del_view){
            	holder.tv_username.setText(info.UserName);
                // The strike-through flag is added to the paint's existing flags.
                holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Deleted rows are numbered by BaseNo, so BaseNo 5 shows "第5条", struck through
                // like the tip above.
                holder.tv_num.setText("第" + info.BaseNo + "条");
                holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                
            }else if(viewType == viewType_view){

				// The listener captures this row's reply and checks for a registered listener only
				// when tapped.
				holder.ll_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onItemClickListener != null){
							onItemClickListener.onItemClick(info);
						}
					}
				});

				holder.tv_username.setText(info.UserName);
                
                // A null or empty SysContent hides the line and clears its text.
                if(TextUtils.isEmpty(info.SysContent)){
                	holder.tv_syscontent.setVisibility(View.GONE);
                	holder.tv_syscontent.setText("");
                }else{
                	holder.tv_syscontent.setVisibility(View.VISIBLE);
                	holder.tv_syscontent.setText(info.SysContent);
                }

				// The re-send label appears only when ReplyNo differs from ReplyGlobalNo; for
				// example, ReplyNo 3 with ReplyGlobalNo 8 shows "重发第3条".
				if(info.ReplyNo!=info.ReplyGlobalNo){
					holder.tv_re_send.setVisibility(View.VISIBLE);
					holder.tv_re_send.setText("重发第"+info.ReplyNo+"条");
				}else{
					holder.tv_re_send.setVisibility(View.GONE);
				}
                // Normal rows are numbered by GlobalNo, unlike deleted rows, which use BaseNo.
                holder.tv_num.setText("第" + info.GlobalNo + "条");
                holder.tv_time.setText(info.ReplyTime);
        
				// HTML is parsed into styled text first, then passed through the parser before
				// display.
				SpannableString spannableString = new SpannableString(Html.fromHtml(info.ReplyContent));
				holder.tv_content.setText(textContentParser.replace(spannableString));
				
				// The attachment grid gets an adapter only when the reply has at least one
				// attachment.
				if(info.Attachments!=null&&info.Attachments.size()>0){
					AttachmentAdapter adapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
					holder.gv_attachment.setAdapter(adapter);
				}
				
				if(info.Comments!=null&&info.Comments.size()>0){
					holder.ll_comment.setVisibility(View.VISIBLE);
					addCommentView(holder.ll_comment,info,info.Comments);
				}else{
					holder.ll_comment.setVisibility(View.GONE);
				}
				
				if(info.RefReply!=null&&info.RefReply.size()>0){
					holder.tv_ref.setVisibility(View.VISIBLE);
					// The label names only the first quoted reply's ReplyNo, but expanding renders
					// every entry of RefReply.
					holder.tv_ref.setText("引用第(" + info.RefReply.get(0).ReplyNo + ")条");
					// setFlags here sets the paint's flags to the underline flag alone, not OR-ed
					// with the existing flags as the strike-through lines do.
					holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.tv_ref.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggles the quote section; each expansion rebuilds its children
							// through addRefView.
							if(holder.ll_ref.getVisibility() == View.VISIBLE){
								holder.ll_ref.setVisibility(View.GONE);
							}else{
								holder.ll_ref.setVisibility(View.VISIBLE);
								addRefView(holder.ll_ref, info, info.RefReply);
							}
						}
					});
				}else{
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

	@Override
    public int getItemViewType(int position) {
		ExchangeReplyJsonNew info = getItem(position);
        if (info.IsDelete){
            return viewType_del_view;
        }else{
            return viewType_view;
        }
    }
	
	/**
	 * Row views for both layouts; which fields are non-null depends on the row type chosen in
	 * getView.
	 */
	class Holder {

        CircularImage2 iv_avator; // 回复人头像

        TextView tv_username;// 回复人姓名

        TextView tv_syscontent;// 申请说明
        
        TextView tv_del_tip;  // 已删除 

        TextView tv_num; // 回复第多少条

        TextView tv_time; // 回复时间

        TextView tv_content; //回复内容

        /**
         * Re-send label, visible only when a reply's ReplyNo and ReplyGlobalNo differ.
         */
        TextView tv_re_send;

        LinearLayout ll_comment;

        /**
         * Container for quoted replies, filled on demand by addRefView.
         */
        LinearLayout ll_ref;

        LinearLayout ll_view;

        NoScrollGridView gv_attachment;

		/**
		 * Tappable quote label that toggles ll_ref.
		 */
		TextView tv_ref;

    }


	/**
	 * 添加引用回复
	 *
	 * @param llRef
	 * @param list
	 */
	private void addRefView(LinearLayout llRef, ExchangeReplyJsonNew erjn, List<ExchangeReplyJsonNew> list) {
		try {
			// Clearing first keeps repeated expansions from stacking duplicate quote views.
			llRef.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				ExchangeReplyJsonNew info = list.get(i);
				View view = LayoutInflater.from(mContext).inflate(R.layout.reply_ref_item, null);
				// Each quote fills the width, wraps its height and has a 10-pixel margin on every
				// side.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setMargins(10, 10, 10, 10);
				view.setLayoutParams(ll);

				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
				TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
				LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);


				tvName.setText(info.UserName);
				tvTime.setText(info.ReplyTime);

				SpannableString spannableString = new SpannableString(Html.fromHtml(info.ReplyContent));
				tvContent.setText(textContentParser.replace(spannableString));
				// Quoted replies are numbered by their BaseNo, as with deleted rows.
				tvNum.setText("第" + info.BaseNo + "条");


				if (info.Attachments != null && info.Attachments.size() > 0) {
					AttachmentAdapter adapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
					NoScrollGridView attament = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
					attament.setAdapter(adapter);
				}

				llRef.addView(view);

				// The quoted reply, not the outer row, is passed as the owner, so taps on these
				// comments report the quoted reply.
				if(info.Comments!=null&&info.Comments.size()>0){
					ll_comment.setVisibility(View.VISIBLE);
					addCommentView(ll_comment,info,info.Comments);
				}else{
					ll_comment.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 添加批注
	 * @param llComment
	 * @param list
	 */
	private void addCommentView(LinearLayout llComment,final ExchangeReplyJsonNew info, List<ExchangeCommentsEntity> list){
		try {
			llComment.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				final ExchangeCommentsEntity entity = list.get(i);
				View commentView = LayoutInflater.from(mContext).inflate(R.layout.consult_reply_comment_item, null);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.setMargins(10, 10, 10, 10);
				commentView.setLayoutParams(ll);

				TextView tv_name = (TextView) commentView.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) commentView.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) commentView.findViewById(R.id.tv_content);

				tv_name.setText(entity.UserName);
				// The time line wraps CreateTime in fixed text, giving "于" + CreateTime + "批注".
				tv_time.setText("于" + entity.CreateTime + "批注");

				// An empty or null comment body leaves tv_content with whatever text the inflated
				// layout provides.
				if (!TextUtils.isEmpty(entity.CommentContent)) {
					SpannableString spannableString = new SpannableString(Html.fromHtml(entity.CommentContent));
					tv_content.setText(textContentParser.replace(spannableString));
				}


				if (entity.Attachments != null && entity.Attachments.size() > 0) {
					AttachmentAdapter adapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(entity.Attachments));
					NoScrollGridView attament = (NoScrollGridView) commentView.findViewById(R.id.gv_attachment);
					attament.setAdapter(adapter);
				}

				// Every comment view is tappable, but catchEditCommentTap filters which taps reach
				// the listener.
				commentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						catchEditCommentTap(info,entity);
					}
				});
				llComment.addView(commentView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener){
		this.onCommentItemClickListener = onCommentItemClickListener;
	}

	private void catchEditCommentTap(ExchangeReplyJsonNew erjn,ExchangeCommentsEntity entity){
		// Both conditions must hold: with userid 42, a comment whose UserId is 42 is reported only
		// if a listener has been set.
		if(userid==entity.UserId&&onCommentItemClickListener!=null){
			onCommentItemClickListener.onItemClick(erjn,entity);
		}
	}

	/**
	 * Maps sex 1 to the male default, 2 to the female default, and 0 or any other value to
	 * defaultNull.
	 */
	private Drawable getSexDrawable(int sex) {
		Drawable sexAvator = defaultNull;
		switch (sex) {
			case 0:
				sexAvator = defaultNull;
				break;
			case 1:
				sexAvator = defaultAvatorMan;
				break;
			case 2:
				sexAvator = defaultAvatorWoman;
				break;
			default:
				break;
		}
		return sexAvator;
	}

	@Override
	public void initHead() {
		defaultAvatorMan = mContext.getResources().getDrawable(R.mipmap.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(R.mipmap.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
	}
}
