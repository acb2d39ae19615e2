/*
 * Binds a list of replies (BaseReplyJsonNew) to rows of two kinds. One kind is a struck-through
 * placeholder for deleted replies. The other is a full row with author, system note, number, time,
 * HTML content, image attachments, nested comments and a collapsible quoted-reply panel.
 * getItemViewType picks the kind from IsDel, and getView (which inflates the layout and keeps a
 * Holder in the view's tag) and fillView (which fills that Holder) both branch on it, so the three
 * must stay in step. Row taps go to OnItemClickListener, and comment taps go to
 * OnCommentItemClickListener only when the comment's author id equals the userid given to the
 * constructor.
 */
package com.cms.peixun.activity.his.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.bean.reply.BaseCommentJsonNewPlus;
import com.cms.peixun.bean.reply.BaseReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunicationReplyListAdapter extends
		BaseAdapter2<BaseReplyJsonNew, CommunicationReplyListAdapter.Holder> {

	/**
	 * Receives the whole reply when a normal row's ll_view is tapped; it may stay null, and then
	 * taps do nothing.
	 */
	CommunicationReplyListAdapter.OnItemClickListener onItemClickListener;
	/**
	 * Id of the viewing user; it is compared with each comment's UserId to decide whether a
	 * comment tap is forwarded.
	 */
	int userid = 0;
	/**
	 * View-type codes returned by getItemViewType: 1 for deleted replies, 0 for all others.
	 */
	protected int viewType_del_view = 1;
	protected int viewType_view = 0;

	/**
	 * Every body built from HTML (reply, quoted reply, comment) passes through this before it is
	 * set on a TextView.
	 */
	private TextForTextToImage textContentParser;
	/**
	 * Server base prefix; avatar paths from the model are appended to it to form the image URL.
	 */
	String http_base;
	/**
	 * 默认图片对象
	 */
	private Drawable defaultNull;

	/**
	 * Sex-specific avatar fallbacks; they stay null until initHead runs.
	 */
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;

	/**
	 * initHead reads mContext, so it runs after super(context) and before any fillView can ask
	 * getSexDrawable for a drawable.
	 */
	public CommunicationReplyListAdapter(Context context, int userid) {
		super(context);
		this.userid = userid;
		http_base = Constants.getHttpBase(context);
		textContentParser = new TextForTextToImage(context);
		initHead();
	}

	/**
	 * Inflates a fresh layout for the row's view type and caches its child views in a new Holder
	 * set as the view's tag. A deleted row fills only the avatar, name, delete tip and number, so
	 * the other Holder fields stay null for it, and fillView must not touch them in that branch.
	 */
	@Override
	protected View getView(int index) {
		Holder holder = new Holder();
		View view = null;
		BaseReplyJsonNew info = this.getItem(index);
		if (this.getItemViewType(index) == viewType_del_view) {
			view = mInflater.inflate(R.layout.course_reply_list_delete_item,
					null);

			holder.iv_avator = (CircularImage2) view
					.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view
					.findViewById(R.id.tv_username);
			holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);

		} else if (this.getItemViewType(index) == viewType_view) {
			view = mInflater.inflate(R.layout.consult_reply_list_item,
					null);
			holder.ll_view=(LinearLayout)view.findViewById(R.id.ll_view);
			holder.iv_avator = (CircularImage2) view
					.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view
					.findViewById(R.id.tv_username);
			holder.tv_syscontent = (TextView) view
					.findViewById(R.id.tv_syscontent);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_re_send = (TextView) view.findViewById(R.id.tv_re_send);
			holder.ll_comment=(LinearLayout) view
					.findViewById(R.id.ll_comment);
			holder.ll_ref=(LinearLayout) view
					.findViewById(R.id.ll_ref);
			holder.gv_attachment = (NoScrollGridView) view
					.findViewById(R.id.gv_attachment);
			holder.tv_ref=(TextView)view
					.findViewById(R.id.tv_ref);
			
		}

		view.setTag(holder);
		return view;
	}

	/**
	 * Fills a Holder for one reply; any exception is printed and swallowed, which leaves the row
	 * partly filled rather than ending the list.
	 */
	@Override
	protected void fillView(final Holder holder, final BaseReplyJsonNew info, int position) {
		try {
			// For both a missing avatar path and a failed load, the fallback image is picked by
			// Sex through getSexDrawable; loaded images are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(getSexDrawable(info.Sex))
					.showImageOnFail(getSexDrawable(info.Sex))
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(false).build();
			ImageLoader.getInstance().displayImage(http_base + info.Avatar,
					holder.iv_avator, options);

			// Deleted rows show the name and number, with strike-through on the tip and the
			// number; e.g. GlobalNo 12 gives "第12条" (item 12).
			if (this.getItemViewType(position) == viewType_del_view) {
				holder.tv_username.setText(info.UserName);
				// The strike-through flag is added to the paint's existing flags.
				holder.tv_del_tip.getPaint().setFlags(
						holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_num.setText("第" + info.GlobalNo + "条");				
				holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				
			} else if (this.getItemViewType(position) == viewType_view) {
				// The listener captures this call's info, so a tap reports the reply bound in this
				// call.
				holder.ll_view.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						if (null != onItemClickListener) {
							onItemClickListener.onItemClick(info);
						}
					}
					
				});
				holder.tv_username.setText(info.UserName);
				// With no system note the view is emptied and hidden; otherwise it is shown with
				// the note.
				if (TextUtils.isEmpty(info.SysContent)) {
					holder.tv_syscontent.setVisibility(View.GONE);
					holder.tv_syscontent.setText("");
				} else {
					holder.tv_syscontent.setVisibility(View.VISIBLE);
					holder.tv_syscontent.setText(info.SysContent);
				}

				// The resend label appears only when ReplyNo differs from ReplyGlobalNo on a reply
				// that is not deleted. E.g. ReplyNo 3 with ReplyGlobalNo 7 shows "重发第3条" (resend
				// of item 3), while 5 with 5 hides the label.
				if (info.ReplyNo == info.ReplyGlobalNo || info.IsDel) {
					holder.tv_re_send.setVisibility(View.GONE);
					
				}else
				{
					holder.tv_re_send.setVisibility(View.VISIBLE);
					holder.tv_re_send.setText("重发第" + info.ReplyNo + "条");
				}

				holder.tv_num.setText("第" + info.GlobalNo + "条");
				holder.tv_time.setText(info.ReplyTime);
				// The HTML in ReplyContent is first turned into styled text, then passed through
				// textContentParser before display.
				SpannableString spannable = new SpannableString(
						Html.fromHtml(info.ReplyContent));
				holder.tv_content.setText(this.textContentParser
						.replace(spannable));

				// 展示图片附件
				if (info.Attachments != null && info.Attachments.size() > 0) {
					// Util converts the reply's attachment entities into the list
					// AttachmentAdapter takes.
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(
							mContext,
							Util.convertAttachmentEntityNewList(info.Attachments));
					holder.gv_attachment.setAdapter(attachmentAdapter);
				}
				//批注
				if(null!=info.Comments&&info.Comments.size()>0)
				{
					holder.ll_comment.setVisibility(View.VISIBLE);
					addCommentView(holder.ll_comment, info, info.Comments);					
				}else
				{
					holder.ll_comment.setVisibility(View.GONE);
					
				}
				
				//引用
				if(null!=info.RefReply&&info.RefReply.size()>0)
				{
					holder.tv_ref.setVisibility(View.VISIBLE);
					// Only the first quoted reply's ReplyNo goes into the link text, e.g.
					// "引用第(4)条" (quotes item 4), yet expanding the panel lists every quoted reply.
					holder.tv_ref.setText("引用第(" + info.RefReply.get(0).ReplyNo
							+ ")条");
					holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.tv_ref.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap toggles the quote panel. Expanding rebuilds the panel's
							// children from RefReply, so the quoted rows are built only on demand
							// and not during fillView.
							if (holder.ll_ref.getVisibility() == View.VISIBLE) {
								holder.ll_ref.setVisibility(View.GONE);
							} else {
								holder.ll_ref.setVisibility(View.VISIBLE);
								addRefView(holder.ll_ref, info, info.RefReply);
							}
						}
					});
				
				}else
				{
					holder.tv_ref.setVisibility(View.GONE);
					holder.ll_ref.setVisibility(View.GONE);
					
				}
					
				
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns viewType_del_view for a reply with IsDel set and viewType_view otherwise; getView
	 * and fillView both depend on this split.
	 */
	@Override
	public int getItemViewType(int postion) {

		BaseReplyJsonNew info = this.getItem(postion);
		if (info.IsDel) {
			return viewType_del_view;
		}

		return viewType_view;

	}

	/** 加载引用信息 */
	private void addRefView(LinearLayout view,BaseReplyJsonNew brjn,List<BaseReplyJsonNew> refList) {
		try {
			// Clearing first makes each expansion replace the quoted rows instead of adding a
			// second copy.
			view.removeAllViews();

			for (int i = 0; i < refList.size(); i++) {
				final BaseReplyJsonNew ref = refList.get(i);
				View viewForItem = LayoutInflater.from(mContext).inflate(R.layout.reply_ref_item,null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				viewForItem.setLayoutParams(params);
				TextView tv_name = (TextView) viewForItem.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) viewForItem.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) viewForItem.findViewById(R.id.tv_content);
				TextView tv_num = (TextView) viewForItem.findViewById(R.id.tv_num);
				LinearLayout ll_comment=(LinearLayout) viewForItem.findViewById(R.id.ll_comment);
				tv_name.setText(ref.UserName);
				tv_time.setText(ref.ReplyTime);
				SpannableString spannable = new SpannableString(Html.fromHtml(ref.ReplyContent));
				tv_content.setText(this.textContentParser.replace(spannable));
				// Quoted rows are numbered by BaseNo, not by GlobalNo as the main row is.
				tv_num.setText("第" + ref.BaseNo + "条");
				if (ref.Attachments != null && ref.Attachments.size() > 0) {
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(
							mContext,
							Util.convertAttachmentEntityNewList(ref.Attachments));
					NoScrollGridView gv_attachment = (NoScrollGridView) viewForItem
							.findViewById(R.id.gv_attachment);
					gv_attachment.setAdapter(attachmentAdapter);
				}
				view.addView(viewForItem);
				
				//批注
				if(null!=ref.Comments&&ref.Comments.size()>0)
				{
					ll_comment.setVisibility(View.VISIBLE);
					addCommentView(ll_comment, ref, ref.Comments);					
				}else
				{
					ll_comment.setVisibility(View.GONE);
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载批注信息 */
	private void addCommentView(LinearLayout comment,final BaseReplyJsonNew info,List<BaseCommentJsonNewPlus> commentList) {
		try {
			
			// Cleared so that filling the same container again does not stack comments.
			comment.removeAllViews();

			for (int i = 0; i < commentList.size(); i++) {
				final BaseCommentJsonNewPlus commentItem = commentList.get(i);
				View viewForItem = LayoutInflater.from(mContext).inflate(
						R.layout.consult_reply_comment_item, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 10, 10, 10);
				viewForItem.setLayoutParams(params);
				TextView tv_name = (TextView) viewForItem.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) viewForItem.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) viewForItem
						.findViewById(R.id.tv_content);
				tv_name.setText(commentItem.UserName);
				// The time line reads "于<CreateTime>批注" (commented at that time).
				tv_time.setText("于" + commentItem.CreateTime + "批注");
				SpannableString spannable2 = new SpannableString(Html.fromHtml(commentItem.CommentContent));
				tv_content.setText(this.textContentParser.replace(spannable2));

				if (commentItem.Attachments != null && commentItem.Attachments.size() > 0) {
					AttachmentAdapter attachmentAdapter = new AttachmentAdapter(
							mContext,
							Util.convertAttachmentEntityNewList(commentItem.Attachments));
					NoScrollGridView gv_attachment = (NoScrollGridView) viewForItem
							.findViewById(R.id.gv_attachment);
					gv_attachment.setAdapter(attachmentAdapter);
				}
				// Every comment row takes taps, but catchEditCommentTap forwards only those on
				// comments written by the current user.
				viewForItem.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						catchEditCommentTap(info,commentItem);
					}
					
				});
				comment.addView(viewForItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	OnCommentItemClickListener onCommentItemClickListener;
	
	public void setOnCommentItemClickListener(OnCommentItemClickListener l) {
		this.onCommentItemClickListener = l;
	}

	public void setOnItemClickListener(
			CommunicationReplyListAdapter.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	/**
	 * Passes (reply, comment) to onCommentItemClickListener when the comment's UserId equals
	 * userid and a listener is set; otherwise the tap is dropped.
	 */
	private void catchEditCommentTap(BaseReplyJsonNew info,BaseCommentJsonNewPlus commentinfo) {
		
		if (userid == commentinfo.UserId) {
			
			if (null != this.onCommentItemClickListener) {
				this.onCommentItemClickListener.onItemClick(info,commentinfo);
			}
		} else {
			return;
		}
	}

	/**
	 * Maps Sex 1 to the male default and 2 to the female default; any other value, such as 0, gets
	 * defaultNull.
	 */
	private Drawable getSexDrawable(int sex) {
		Drawable df = this.defaultNull;

		switch (sex) {

		case 1:
			df = defaultAvatorMan;
			break;
		case 2:
			df = defaultAvatorWoman;
			break;
		default:
			break;
		}

		return df;
	}

	/**
	 * Loads the three avatar fallbacks from resources; until it runs, getSexDrawable returns null
	 * for every sex.
	 */
	@Override
	public void initHead() {
		defaultAvatorMan = mContext.getResources().getDrawable(
				R.mipmap.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(
				R.mipmap.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);

	}

	/**
	 * Child views of one row; which fields are set depends on the view type chosen in getView.
	 */
	class Holder {
		LinearLayout ll_view;
		
		CircularImage2 iv_avator;
		TextView tv_username;
		TextView tv_syscontent;
		TextView tv_num;
		TextView tv_time;
		TextView tv_content;
		TextView tv_del_tip;
		TextView tv_re_send;
		LinearLayout ll_comment;
		LinearLayout ll_ref;
		NoScrollGridView gv_attachment;
		TextView tv_ref;
		
	}
	
	/**
	 * Callback for a tap on a normal (not deleted) reply row.
	 */
	public interface OnItemClickListener {
		void onItemClick(BaseReplyJsonNew info);
	}
	/**
	 * Callback for a tap on a comment that the current user wrote, given together with the reply
	 * that owns it.
	 */
	public interface OnCommentItemClickListener {
		void onItemClick(BaseReplyJsonNew info,BaseCommentJsonNewPlus comment);
	}
	

}
