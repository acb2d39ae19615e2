/*
 * Binds a list of course reply records to list rows and picks one of two layouts for each row from
 * its deleted flag. getView inflates the layout for the row's type and caches its child views in a
 * Holder. fillView then loads the avatar with a sex-based fallback image and fills either the
 * struck-out deleted row or the full row, with content, attachments, comments and a quoted-reply
 * block that can be toggled. addRefView and addCommentView build quoted replies and comments as
 * child views inside LinearLayouts, and both clear the container first. A tap on a comment reaches
 * OnCommentItemClickListener only when the comment's UserId equals the userid given at
 * construction.
 */
package com.cms.common.widget.reply.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.common.widget.CircularImage2;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.reply.bean.course.CourseCommentsEntity;
import com.cms.common.widget.reply.bean.course.CourseReplyJsonNew;
import com.cms.peixun.R;
import com.cms.peixun.adapter.AttachmentAdapter;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CourseReplyListAdapter extends
		BaseAdapter2<CourseReplyJsonNew, CourseReplyListAdapter.Holder> {
	/**
	 * Holds the same list reference that is passed to the superclass; addRefView's parameter of
	 * the same name shadows it inside that method.
	 */
	List<CourseReplyJsonNew> list = new ArrayList<CourseReplyJsonNew>();
	/**
	 * Compared with each comment's UserId in catchEditCommentTap to decide whether a comment tap
	 * is reported.
	 */
	int userid=0;
	OnItemClickListener onItemClickListener;
	OnCommentItemClickListener onCommentItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public CourseReplyListAdapter(Context context,
			List<CourseReplyJsonNew> list,int userid) {
		super(context, list);
		this.list = list;
		// Prefix joined directly to each Avatar path in fillView to form the image URL.
		this.http_base = Constants.getHttpBase(context);
		this.userid = userid;
		// textContentParser is applied to every content text in fillView, addRefView and
		// addCommentView, so it must be set before any row is filled.
		this.textContentParser=new TextForTextToImage(context);
		// Loads the fallback drawables that getSexDrawable returns when fillView builds image
		// options.
		initHead();
	}

	public interface OnItemClickListener {
		void onItemClick(CourseReplyJsonNew info);
	}

	private Drawable defaultNull;
	/**
	 * Only the views present in the inflated layout are looked up, so a deleted row's Holder
	 * leaves ll_view, tv_time, tv_content and the others null; fillView must branch on the same
	 * view type.
	 */
	class Holder {
		CircularImage2 iv_avator;
		TextView tv_username, tv_time, tv_content, tv_num, tv_role, tv_del_tip,tv_ref,tv_re_send;
		NoScrollGridView gv_attachment;
		LinearLayout ll_view, ll_comment,ll_ref;
	}
	/**
	 * getItemViewType returns only these two values, chosen from the item's IsDel flag.
	 */
	protected int viewType_del_view = 1;
	protected int viewType_view = 0;

	@Override
	public int getItemViewType(int position) {
		CourseReplyJsonNew info = getItem(position);

		if (info.IsDel) {//已删除
			return viewType_del_view;
		} else
			return viewType_view;
	}


	@Override
	protected View getView(final int position) {
		// A fresh Holder is built on every call and stored as the view's tag.
		Holder holder = new Holder();
		View view = null;
		final CourseReplyJsonNew info = getItem(position);
		int viewType = getItemViewType(position);

		if( viewType == viewType_del_view ){
			// Inflated with no parent; layout params come from the layout file's root alone.
			view = mInflater.inflate(R.layout.course_reply_list_delete_item, null);
			holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view.findViewById(R.id.tv_username);

			holder.tv_del_tip = (TextView) view.findViewById(R.id.tv_del_tip);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
		}else if( viewType == viewType_view ){
			view = mInflater.inflate(R.layout.course_reply_list_item, null);
			holder.ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
			holder.iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
			holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
			holder.tv_role = (TextView) view.findViewById(R.id.tv_role);
			holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_re_send=(TextView) view.findViewById(R.id.tv_re_send);
			holder.ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
			holder.ll_ref = (LinearLayout) view.findViewById(R.id.ll_ref);

			holder.gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);

			holder.tv_ref=(TextView) view.findViewById(R.id.tv_ref);
		}
		view.setTag(holder);
		return view;
	}


	@Override
	protected void fillView(Holder holder, final CourseReplyJsonNew info ,int position) {
		try {
			// The same fallback is used for an empty URI and for a failed load. For example, Sex 2
			// shows the woman default, while Sex 0 or an unlisted value such as 5 shows
			// defaultNull.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(getSexDrawable(info.Sex))
					.showImageOnFail(getSexDrawable(info.Sex)).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(false).build();
			// Avatar is appended to http_base with no separator added, so it must already be in
			// the form the base expects.
			ImageLoader.getInstance().displayImage(http_base + info.Avatar,holder.iv_avator, options);
			int viewType = getItemViewType(position);
			if(viewType==viewType_del_view) {
				holder.tv_username.setText(info.UserName);

				// The strike-through flag is added to the paint's existing flags.
				holder.tv_del_tip.getPaint().setFlags(holder.tv_del_tip.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				// Shows the global number; for example, ReplyGlobalNo 7 gives "第7条".
				holder.tv_num.setText("第"+info.ReplyGlobalNo+"条");
				holder.tv_num.getPaint().setFlags(holder.tv_num.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线

			}else if(viewType==viewType_view) {

				// The listener is set on every fill and captures this row's info, replacing any
				// earlier listener on the same view.
				holder.ll_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.i("",  "");
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(info);
						}
					}
				});

				holder.tv_username.setText(info.UserName);
				// A reply posted again keeps its own ReplyNo. For example, ReplyNo 3 with
				// ReplyGlobalNo 9 shows "重发第3条" beside "第9条"; when the numbers are equal the label
				// is hidden.
				if(info.ReplyNo!=info.ReplyGlobalNo){
					holder.tv_re_send.setVisibility(View.VISIBLE);
					holder.tv_re_send.setText("重发第"+info.ReplyNo+"条");
				}else{
					holder.tv_re_send.setVisibility(View.GONE);
				}
				holder.tv_num.setText("第"+info.ReplyGlobalNo+"条");
				holder.tv_time.setText(info.BaseTime);
				// Content is parsed as HTML first, and the resulting spanned text is wrapped so
				// textContentParser can work on a SpannableString.
				SpannableString spanText = new SpannableString(Html.fromHtml(info.ReplyContent));
				holder.tv_content.setText(textContentParser.replace(spanText));

				// The grid receives an adapter only when attachments exist; otherwise it is left
				// untouched.
				if(info.Attachments!=null && info.Attachments.size()>0){
					AttachmentAdapter attachmentFileAdapter = new AttachmentAdapter(mContext,Util.convertAttachmentEntityNewList(info.Attachments));
					holder.gv_attachment.setAdapter(attachmentFileAdapter);
				}
				if(info.Comments!=null&&info.Comments.size()>0){
					holder.ll_comment.setVisibility(View.VISIBLE);
					// Rebuilds the comment views each time the row is filled, because
					// addCommentView clears ll_comment first.
					addCommentView(holder.ll_comment,info,info.Comments);
				}else{
					holder.ll_comment.setVisibility(View.GONE);
				}

				if(info.RefReply!=null&&info.RefReply.size()>0){
					holder.tv_ref.setVisibility(View.VISIBLE);
					// The label names only the first quoted reply, but showing the block renders
					// every entry in RefReply.
					holder.tv_ref.setText("引用第("+info.RefReply.get(0).ReplyNo+")条");
					// This sets the paint flags to underline alone, unlike the strike-through
					// lines above, which add their flag to the existing ones.
					holder.tv_ref.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

					holder.tv_ref.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The shown state is read from this row's ll_ref; showing the block
							// rebuilds it from RefReply each time.
							if(holder.ll_ref.getVisibility()==View.VISIBLE && holder.ll_ref.getChildCount()>0){
								holder.ll_ref.setVisibility(View.GONE);
							}else{
								holder.ll_ref.setVisibility(View.VISIBLE);
								addRefView(holder.ll_ref,info,info.RefReply);
							}
						}
					});

				}else{
					// Both the label and the block are hidden, so a row without quotes shows
					// nothing of either.
					holder.tv_ref.setVisibility(View.GONE);
					holder.ll_ref.setVisibility(View.GONE);
				}
			}
		}catch (Exception ex){
			// Any exception while binding is only printed, which can leave the row partly filled.
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one reply_ref_item view per quoted reply inside ll. Each quoted reply's own comments
	 * are nested through addCommentView with that quoted reply as the main record, so a tap on
	 * those comments reports the quoted reply.
	 */
	private void addRefView(LinearLayout ll, final CourseReplyJsonNew mainInfo,List<CourseReplyJsonNew> list) {
		try {
			// Clearing first keeps repeated toggles from adding duplicate quoted entries.
			ll.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				final CourseReplyJsonNew info = list.get(i);
				View view = null;
				view = LayoutInflater.from(mContext).inflate(
						R.layout.reply_ref_item, null);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so this spacing is not scaled by screen density.
				param.setMargins(10, 10, 10, 10);
				view.setLayoutParams(param);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
				TextView tv_num = (TextView) view.findViewById(R.id.tv_num);

				LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);

				tv_name.setText(info.UserName);
				// Quoted rows show ReplyTime and BaseNo, whereas the main row shows BaseTime and
				// ReplyGlobalNo.
				tv_time.setText(info.ReplyTime);
				SpannableString spanText = new SpannableString(Html.fromHtml(info.ReplyContent));
				tv_content.setText(textContentParser.replace(spanText));
				tv_num.setText("第"+info.BaseNo+"条");
				if(info.Attachments!=null && info.Attachments.size()>0){
					AttachmentAdapter attachmentFileAdapter = new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(info.Attachments));
					NoScrollGridView gv_attachment = (NoScrollGridView) view.findViewById(R.id.gv_attachment);
					gv_attachment.setAdapter(attachmentFileAdapter);
				}

				// The view is attached before its comment container is filled; the children are
				// added to the same view object afterwards.
				ll.addView(view);

				if(info.Comments!=null&&info.Comments.size()>0){
					ll_comment.setVisibility(View.VISIBLE);
					addCommentView(ll_comment,info,info.Comments);
				}else{
					ll_comment.setVisibility(View.GONE);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one course_reply_comment_item view per comment inside ll. info is the reply that owns
	 * the comments and is passed on with the tapped comment.
	 */
	private void addCommentView(LinearLayout ll, final CourseReplyJsonNew info,List<CourseCommentsEntity> list) {
		try {
			// Clearing first lets fillView and addRefView call this again on the same container
			// without duplicating comments.
			ll.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				final CourseCommentsEntity subInfo = list.get(i);
				View view = null;
				view = LayoutInflater.from(mContext).inflate(
						R.layout.course_reply_comment_item, null);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(10, 10, 10, 10);
				view.setLayoutParams(param);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

				tv_name.setText(subInfo.UserName);
				// Wraps the timestamp; for example, CreateTime "X" gives "于X批注".
				tv_time.setText("于"+subInfo.CreateTime+"批注");
				SpannableString spanText = new SpannableString(Html.fromHtml(subInfo.CommentContent));
				tv_content.setText(textContentParser.replace(spanText));
				if(subInfo.Attachments!=null && subInfo.Attachments.size()>0){
					AttachmentAdapter attachmentFileAdapter=new AttachmentAdapter(mContext, Util.convertAttachmentEntityNewList(subInfo.Attachments));
					NoScrollGridView gv_attachment = (NoScrollGridView)view.findViewById(R.id.gv_attachment);

					gv_attachment.setAdapter(attachmentFileAdapter);
				}
					// The whole comment view is tappable, and every tap goes through the author
					// check in catchEditCommentTap.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							catchEditCommentTap(info,subInfo);
						}
					});

				ll.addView(view);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	public interface OnCommentItemClickListener {
		void onItemClick(CourseReplyJsonNew info_main,CourseCommentsEntity info);
	}
	public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener) {
		this.onCommentItemClickListener = onCommentItemClickListener;
	}

	// only the author of a comment may act on it
	private void catchEditCommentTap(CourseReplyJsonNew info_main,CourseCommentsEntity subInfo){
		// Taps by any other user are dropped with no feedback, and nothing is reported unless a
		// listener has been set.
		if(userid==subInfo.UserId) {
			if (onCommentItemClickListener != null) {
				onCommentItemClickListener.onItemClick(info_main,subInfo);
			}
		}
	}

	private TextForTextToImage textContentParser;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	String http_base;

	// 0: unknown, 1: man, 2: woman
	private Drawable getSexDrawable(int sex) {
		// Returned for sex 0 and for any value other than 1 or 2.
		Drawable drawable = defaultNull;
		switch (sex) {
			case 0:
				break;
			case 1:
				drawable = defaultAvatorMan;
				break;
			case 2:
				drawable = defaultAvatorWoman;
				break;
		}
		return drawable;
	}


	@Override
	public void initHead() {
		// Loaded once per adapter and shared by every row's image options.
		defaultAvatorMan = mContext.getResources().getDrawable(
				R.mipmap.sex_man_default);
		defaultAvatorWoman = mContext.getResources().getDrawable(
				R.mipmap.sex_woman_default);
		defaultNull = mContext.getResources().getDrawable(R.mipmap.sex_null);
	}

}
