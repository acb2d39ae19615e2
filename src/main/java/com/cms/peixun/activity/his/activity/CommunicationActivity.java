/*
 * Shows the reply thread of one course demand as a paged pull-to-refresh list, and lets the
 * signed-in user post, quote, annotate, edit, delete and resend replies. The demand is named by
 * the DemandId intent extra. onCreate reads the user id and the demand id, builds the views, then
 * calls _requestsubjectReplyListNew, which owns the paging cursor in form and the noMore flag.
 * Tapping a reply opens a menu: its choice either confirms and posts at once through
 * _requestResultsReply, or opens ReplyActivity, whose result returns through onActivityResult to
 * onUserInputConfirm. Each write whose Result is zero or more resets pullType to 0 and reloads
 * from the first page.
 */
package com.cms.peixun.activity.his.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.fragmentdialog.DialogGo;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.his.adapter.CommunicationReplyListAdapter;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.reply.BaseReplyJsonNew;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicationActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Demand whose replies are listed and posted to; it stays 0 when the extra is absent, and then
	 * no list request is sent.
	 */
	int DemandId = 0;
	Context context = CommunicationActivity.this;
	/**
	 * Paging state shared by every list request; it stays null until the first
	 * _requestsubjectReplyListNew call creates it, and the pull listeners rely on that call in
	 * onCreate having run first.
	 */
	Form form = null;
	boolean reload;
	CommunicationReplyListAdapter adapter;
	/**
	 * Signed-in user id from shared preferences; the adapter receives it, and canEdit compares it
	 * with a reply's UserId.
	 */
	int myid = 0;
	ComplexPopup mComplexPopup;
	/**
	 * Holds only the most recently fetched page, not the whole list shown by the adapter, so the
	 * paging cursor is taken from the last page loaded.
	 */
	List<BaseReplyJsonNew> replies = new ArrayList<BaseReplyJsonNew>();
	PullToRefreshListView pullToRefreshListView;
	ReplyBarView2 replyBarView;
	RelativeLayout root_view;
	/**
	 * Set once a page ends with ReplyNo 1; while it is set, pull-up requests are skipped, and a
	 * pull-down clears it.
	 */
	boolean noMore = false;
	TextView tv_noreuslt;
	TextView tv_go;

	boolean show_replyBarView = true;

	/**
	 * Menu ids carried by NamePair into the popup and handed back to _replyOperation when an item
	 * is tapped.
	 */
	private static final int ITEM_cancel = 0;
	private static final int ITEM_reference = 1;
	private static final int ITEM_comment = 2;
	private static final int ITEM_edit = 3;
	private static final int ITEM_del = 4;
	private static final int ITEM_cancel_re_send = 5;
	private static final int ITEM_re_send = 6;
	private static final int ITEM_edit_comment = 7;
	private static final int ITEM_del_comment = 8;

	/**
	 * Query parameters for ReplyListNew: replyId is the cursor reply, pullType 0 reloads from the
	 * start, -1 pages from the last loaded reply and 1 from the first; type and look are sent as
	 * "type" and "lookId" and stay 0 here.
	 */
	class Form{
		public long replyId = 0;
		public int pullType = 0;
		public int type = 0;
		public int look = 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myid = (int) SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0);
		DemandId = getIntent().getIntExtra("DemandId",0);
		setContentView(R.layout.activity_his_communication);
		initView();
		_requestsubjectReplyListNew();
	}

	private void initView() {
		root_view = (RelativeLayout) findViewById(R.id.root_view);

		adapter = new CommunicationReplyListAdapter(context, myid);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.setAdapter(adapter);

		tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_go.setOnClickListener(this);

		adapter.setOnItemClickListener(new CommunicationReplyListAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final BaseReplyJsonNew reply) {
				// Deleted replies get no menu; createPopItems would return an empty list for them
				// anyway.
				if(reply.IsDel)return;
				createPopWindow(reply, createPopItems(reply));
				if (mComplexPopup != null) {
					mComplexPopup.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
				}
			}
		});



		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down clears noMore so the reload runs even after the end was reached; the
				// reload itself clears the adapter.
				form.pullType = 0;
				noMore = false;
				_requestsubjectReplyListNew();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up pages older entries using the last ReplyId of the latest page; for
				// example, if that page ends with ReplyId 40, the request sends replyId=40 and
				// pullType=-1.
				form.pullType = -1;
				_requestsubjectReplyListNew();
			}
		});

		replyBarView = (ReplyBarView2) findViewById(R.id.reply_bar);
		replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
			@Override
			public void onSendClickListener(String content) {
				if (TextUtils.isEmpty(content))
					return;
				bindInputSendReply(content);
			}
		});
		replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
			@Override
			public void onAudioSendListener(String file) {
				// A recorded audio file is posted as the attachment with empty text.
				bindInputSendReply("", file);
			}
		});

		replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
			@Override
			public void onButtonClick() {
				Intent intent = new Intent();
				intent.setClass(context, ReplyActivity.class);
				intent.putExtra("content_tip", "回复内容");
				intent.putExtra("title", "回复");
				// The result comes back without a "type" extra from this activity's own intent, so
				// onUserInputConfirm falls to the plain reply branch unless ReplyActivity sets
				// one.
				startActivityForResult(intent, Constants.REQUEST_reply);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10000 is shared by the advanced reply button and
		// the menu actions, so the returned "type" extra alone picks the endpoint.
		if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_reply)
			onUserInputConfirm(data);
	}

	/**
	 * Chooses the endpoint and form fields from the "type" extra returned by ReplyActivity:
	 * "reference" quotes replyId, "add" annotates it, "editReply" and "editComment" edit, and any
	 * other or missing type posts a new reply to DemandId. The key for attachments differs by
	 * branch ("attachmentIds" for quotes, "attach" otherwise).
	 */
	private void onUserInputConfirm(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle == null)
			return;
		String attach = bundle.getString("attachmentIds");
		String replyHtml = bundle.getString("content");
		String type = bundle.getString("type");
		long replyId = bundle.getLong("replyId");
		String apistr = "";
		HashMap<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(type) && type.equals("reference")) {
			apistr = "/replybase/coursedemand/ReplyRef/"
					+ replyId;
			map.put("attachmentIds", attach);
			map.put("replyHtml", replyHtml);
			map.put("smsRemindReplyer", "false");
			map.put("smsRemindUserIds", "");
		} else if (!TextUtils.isEmpty(type) && type.equals("add")) {
			apistr = "/replybase/coursedemand/ReplyComment/";
			map.put("replyid", replyId + "");
			map.put("attach", attach);
			map.put("replyHtml", replyHtml);
			map.put("smsRemindReplyer", "false");
			map.put("smsRemindUserIds", "");
		} else if (!TextUtils.isEmpty(type) && type.equals("editReply")) {
			apistr = "/replybase/coursedemand/ReplyEdit/"
					+ DemandId;
			map.put("attach", attach);
			map.put("replyHtml", replyHtml);
			map.put("replyId", replyId + "");
		} else if (!TextUtils.isEmpty(type) && type.equals("editComment")) {
			// The comment id is read from the intent's extras and defaults to 0 when it is absent.
			int commentId = data.getIntExtra("commentId", 0);
			apistr = "/replybase/coursedemand/CommentEdit/"
					+ commentId;
			map.put("replyId", replyId + "");
			map.put("newComment", replyHtml);
			map.put("replyHtml", replyHtml);
			map.put("attach", attach);
		} else {
			apistr = "/replybase/coursedemand/Reply/"
					+ DemandId;
			map.put("attach", attach);
			map.put("replyHtml", replyHtml);
			map.put("replyText", replyHtml);
		}

		_requestResultsReply(apistr, map);
	}


	private void bindInputSendReply(String content) {
		bindInputSendReply(content, "");
	}

	/**
	 * Posts a new top-level reply straight to the server without opening ReplyActivity; the text
	 * is sent both as replyHtml and as replyText.
	 */
	private void bindInputSendReply(String content, final String attach) {
		String apiStr = "/replybase/coursedemand/Reply/"
				+ DemandId;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("attach", attach);
		map.put("replyHtml", content);
		map.put("replyText", content);
		NetManager netManager = new NetManager(context);
		netManager.post("", apiStr, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject jo;
				try {
					jo = JSON.parseObject(response.body());
					// getInteger returns null for a missing Result, and unboxing it throws; the
					// catch below swallows this along with parse errors, so no toast is shown.
					int Result = jo.getInteger("Result");
						String ResultDesc = jo.getString("returnText");
					Toast.makeText(context, ResultDesc, Toast.LENGTH_SHORT).show();
					if(Result>=0){
						form.pullType = 0;
						noMore = false;
						_requestsubjectReplyListNew();
					}
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the tap menu: quote and annotate for any live reply, plus edit, delete and a resend
	 * option for the user's own replies. The resend option depends on numbering: ReplyNo 3 with
	 * ReplyGlobalNo 5 offers cancel-resend, while equal numbers offer plain resend. Cancel is
	 * always appended last.
	 */
	private ArrayList<NamePair> createPopItems(BaseReplyJsonNew reply) {
		ArrayList<NamePair> pairs = new ArrayList<NamePair>();
		if(reply == null) return pairs;
		if(reply.IsDel) return pairs;

			pairs.add(new NamePair("引用(第" + reply.ReplyNo
					+ ")条", ITEM_reference));
			pairs.add(new NamePair("添加批注", ITEM_comment));

			if (this.canEdit(reply)) {
				pairs.add(new NamePair("编辑", ITEM_edit));
				pairs.add(new NamePair("删除", ITEM_del));

				if(reply.ReplyNo!=reply.ReplyGlobalNo)
				pairs.add(new NamePair("撤销重发", ITEM_cancel_re_send));
				else
					pairs.add(new NamePair("重发", ITEM_re_send));
			}

		pairs.add(new NamePair("取消", ITEM_cancel));
		return pairs;
	}

	private boolean canEdit(BaseReplyJsonNew reply) {
		if(reply == null) return false;

		return myid == reply.UserId;
	}

	private void createPopWindow(final BaseReplyJsonNew reply, ArrayList<NamePair> items) {
		// The listener runs the action before dismissing, so a confirm dialog or ReplyActivity is
		// started while the popup is still closing.
		mComplexPopup = ComplexPopup.create(context, items, new ComplexPopup.OnItemClickListener() {
			@Override
			public void onItemClick(final int menuId) {
				_replyOperation(reply, menuId);
				mComplexPopup.dismiss();
			}
		}).setDimView(pullToRefreshListView).apply();
	}

	/**
	 * The three confirm-dialog actions post directly and return early; quote, annotate and edit
	 * fall through to open ReplyActivity, whose result is sent by onUserInputConfirm. Edit passes
	 * BaseId as replyId and preloads the reply's text with HTML tags removed, plus its
	 * attachments; the others pass ReplyId.
	 */
	private void _replyOperation(final BaseReplyJsonNew reply,int menuId) {
		String type = "";
		String replyContent = "";
		String title = "";
		long replyId = reply.ReplyId;
		List<AttachmentEntityNew> attachments = new ArrayList<AttachmentEntityNew>();
		boolean must = false;
		switch (menuId) {
			case ITEM_cancel_re_send:
				DialogAlertDialog.getInstance("操作提示", "您确定要撤销重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						String apiStr = "/replybase/coursedemand/ReplyDelete";
						HashMap<String, String> map = new HashMap<String, String>();
						// Cancel-resend and delete both identify the reply by BaseId, not ReplyId.
						map.put("replyId", reply.BaseId + "");
						_requestResultsReply(apiStr, map);
					}
				}, new DialogAlertDialog.OnCancleClickListener() {
					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "");


				return;
			case ITEM_cancel:
				return;
			case ITEM_del:
				DialogAlertDialog.getInstance("删除提示", "您确定要删除此意见吗？", new DialogAlertDialog.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						String apiStr = "/replybase/coursedemand/CommentDelete/";
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("replyId", reply.BaseId + "");
						_requestResultsReply(apiStr, map);
					}
				}, new DialogAlertDialog.OnCancleClickListener() {
					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "");
				return;
			case ITEM_reference:
				title = "引用内容";
				type = "reference";
				must = true;
				replyContent = "";
				String referenceTitle = "引用(第" + reply.ReplyNo +"条";
				break;
			case ITEM_comment:
				reload = false;
				type = "add";
				title = "批注内容";
				must = true;
				replyContent = "";
				break;
			case ITEM_edit:
				reload = false;
				replyId = reply.BaseId;
				replyContent = Util.deleteAllHTMLTag(reply.ReplyContent);
				attachments = Util.convertAttachmentEntityNewList(reply.Attachments);
				type = "editReply";
				title = "回复内容";
				must = true;
				break;
			case ITEM_re_send:
				DialogAlertDialog.getInstance("操作提示", "您确定要重发吗？", new DialogAlertDialog.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						String apiStr = "/replybase/coursedemand/ReplyToTop/"
								+ reply.ReplyId;
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userId", "" + 0);
						_requestResultsReply(apiStr, map);
					}
				}, new DialogAlertDialog.OnCancleClickListener() {
					@Override
					public void onCancleClick() {

					}
				}).show(getSupportFragmentManager(), "");


				return;
		}
		// The extras set here shape the editor; "type" and "replyId" are what onUserInputConfirm
		// expects back in the result bundle.
		Intent intent = new Intent();
		intent.setClass(context, ReplyActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("must", must);
		intent.putExtra("content_value", replyContent);
		intent.putExtra("attachment_show", true);
		intent.putExtra("attachments", JSONObject.toJSONString(attachments));
		intent.putExtra("type", type);
		intent.putExtra("module", "ke");
		intent.putExtra("replyId", replyId);
		startActivityForResult(intent, Constants.REQUEST_reply);
	}

	/**
	 * Shared poster for menu actions and editor results: on Result zero or more it restarts the
	 * list from the first page, then toasts the server's returnText. Parse failures are only
	 * printed.
	 */
	public void _requestResultsReply(String apiStr, HashMap<String, String> map) {
		NetManager netManager = new NetManager(context);
		netManager.post("", apiStr, map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject jo = null;
				try {
					jo = JSON.parseObject(response.body());
					int Result = jo.getInteger("Result");
					if(Result>=0){
						form.pullType = 0;
						noMore = false;
						_requestsubjectReplyListNew();
					}
					String ResultDesc = jo.getString("returnText");
					Toast.makeText(context, ResultDesc, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * The cursor is computed from the current page before the request; pullType 0, or any value
	 * other than -1 and 1, clears both lists and resets the cursor to 0.
	 */
	private void _requestsubjectReplyListNew() {

		HashMap<String, String> map = new HashMap<String, String>();
		if (form == null)
			form = new Form();
		if (noMore) {
			// When nothing more can be loaded, no request is made, so onFinish never fires; the
			// spinner is stopped here after 500 ms instead.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					pullToRefreshListView.onRefreshComplete();
				}
			}, 500);
			return;
		}
		if (DemandId == 0)
			return;

		if (form.pullType == -1) {
			form.replyId = replies.size() > 0 ? replies.get(replies.size() - 1).ReplyId : 0;
		} else if (form.pullType == 1) {
			form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;
		} else {
			form.replyId = 0;
			form.pullType = 0;
			adapter.clear();
			adapter.notifyDataSetChanged();

			replies.clear();
			noMore = false;
		}
		map.put("id", DemandId + "");
		map.put("replyId", form.replyId + "");
		map.put("pullType", form.pullType + "");
		map.put("type", form.type + "");
		map.put("lookId", form.look + "");
		NetManager netManager = new NetManager(context);
		netManager.get("", "/replybase/coursedemand/ReplyListNew/", map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject jo;
				try {
					jo = JSON.parseObject(response.body());
					int Result = jo.getInteger("Result");
					if (Result < 0) {
						Toast.makeText(context, "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
						return;
					}
					List<BaseReplyJsonNew> page = JSON.parseArray(jo.getJSONArray("ReplyData").toJSONString(), BaseReplyJsonNew.class);
					List<BaseReplyJsonNew> otherReplies = JSON.parseArray(jo.getJSONArray("OtherReply").toJSONString(), BaseReplyJsonNew.class);
					// convertReply must run before the adapter sees the page, because it fills
					// ReplyNo, ReplyGlobalNo, Avatar and RefReply.
					page = convertReply(page, otherReplies);
					// An empty page leaves the adapter unchanged; the no-result text appears only
					// when nothing has been loaded at all.
					if(page==null||page.size()==0){
						if (adapter.getList().size() == 0)
							tv_noreuslt.setVisibility(View.VISIBLE);
						return;
					}
					replies = page;
					adapter.addAll(replies);
					adapter.notifyDataSetChanged();
					tv_noreuslt.setVisibility(View.GONE);
					// Reaching the entry numbered 1 marks the end, so later pull-ups return at
					// once.
					if (replies.get(replies.size() - 1).ReplyNo == 1)
						noMore = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and error, so the pull spinner always stops once a
				// request completes.
				pullToRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 将回复引用内容与回复内容关联
	 */
	private List<BaseReplyJsonNew> convertReply(List<BaseReplyJsonNew> replies, List<BaseReplyJsonNew> otherReplies) {
		// Mutates each input reply in place and returns them in the same order. A missing avatar
		// becomes a path built from Sex, e.g. Sex 1 gives "/Images/Avatar/1.png". ReplyNo and
		// ReplyGlobalNo are copied from BaseNo and GlobalNo, which createPopItems later compares.
		List<BaseReplyJsonNew> result = new ArrayList<BaseReplyJsonNew>();
		for (int i = 0; i < replies.size(); i++) {
			BaseReplyJsonNew reply = replies.get(i);
			String Avatar = reply.Avatar;
			if (TextUtils.isEmpty(Avatar)) {
				reply.Avatar = "/Images/Avatar/" + reply.Sex + ".png";
			}
			reply.ReplyNo =reply.BaseNo;
			reply.ReplyGlobalNo =reply.GlobalNo;
			if (!TextUtils.isEmpty(replies.get(i).RefContent)){
				// RefContent is a comma-separated list of ReplyIds. For example "12,,15" looks up
				// 12 and 15 in otherReplies and skips the empty entry. An id with no match is dropped.
				// A non-numeric entry throws NumberFormatException and ends the whole conversion.
				String replyRefs[] = replies.get(i).RefContent.split(",");
				for(int j = 0 ; j < replyRefs.length; j++){
					if (replyRefs[j] == null || TextUtils.isEmpty(replyRefs[j]))continue;
					int id = Integer.parseInt(replyRefs[j]);
					BaseReplyJsonNew ref = null;
					for(int x = 0 ; x < otherReplies.size(); x++) {
						// Only the first matching entry in otherReplies is used, and its ReplyNo
						// is set from BaseNo so the quote shows the same number scheme.
						if(id == otherReplies.get(x).ReplyId) {
							ref = otherReplies.get(x);
							ref.ReplyNo = otherReplies.get(x).BaseNo;
							break;
						}
					}
					if(ref != null){
						replies.get(i).RefReply.add(ref);
					}
				}
			}

			result.add(reply);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
	}


	/**
	 * Replaces the list with the page around a given global number and scrolls to the matching
	 * entry. The id and cursor are sent as "id" and "globalNo" with a fixed pullType of -1.
	 */
	private void loadDatasByGlobalNo(final String GlobalNo) {
		form.pullType = 0;
		adapter.clear();
		adapter.notifyDataSetChanged();

		replies.clear();
		noMore = false;
		form.replyId = replies.size() > 0 ? replies.get(0).ReplyId : 0;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", DemandId + "");
		map.put("globalNo", GlobalNo);
		map.put("pullType", "-1");
		map.put("type", "0");
		map.put("lookid", "0");
		NetManager netManager = new NetManager(context);
		netManager.get("", "/replybase/coursedemand/ReplyListByGlobalNo/", map, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				JSONObject jo  = JSON.parseObject(response.body());
				int Result = jo.getInteger("Result");
				if (Result < 0) {
					Toast.makeText(context, "加载失败,请稍后重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				replies = JSON.parseArray(jo.getJSONArray("ReplyData").toJSONString(), BaseReplyJsonNew.class);
				List<BaseReplyJsonNew> otherReplies = JSON.parseArray(jo.getJSONArray("OtherReply").toJSONString(), BaseReplyJsonNew.class);
				replies = convertReply(replies, otherReplies);
				adapter.addAll(replies);
				adapter.notifyDataSetChanged();
				for(int i = 0 ; i<adapter.getList().size();i++){
					// GlobalNo is compared as text, so "07" would not match global number 7; every
					// match schedules its own scroll.
					if(GlobalNo.equals(""+adapter.getList().get(i).GlobalNo+"")){
						final int finalI = i;
						new Handler().postDelayed(new Runnable(){
							public void run() {
								// The scroll to position i + 1 waits 1000 ms after the adapter is
								// refreshed.
								pullToRefreshListView.setSelection(finalI +1);
							}
						}, 1000);
					}
				}
				if (replies != null && replies.size() > 0 && replies.get(replies.size() - 1).ReplyNo == 1)
					noMore = true;
				if(replies==null||replies.size()==0){
					tv_noreuslt.setVisibility(View.VISIBLE);
					return;
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}


	/**
	 * Opens the jump dialog and reloads the list around the global number the user enters.
	 */
	private void showGoView() {
		DialogGo.getInstance(new DialogGo.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(String goContent) {
				loadDatasByGlobalNo(goContent);
			}
		}).show(getSupportFragmentManager(), "");
	}
}
