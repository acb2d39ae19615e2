/*
 * Shows a full-screen popup with a pull-to-refresh list of article comments and a reply bar, and
 * passes user actions to the single listener set through setOnEventListener. Sending from the
 * reply bar, tapping the close icon and pulling down or up each call the matching listener method
 * if one is set. The caller answers a pull by loading data and calling setComments, which appends
 * it and ends the refresh. To reload everything, call clearComments and then setComments.
 */
package com.cms.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView3;
import com.cms.peixun.R;
import com.cms.peixun.adapter.workcircle.WorkcircleCommentAdapter;
import com.cms.peixun.bean.article.ArticleCommentEntity;

import java.util.List;

public class UICommentPopwindow extends PopupWindow implements View.OnClickListener{
	private Context context;
	private ImageView iv_close;
	private TextView tv_title;
	ReplyBarView3 replyBarView;
	/**
	 * This stays null until setOnEventListener is called, and every callback checks for that, so
	 * events before then are dropped.
	 */
	OnClickListener onEventListener;
	PullToRefreshListView listview;
	WorkcircleCommentAdapter adapter;
	/**
	 * 构造函数
	 */
	public UICommentPopwindow(Context context, List<ArticleCommentEntity> list) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.dialog_popup_comment, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		replyBarView = (ReplyBarView3) view.findViewById(R.id.reply_bar);
		replyBarView.setOnSendClickListener(new ReplyBarView3.OnSendClickListener() {
			
			@Override
			public void onSendClickListener(String content) {
				if (onEventListener != null) {
					onEventListener.onSendClick(content);
				}
			}
		});
		
		setContentView(view);

		// 设置弹出窗体的宽和高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The window is dismissed before the listener is told, so onCloseClick runs with
				// the popup already closed.
				UICommentPopwindow.this.dismiss();
				if (onEventListener != null) {
					onEventListener.onCloseClick();
				}
				
			}
		});
		
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		adapter = new WorkcircleCommentAdapter(context);
		listview.setAdapter(adapter);
		// BOTH turns on both pull directions: pulling down calls onPullListDown and pulling up
		// calls onPullListUp.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (onEventListener != null) {
					onEventListener.onPullListDown();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (onEventListener != null) {
					onEventListener.onPullListUp();
				}
			}
		});
		// The initial comments are added after the adapter is attached, and notifyDataSetChanged
		// makes the list draw them.
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * This appends to the current comments rather than replacing them, and it also ends any
	 * pull-to-refresh still running.
	 */
	public void setComments(List<ArticleCommentEntity> list) {
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		listview.onRefreshComplete();
	}
	
	/**
	 * Ends the refresh indicator without adding data, for a load that brings nothing back.
	 */
	public void setListviewOnRefreshComplete() {
		listview.onRefreshComplete();
	}
	
	public void clearComments() {
		// clear does not notify the list itself, so the next line redraws it as empty.
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}

	public void setOnEventListener(OnClickListener onEventListener) {
		this.onEventListener = onEventListener;
	}

	public interface OnClickListener {
		void onCloseClick();
		
		void onSendClick(String content);
		
		void onPullListDown();
		
		void onPullListUp();
	}
}
