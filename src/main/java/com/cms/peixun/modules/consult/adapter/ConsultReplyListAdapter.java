/*
 * Renders a thread of consultation replies. getItemViewType picks one of two layouts from
 * IsDelete, getView inflates that layout into a Holder, and fillView binds the reply. A deleted
 * reply shows only its name and a struck-through number. A normal reply also shows its content,
 * attachments, nested comments, and a toggle that expands the replies it quotes, which addRefView
 * builds with addCommentView for their comments. Taps go to two optional listeners, and a tap on a
 * comment is only forwarded when the comment's author matches the userid passed to the
 * constructor.
 */
package com.cms.peixun.modules.consult.adapter;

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
import com.cms.peixun.bean.consult.ConsultRepliesEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConsultReplyListAdapter extends BaseAdapter2<ConsultRepliesEntity, ConsultReplyListAdapter.Holder> {

	OnCommentItemClickListener onCommentItemClickListener;
	/**
	 * The constructor replaces this with the same list reference it hands to the superclass.
	 */
	List<ConsultRepliesEntity> list = new ArrayList<ConsultRepliesEntity>();
	/**
	 * The id of the current user. catchEditCommentTap compares it with each comment's UserId.
	 */
	int userid = 0;
	String http_base = "";
	/**
	 * Every reply, quoted reply and comment passes its HTML-converted text through this parser's
	 * replace before display.
	 */
	private TextForTextToImage textContentParser;
	OnItemClickListener onItemClickListener;
	/**
	 * Returned by getItemViewType for replies whose IsDelete is true. viewType_view (0) covers all
	 * others.
	 */
	protected int viewType_del_view = 1;
	protected int viewType_view = 0;

	// 图片
	private Drawable defaultAvatorMan = null;
	/**
	 * Loaded once by initHead and used as the avatar fallbacks chosen by getSexDrawable.
	 */
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull;

	public ConsultReplyListAdapter(Context context,
			List<ConsultRepliesEntity> list, int userid) {
		super(context, list);

		this.list = list;
		this.http_base = Constants
				.getHttpBase(context);
		this.userid = userid;
		this.textContentParser = new TextForTextToImage(context);
		// Must run before any fillView, otherwise getSexDrawable would hand null fallbacks to the
		// image options.
		initHead();
	}

	@Override
	protected View getView(int position) {
		Holder holder = new Holder();
		View view = null;
		ConsultRepliesEntity entity = getItem(position);
		int viewtype = getItemViewType(position);
		// A deleted reply gets a reduced layout with only avatar, name, delete tip and number. The
		// other Holder fields stay null, which is why fillView's deleted branch touches only these
		// four.
		if (viewtype == viewType_del_view) // 这种视图是被删除的
		{
			view = mInflater.inflate(R.layout.course_reply_list_delete_item,
					null);
			holder.iv_avator = (CircularImage2) view
					.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
			holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
		} else if (viewtype == viewType_view) {
			view = mInflater.inflate(R.layout.consult_reply_list_item,
					null);
			holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
			holder.iv_avator = (CircularImage2) view
					.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
			holder.tv_syscontent = (TextView) view
					.findViewById(R.id.tv_syscontent);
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
	protected void fillView(Holder holder, final ConsultRepliesEntity entity,
			int position) {
		// The whole bind sits in a try block that only prints the stack trace, so an exception
		// leaves the row partly filled instead of propagating.
		try {
			// The options are built per call rather than shared, because the empty-URI and failure
			// placeholders depend on the Sex of this entity. Unlike the list adapter, these
			// results are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(
							this.getSexDrawable(entity.Sex))
					// 空URI的时候给的显示图片.
					.showImageOnFail(this.getSexDrawable(entity.Sex))
					// 由于图片加载失败显示的图片
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(false).build();
			ImageLoader.getInstance().displayImage(
					http_base + entity.Avatar, holder.iv_avator, options);

			// 绑定数据

			int view_type = this.getItemViewType(position);
			// The view type is recomputed from the entity, so it matches the layout getView
			// inflated for the same position.
			if (view_type == viewType_del_view) {
				// Deleted rows show RealName, while normal rows show UserName.
				holder.tv_username.setText(entity.RealName);
				// The strike-through flag is added to the paint's existing flags.
				holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_num.setText("第" + entity.ReplyGlobalNo + "条");
				holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else if (view_type == viewType_view) {
				
				// A new listener is set on every fill. It reads onItemClickListener at click time,
				// so a listener registered later still receives taps, and a null one makes the tap
				// do nothing.
				holder.ll_view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {		
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(entity);
						}					
					}
				});
				
				holder.tv_username.setText(entity.UserName);
				// An empty SysContent hides the line and clears its text, so an earlier entity's
				// system text cannot show through.
				if(TextUtils.isEmpty(entity.SysContent)){
					holder.tv_syscontent.setVisibility(View.GONE);
					holder.tv_syscontent.setText("");
				}else{
					holder.tv_syscontent.setVisibility(View.VISIBLE);
					holder.tv_syscontent.setText(entity.SysContent);
				}			
				
				// The resend label appears only when the two numbers differ, e.g. ReplyNo 3 and
				// ReplyGlobalNo 7 show "重发第3条" (resend of No. 3). Equal numbers hide it.
				if(entity.ReplyNo != entity.ReplyGlobalNo){	
					holder.tv_re_send.setVisibility(View.VISIBLE);	
					holder.tv_re_send.setText("重发第" + entity.ReplyNo + "条");
				}else{
					holder.tv_re_send.setVisibility(View.GONE);
				}
				
				// The displayed number comes from GlobalNo, a different field from the
				// ReplyGlobalNo compared just above.
				holder.tv_num.setText("第" + entity.GlobalNo + "条");	
				
				holder.tv_time.setText(entity.ReplyTime);
				// The HTML is parsed first and then wrapped in a SpannableString, so the parser's
				// replace can work on styled text.
				SpannableString spannableString = new SpannableString(
						Html.fromHtml(entity.ReplyContent));
				holder.tv_content.setText(textContentParser
						.replace(spannableString));
				
				if (entity.Attachments != null && entity.Attachments.size() > 0) {
					AttachmentAdapter adapter = new AttachmentAdapter(mContext,
							Util.convertAttachmentEntityNewList(entity.Attachments));
					holder.gv_attachment.setAdapter(adapter);
				}			

				// Comments are rebuilt into ll_comment on each fill. addCommentView clears it
				// first.
				if (entity.Comments != null && entity.Comments.size() > 0) {
					holder.ll_comment.setVisibility(View.VISIBLE);
					addCommentView(holder.ll_comment, entity, entity.Comments);
				} else {
					holder.ll_comment.setVisibility(View.GONE);
				}
				if (entity.RefReply != null && entity.RefReply.size() > 0) {
					holder.tv_ref.setVisibility(View.VISIBLE);
					// Only the first quoted reply's ReplyNo goes into the label, even though
					// addRefView later renders every entry of RefReply.
					holder.tv_ref
							.setText("引用第(" + entity.RefReply.get(0).ReplyNo + ")条");
					holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.tv_ref.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each tap flips the panel. Opening it rebuilds the quoted replies
							// from scratch, because addRefView starts with removeAllViews, so
							// repeated opens do not stack copies.
							if (holder.ll_ref.getVisibility() == View.VISIBLE) {
								holder.ll_ref
								.setVisibility(View.GONE);
							} else {
								holder.ll_ref
								.setVisibility(View.VISIBLE);								
								addRefView(holder.ll_ref, entity,
										entity.RefReply);
							}

						}

					});
				} else {
					// Both the link and the panel are hidden, so a panel opened for an earlier
					// entity does not stay visible.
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
	 * Decides the layout from IsDelete alone: 1 for deleted replies, 0 otherwise. getView and
	 * fillView both depend on these same values.
	 */
	@Override
	public int getItemViewType(int position) {

		ConsultRepliesEntity entity = getItem(position);
		if (entity.IsDelete) {
			return viewType_del_view;
		} else {
			return viewType_view;
		}
	}

	/**
	 * Adds one reply_ref_item per quoted reply, each with 10px margins on every side. It shows the
	 * quoted reply's name, time, parsed content, BaseNo number and attachments, then adds that
	 * reply's own comments through addCommentView. An exception stops the loop, and items already
	 * added stay in the panel.
	 */
	private void addRefView(LinearLayout ll_ref, ConsultRepliesEntity entity,
			List<ConsultRepliesEntity> refReply) {
		try {
			ll_ref.removeAllViews();
			for (int i = 0; i < refReply.size(); i++) {
				ConsultRepliesEntity temp_ref = refReply.get(i);
				View item = LayoutInflater.from(mContext).inflate(
						R.layout.reply_ref_item, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
				item.setLayoutParams(lp);
				TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) item
						.findViewById(R.id.tv_content);
				TextView tv_num = (TextView) item.findViewById(R.id.tv_num);
				LinearLayout ll_comment = (LinearLayout) item
						.findViewById(R.id.ll_comment);

				tv_name.setText(temp_ref.UserName);
				tv_time.setText(temp_ref.ReplyTime);
				SpannableString spannableString = new SpannableString(
						Html.fromHtml(temp_ref.ReplyContent));
				tv_content.setText(textContentParser
						.replace(spannableString));
				tv_num.setText("第" + temp_ref.BaseNo + "条");
				
				if (temp_ref.Attachments != null
						&& temp_ref.Attachments.size() > 0) {
					AttachmentAdapter adapter = new AttachmentAdapter(mContext,
							Util.convertAttachmentEntityNewList(temp_ref.Attachments));
					NoScrollGridView gv = (NoScrollGridView) item
							.findViewById(R.id.gv_attachment);
					gv.setAdapter(adapter);

				}

				// The item is attached before its comments are filled in. Both orders end with the
				// same view tree, because ll_comment belongs to this item.
				ll_ref.addView(item);
				if (temp_ref.Comments != null && temp_ref.Comments.size() > 0) {
					ll_comment.setVisibility(View.VISIBLE);
					addCommentView(ll_comment, temp_ref, temp_ref.Comments);
				} else {
					ll_comment.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the comment list of one reply from scratch, one consult_reply_comment_item per
	 * comment. Each item shows the author, the time as "于{CreateTime}批注" (annotated at that time),
	 * the HTML of MobileContents through the parser, and any attachments.
	 */
	private void addCommentView(LinearLayout ll_comment,
			final ConsultRepliesEntity entity,
			List<ConsultCommentsEntity> comments) {
		try {
			ll_comment.removeAllViews();

			for (int index = 0; index < comments.size(); index++) {
				// Declared final so the click listener below can capture this comment together
				// with its owning reply.
				final ConsultCommentsEntity comment_entity = comments.get(index);
				View view_comment = LayoutInflater.from(mContext).inflate(
						R.layout.consult_reply_comment_item, null);
				LinearLayout.LayoutParams comment_lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				comment_lp.setMargins(10, 10, 10, 10);
				view_comment.setLayoutParams(comment_lp);
				TextView tv_comment_name = (TextView) view_comment
						.findViewById(R.id.tv_name);
				TextView tv_comment_time = (TextView) view_comment
						.findViewById(R.id.tv_time);
				TextView tv_comment_content = (TextView) view_comment
						.findViewById(R.id.tv_content);
				tv_comment_name.setText(comment_entity.UserName);
				tv_comment_time.setText("于"+comment_entity.CreateTime+"批注");
				SpannableString commentspannableString = new SpannableString(
						Html.fromHtml(comment_entity.MobileContents));	
				tv_comment_content.setText(textContentParser
						.replace(commentspannableString));
				
				if (comment_entity.Attachments != null
						&& comment_entity.Attachments.size() > 0) {
					AttachmentAdapter adapter = new AttachmentAdapter(mContext,
							Util.convertAttachmentEntityNewList(comment_entity.Attachments));
					NoScrollGridView gv = (NoScrollGridView) view_comment
							.findViewById(R.id.gv_attachment);
					gv.setAdapter(adapter);

				}

				// The tap passes the owning reply, or the quoted reply when called from
				// addRefView, so the receiver knows which reply the comment belongs to.
				view_comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						catchEditCommentTap(entity, comment_entity);
					}
				});
				ll_comment.addView(view_comment);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCommentItemClickListener(
			OnCommentItemClickListener onCommentItemClickListener) {
		this.onCommentItemClickListener = onCommentItemClickListener;
	}

	/**
	 * Forwards a comment tap only for the current user's own comments, e.g. userid 12 ignores a
	 * comment whose UserId is 15. A matching tap with no listener registered is dropped as well.
	 */
	private void catchEditCommentTap(ConsultRepliesEntity replyEntity,
			ConsultCommentsEntity commentEntity) {
		if (this.userid != commentEntity.UserId)
			return;
		if (this.onCommentItemClickListener != null) {
			this.onCommentItemClickListener
					.onItemClick(replyEntity, commentEntity);
		}
	}

	/**
	 * 获得默认头像
	 */
	private Drawable getSexDrawable(int sex) {
		// 1 picks the male default, 2 the female default, and any other value, including 0 or
		// unknown codes, falls back to defaultNull.
		Drawable temp = defaultNull;
		switch (sex) {

		case 1:
			temp = defaultAvatorMan;
			break;		
		case 2:
			temp = defaultAvatorWoman;
			break;		
		}
		return temp;
	}

	/**
	 * Overrides the base class hook and is called from the constructor, so all three fallback
	 * drawables are loaded once per adapter.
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

	/**
	 * Receives a tap on a comment written by the current user, together with the reply that
	 * contains it.
	 */
	public interface OnCommentItemClickListener {
		public void onItemClick(ConsultRepliesEntity replyEntity,
				ConsultCommentsEntity commentEntity);
	}
	/**
	 * Receives a tap on the body of a non-deleted reply.
	 */
	public interface OnItemClickListener {
		public void onItemClick(ConsultRepliesEntity replyEntity);
	}
	/**
	 * Holds the views of both layouts. A holder made for a deleted reply fills only iv_avator,
	 * tv_username, tv_del_tip and tv_num.
	 */
	class Holder {
		LinearLayout ll_comment;
		LinearLayout ll_view;
		CircularImage2 iv_avator;
		TextView tv_username;
		TextView tv_del_tip;
		TextView tv_re_send;
		TextView tv_ref;
		LinearLayout ll_ref;
		TextView tv_syscontent;
		TextView tv_num;
		TextView tv_time;
		TextView tv_content;
		NoScrollGridView gv_attachment;
	}

}
