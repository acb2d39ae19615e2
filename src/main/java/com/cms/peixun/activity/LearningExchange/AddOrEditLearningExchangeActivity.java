/*
 * Lets a user create a new learning-exchange subject or edit an existing one; a subjectId extra
 * above zero selects edit mode. In edit mode the subject is fetched from /Subject/GetSubjectInfo,
 * and each editable view's tag records a pending change: null means equal to the loaded value, and
 * any other value means changed. Saving a new subject uploads local attachments one after another
 * and then posts every field to /Subject/Add. Saving an edit queues one request per changed field
 * in an EditTask chain that runs in order and stops at the first failure. Attachments are
 * JSONObjects in AttachmentAdapter, with negative ids until they are uploaded and server ids
 * afterwards.
 */
package com.cms.peixun.activity.LearningExchange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.widget.NoScrollGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.AsyncMediaPlayer;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.FileUtils;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.CProgressDialog;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 学习交流新增/编辑窗口
 *
 */

public class AddOrEditLearningExchangeActivity extends BaseFragmentActivity {
	/**
	 * Intent extra holding the subject id. When it is missing, onCreate reads -1, and any id of
	 * zero or below opens the screen in create mode.
	 */
	public final static String EXTRA_IN_SUBJECT_ID = "subjectId";

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, which routes
	 * each returning screen to its handler.
	 */
	private final static int REQUEST_SELECT_JOIN_USER=0;
	private final static int REQUEST_CODE_PICKUP_PICTURE = 1;
	private final static int REQUEST_CODE_PICKUP_VIDEO = 2;
	private final static int REQUEST_CODE_CAPTURE_PICTURE = 3;
	private final static int REQUEST_CODE_CAPTURE_VIDEO = 4;

	/**
	 * Counter for local attachment ids, pre-decremented on each add, so the first added file gets
	 * -2 and the next -3. Negative ids mark attachments that doUploadAttachment must still upload
	 * and that editSaveLearningExchange treats as new.
	 */
	private int new_attachment_id = -1;

    private String httpBase;
    private AsyncMediaPlayer player;

	private TextForTextToImage mTextHelper;
	private TextView mLoadingTextView;
	private ScrollView mBaseBodyScrollView;
	private EditText mTitleEditText;
	private EmojiconEditText mContentEditText;
	private AttachmentAdapter mAttachmentAdapter;
	private TextView mBaseJoinUserTextView;
	private TextView mBaseTypeTextView;
	private TextView mBaseDirectTextView;
	private Switch mBaseExtendSwitch;
	private LinearLayout mBaseSpeakLayout;
	private Switch mBaseSpeakSwitch;
	private Switch mBaseRedPackageOpen;
	private LinearLayout mBaseRedPackageOptionLayout;
	private EditText mBaseRedPackageTimeEditText;
	private EditText mBaseRedPackageTotalEditText;
	private EditText mBaseRedPackagePercentEditText;
	private Button mSaveButton;
	/**
	 * Subject id from the intent, inserted into the edit URLs such as /Subject/EditTitle/{id}.
	 */
	private int m_subjectId;
	/**
	 * Parsed GetSubjectInfo response. It stays null in create mode and until loading succeeds, so
	 * a null test tells create from edit. Its SubjectInfo values are what each view choice is
	 * compared against to decide whether a tag marks a change.
	 */
	private JSONObject m_subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_subjectId = getIntent().getIntExtra(EXTRA_IN_SUBJECT_ID, -1);

		httpBase = Constants.getHttpBase(this);
		mTextHelper = new TextForTextToImage(this);

		setContentView(R.layout.activity_learning_exchange_add_or_edit);

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.tbv_learning_exchange_detail_title);
		// The title shows the id zero-padded to five digits, so id 42 gives XXJL00042.
		if (m_subjectId > 0){
			titleBar.setTitle(String.format("编辑(XXJL%05d)", m_subjectId));
		} else {
			titleBar.setTitle("新建学习交流");
		}

		mLoadingTextView = (TextView) findViewById(R.id.tv_learning_exchange_detail_loading);
		mBaseBodyScrollView = (ScrollView) findViewById(R.id.sv_learning_exchange_detail_body);

		ImageButton addFaceButton = (ImageButton) findViewById(R.id.btn_learning_exchange_detail_add_face);
		addFaceButton.setOnClickListener(v -> showSelectFaceDialog());

		mTitleEditText = (EditText) findViewById(R.id.et_learning_exchange_detail_title);
		mContentEditText = (EmojiconEditText) findViewById(R.id.et_learning_exchange_detail_content);

		ImageButton addAudioButton = (ImageButton) findViewById(R.id.btn_learning_exchange_detail_add_voice);
		addAudioButton.setOnClickListener(v -> showRecordAudioDialog());

		ImageButton addImageButton = (ImageButton) findViewById(R.id.btn_learning_exchange_detail_add_picture);
		addImageButton.setOnClickListener(v -> showSelectOrCaptureImageDialog());

		ImageButton addVideoButton = (ImageButton) findViewById(R.id.btn_learning_exchange_detail_add_video);
		addVideoButton.setOnClickListener(v -> showSelectOrCaptureVideoDialog());


		// Deleting only removes the entry from the adapter and nothing is sent yet. At save, a
		// loaded attachment missing from the adapter triggers the content-and-attachments step.
		mAttachmentAdapter = new AttachmentAdapter(this, (adapter, position) -> {
			adapter.remove(position);
			adapter.notifyDataSetChanged();
		});
		TextView tv_no_attahment = (TextView) findViewById(R.id.tv_learning_exchange_detail_no_attachments);
		NoScrollGridView gv_attachment = (NoScrollGridView) findViewById(R.id.gv_learning_exchange_detail_attachment);
		gv_attachment.setEmptyView(tv_no_attahment);
		gv_attachment.setAdapter(mAttachmentAdapter);
		gv_attachment.setOnItemClickListener((parent, view, position, id) -> onAttachmentItemClickListener(parent, view, position));

		mBaseJoinUserTextView = findViewById(R.id.tv_learning_exchange_detail_join_user);
		mBaseJoinUserTextView.setOnClickListener(v -> changeJoinUser());

		mBaseTypeTextView = findViewById(R.id.tv_learning_exchange_detail_type);
		mBaseTypeTextView.setOnClickListener(v -> changeBaseType());

		mBaseDirectTextView = findViewById(R.id.tv_learning_exchange_detail_direct);
		mBaseDirectTextView.setOnClickListener(v -> changeBaseDirect());

		mBaseExtendSwitch = findViewById(R.id.sw_learning_exchange_detail_extend);
		// The extend switch tag is null when the state matches the loaded IsExtend, and 1 or 0
		// otherwise; in create mode m_subject is null, so the tag is always set. The listener also
		// shows or hides the speak row through mBaseSpeakLayout, which is assigned just below,
		// before the user can toggle anything.
		mBaseExtendSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			mBaseSpeakLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			if (m_subject != null && m_subject.getJSONObject("SubjectInfo").getIntValue("IsExtend") == (isChecked ? 1 : 0))
				mBaseExtendSwitch.setTag(null);
			else
				mBaseExtendSwitch.setTag(isChecked ? 1 : 0);
		});
		mBaseSpeakLayout = findViewById(R.id.ll_learning_exchange_detail_speak);
		mBaseSpeakSwitch = findViewById(R.id.sw_learning_exchange_detail_speak);
		// Same tag rule as the extend switch, compared against IsSpeak.
		mBaseSpeakSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (m_subject != null && m_subject.getJSONObject("SubjectInfo").getIntValue("IsSpeak") == (isChecked ? 1 : 0))
				mBaseSpeakSwitch.setTag(null);
			else
				mBaseSpeakSwitch.setTag(isChecked ? 1 : 0);
		});


		LinearLayout mBaseRedPackageLayout = findViewById(R.id.ll_learning_exchange_detail_red_package);
		mBaseRedPackageOpen = findViewById(R.id.sw_learning_exchange_detail_red_packet_open);
		// The red-packet switch starts off with its option fields hidden. Turning it on reveals
		// the amount, days and percent inputs, which validSubmitSubject checks only when creating.
		mBaseRedPackageOpen.setChecked(false);
		mBaseRedPackageOpen.setOnCheckedChangeListener((buttonView, isChecked) -> {
			mBaseRedPackageOptionLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		});
		mBaseRedPackageOptionLayout = findViewById(R.id.ll_learning_exchange_detail_red_package_option);
		mBaseRedPackageOptionLayout.setVisibility(View.GONE);
		mBaseRedPackageTotalEditText = findViewById(R.id.et_learning_exchange_detail_red_package_total);
		mBaseRedPackageTimeEditText = findViewById(R.id.et_learning_exchange_detail_red_package_time);
		mBaseRedPackagePercentEditText = findViewById(R.id.et_learning_exchange_detail_red_package_percent);


		mSaveButton = findViewById(R.id.btn_save);
		// The button is passed along so that submitSubject can disable it while a save runs.
		mSaveButton.setOnClickListener(v->submitSubject(v));

		// The result stays canceled unless a save finishes; RESULT_OK is set just before finish on
		// that path.
		setResult(Activity.RESULT_CANCELED);
		// Edit mode hides the form and the red-packet section until the subject is loaded.
		// Red-packet settings are only sent by the create request.
		if (m_subjectId > 0) {
			mLoadingTextView.setText("正在加载...");
			mBaseBodyScrollView.setVisibility(View.GONE);
			mBaseRedPackageLayout.setVisibility(View.GONE);
			loadLearningExchangeBaseInfo();
		} else {
			mLoadingTextView.setVisibility(View.GONE);
		}
	}

	private void submitSubject(View sender){
		// Disabling the button first blocks a second tap from starting a parallel save. Every
		// failure path re-enables it, while a successful save finishes the activity.
		sender.setEnabled(false);
		if(!validSubmitSubject()){
            sender.setEnabled(true);
			return;
		}

		// The dialog is handed down and dismissed by whichever path ends the save.
		CProgressDialog loadingDlg = DialogUtils.showProgressDialog(this, "正在保存...");
		if(m_subject==null){  //新增主题
			addNewLearningExchange(loadingDlg);
			return;
		}

		//先分析哪些字段有修改
		editSaveLearningExchange(loadingDlg);
	}

	/**
	 * Every form field goes into the callback's args up front, and then the attachments are
	 * uploaded. Only after all uploads succeed does onComplete add their ids and post
	 * /Subject/Add. A failed upload ends the save with a toast, and nothing is posted.
	 */
	private void addNewLearningExchange(CProgressDialog loadingDlg) {
		OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
			@Override
			void onComplete() {
				// uploadedAttachments keeps the adapter order, so two attachments that end with
				// server ids 12 and 15 send attIds "12,15". With no attachments, "" is sent.
				ArrayList<String> attachmentIds = new ArrayList<>();
				for (int i = 0; i < uploadedAttachments.size(); i++) {
					attachmentIds.add(uploadedAttachments.getJSONObject(i).getString("AttachmentId"));
				}
				args.put("attIds", TextUtils.join(",", attachmentIds));

				NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
				manager.post("SaveContent", "/Subject/Add", args, new StringCallback() {
					@Override
					public void onFinish() {
						loadingDlg.dismiss();
					}

					@Override
					public void onError(Response<String> response) {
                        mSaveButton.setEnabled(true);
						Toast.makeText(AddOrEditLearningExchangeActivity.this, "内容和附件修改失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(Response<String> response) {
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}

			@Override
			void onUploadError() {
				loadingDlg.dismiss();
				mSaveButton.setEnabled(true);
				Toast.makeText(AddOrEditLearningExchangeActivity.this, "内容和附件修改失败", Toast.LENGTH_SHORT).show();
			}
		};

		// The tag is null when no users were picked; the loop guard handles that case and the
		// request gets an empty joinUserIds.
		JSONArray joinUsers = (JSONArray) mBaseJoinUserTextView.getTag();
		ArrayList<Integer> userIds = new ArrayList<>();
		for (int i = 0; joinUsers!=null && i<joinUsers.size(); i++){
			userIds.add(joinUsers.getJSONObject(i).getIntValue("UserId"));
		}


		onAllAttachmentUploadComplete.args.put("title", mTitleEditText.getText().toString());
		onAllAttachmentUploadComplete.args.put("content", mContentEditText.getText().toString());
		// The type and direct tags are non-null here because validSubmitSubject rejects a create
		// without them. Each holds the chosen menu id.
		onAllAttachmentUploadComplete.args.put("typeId", mBaseTypeTextView.getTag().toString());
		onAllAttachmentUploadComplete.args.put("isDirect", mBaseDirectTextView.getTag().toString());
		onAllAttachmentUploadComplete.args.put("joinUserIds", TextUtils.join(",", userIds));
		onAllAttachmentUploadComplete.args.put("isExtend", mBaseExtendSwitch.isChecked()?"1":"0");
		onAllAttachmentUploadComplete.args.put("isSpeak", mBaseSpeakSwitch.isChecked()?"1":"0");
		onAllAttachmentUploadComplete.args.put("expiryDay",""); //固定为空
		onAllAttachmentUploadComplete.args.put("expiryTime",""); //固定为空
		onAllAttachmentUploadComplete.args.put("smallTitle",""); //固定为空
		onAllAttachmentUploadComplete.args.put("smsremindrisktaker","false"); //固定值
		onAllAttachmentUploadComplete.args.put("smsRemindUserIds",""); //固定值


		onAllAttachmentUploadComplete.args.put("isOpenRedPacket",mBaseRedPackageOpen.isChecked()?"true":"false");
		if(mBaseRedPackageOpen.isChecked()){
			onAllAttachmentUploadComplete.args.put("redPacketMoney",mBaseRedPackageTotalEditText.getText().toString());
			// Two zeros are appended to the percent text, so 25 is sent as "2500". Validation has
			// already limited the input to 1 through 99.
			onAllAttachmentUploadComplete.args.put("redPacketPercent",mBaseRedPackagePercentEditText.getText().toString()+"00");
			onAllAttachmentUploadComplete.args.put("grabStartDay",mBaseRedPackageTimeEditText.getText().toString());

		}else{
			// With the red packet off, the three red-packet fields are sent as zeros.
			onAllAttachmentUploadComplete.args.put("redPacketMoney","0"); //固定值
			onAllAttachmentUploadComplete.args.put("redPacketPercent","0"); //固定值
			onAllAttachmentUploadComplete.args.put("grabStartDay","0"); //固定值

		}

		// A new list is passed because doUploadAttachment removes entries from it as it goes. The
		// JSONObjects are the same ones getList returned, so ids and paths set after an upload
		// appear in them too.
		doUploadAttachment(new ArrayList<>(mAttachmentAdapter.getList()), onAllAttachmentUploadComplete);
	}

	/**
	 * One EditTask step is queued per changed field, in a fixed order: title, join users, type,
	 * direct, extend/speak, and then content with attachments. The root task does no work: its
	 * doTaskWork advances to the first queued step, each step's success starts the next, and the
	 * last success finishes with RESULT_OK. With nothing changed, the root completes at once and
	 * the activity closes.
	 */
	private void editSaveLearningExchange(CProgressDialog loadingDlg) {
		EditTask aTask = new EditTask(loadingDlg);
		// validSubmitSubject sets this tag just before, to the trimmed title when it differs from
		// the loaded one.
		if (mTitleEditText.getTag() != null) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					HashMap<String, String> args = new HashMap<>();
					args.put("newTitle", mTitleEditText.getTag().toString());
					NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
					// The title is sent as the GET parameter newTitle. On success the tag is
					// cleared, so a retry after a later failing step does not send the title
					// again.
					manager.get("SaveTitle", String.format("/Subject/EditTitle/%d", m_subjectId), args, new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							onTaskError("标题修改失败");
						}

						@Override
						public void onSuccess(Response<String> response) {
							mTitleEditText.setTag(null);
							onTaskComplete();
						}
					});
				}
			});
		}

		// The tag here may be an empty array when all loaded users were removed; that case sends
		// an empty newUserIds.
		if (mBaseJoinUserTextView.getTag() != null) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					JSONArray joinUsers = (JSONArray) mBaseJoinUserTextView.getTag();

					ArrayList<Integer> userIds = new ArrayList<>();
					for (int i = 0; i<joinUsers.size(); i++){
						userIds.add(joinUsers.getJSONObject(i).getIntValue("UserId"));
					}

					HashMap<String, String> args = new HashMap<>();
					args.put("statusId", "3");
					args.put("newUserIds", TextUtils.join(",", userIds));

					NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
					manager.post("SaveJoinUser", String.format("/Subject/EditUser/%d", m_subjectId), args, new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							onTaskError("参与者修改失败");
						}

						@Override
						public void onSuccess(Response<String> response) {
							mBaseJoinUserTextView.setTag(null);
							onTaskComplete();
						}
					});
				}
			});
		}
		if (mBaseTypeTextView.getTag() != null) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					String typeId = mBaseTypeTextView.getTag().toString();

					HashMap<String, String> args = new HashMap<>();
					args.put("typeId", typeId);

					NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
					manager.post("SaveType", String.format("/Subject/EditType/%d", m_subjectId), args, new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							onTaskError("分类修改失败");
						}

						@Override
						public void onSuccess(Response<String> response) {
							mBaseTypeTextView.setTag(null);
							onTaskComplete();
						}
					});
				}
			});
		}
		if (mBaseDirectTextView.getTag() != null) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					// The tag holds the menu id as an Integer set by changeBaseDirect, either 1 or
					// 0.
					Integer isDirect = (Integer) mBaseDirectTextView.getTag();

					HashMap<String, String> args = new HashMap<>();
					args.put("isDirect", isDirect+"");

					NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
					manager.post("SaveDirect", String.format("/Subject/EditIsDirect/%d", m_subjectId), args, new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							onTaskError("交流类型修改失败");
						}

						@Override
						public void onSuccess(Response<String> response) {
							mBaseDirectTextView.setTag(null);
							onTaskComplete();
						}
					});
				}
			});
		}
		// One request covers both switches, so a changed tag on either one sends the current state
		// of both.
		if (mBaseExtendSwitch.getTag() != null || mBaseSpeakSwitch.getTag() != null) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					HashMap<String, String> args = new HashMap<>();
					args.put("expiryDay","");
					args.put("smallTitle","");
					args.put("isExtend", mBaseExtendSwitch.isChecked()?"1":"0");
					args.put("isSpeak", mBaseSpeakSwitch.isChecked()?"1":"0");


					NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
					manager.post("SaveExtandAndSpeak", String.format("/Subject/editExtend/%d", m_subjectId), args, new StringCallback() {
						@Override
						public void onError(Response<String> response) {
							onTaskError("公开和列席者发言设置失败");
						}

						@Override
						public void onSuccess(Response<String> response) {
							mBaseExtendSwitch.setTag(null);
							onTaskComplete();
						}
					});
				}
			});
		}

		// Content is compared as typed, untrimmed, against MobileContent. Any new (negative id)
		// attachment, or a removed loaded attachment, also forces this step, because the step
		// sends the full attachment id list.
		boolean isChanyeContent = !mContentEditText.getText().toString().equals(m_subject.getJSONObject("SubjectInfo").getString("MobileContent"));
		boolean hasNewAttachment = false;
		for (int i = 0; i < mAttachmentAdapter.getCount(); i++) {
			JSONObject attachment = mAttachmentAdapter.getItem(i);
			if (attachment.getIntValue("AttachmentId") < 0) {
				hasNewAttachment = true;
				break;
			}
		}
		// Every loaded attachment id must still be in the adapter. For example, loaded ids 12 and
		// 15 against an adapter holding only 15 find 12 missing and set the flag, which also ends
		// the outer loop.
		boolean isAttachmentRemoved = false;
		JSONArray loadedAttachments = m_subject.getJSONArray("Attachmant");
		for (int j = 0; j < loadedAttachments.size() && !isAttachmentRemoved; j++) {
			boolean kept = false;
			for (int i = 0; i < mAttachmentAdapter.getCount(); i++) {
				if (mAttachmentAdapter.getItem(i).getIntValue("AttachmentId") == loadedAttachments.getJSONObject(j).getIntValue("AttachmentId")) {
					kept = true;
					break;
				}
			}
			if (!kept) isAttachmentRemoved = true;
		}
		// Any of the three conditions queues the content step, which always runs last, after the
		// field steps.
		if (isChanyeContent || hasNewAttachment || isAttachmentRemoved) {
			aTask.addNewTask(new EditTask(loadingDlg) {
				@Override
				public void doTaskWork() {
					// The content step reuses the upload chain: new files are uploaded first, and
					// then every id, kept and new, is sent as attachments together with
					// newContent.
					OnAllAttachmentUploadComplete onAllAttachmentUploadComplete = new OnAllAttachmentUploadComplete() {
						@Override
						void onComplete() {
							ArrayList<String> attachmentIds = new ArrayList<>();
							for (int i = 0; i < uploadedAttachments.size(); i++) {
								attachmentIds.add(uploadedAttachments.getJSONObject(i).getString("AttachmentId"));
							}
							args.put("attachments", TextUtils.join(",", attachmentIds));

							NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
							manager.post("SaveContent", String.format("/Subject/EditSubjectContent/%d", m_subjectId), args, new StringCallback() {
								@Override
								public void onError(Response<String> response) {
									onTaskError("内容和附件修改失败");
								}

								@Override
								public void onSuccess(Response<String> response) {
									onTaskComplete();
								}
							});
						}

						@Override
						void onUploadError() {
							onTaskError("内容和附件修改失败");
						}
					};
					// The content is sent untrimmed, exactly as typed.
					onAllAttachmentUploadComplete.args.put("newContent", mContentEditText.getText().toString());
					ArrayList<JSONObject> attachments = new ArrayList<>(mAttachmentAdapter.getList());
					doUploadAttachment(attachments, onAllAttachmentUploadComplete);
				}
			});
		}
		// Starts the chain; the root's own doTaskWork only moves on to its first queued step.
		aTask.doTaskWork();
	}

	/**
	 * Validates the form and also records the title change for edit mode, so it must run before
	 * editSaveLearningExchange reads the title tag. Title and content must be non-blank after
	 * trimming. The type choice, the direct choice and the red-packet inputs are required only
	 * when creating.
	 */
	private boolean validSubmitSubject() {
		if (mTitleEditText.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return false;
		}

		// In edit mode the trimmed title is compared with the loaded Title, and a match clears the
		// tag so no title request is queued. In create mode the tag is always set, but the create
		// request reads the field text directly.
		if (m_subject!=null && mTitleEditText.getText().toString().trim().equals(m_subject.getJSONObject("SubjectInfo").getString("Title"))){
			mTitleEditText.setTag(null);
		} else {
			mTitleEditText.setTag(mTitleEditText.getText().toString().trim());
		}
		if (mContentEditText.getText().toString().trim().isEmpty()) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return false;
		}
		// In edit mode a null tag means the loaded value is kept, so these checks apply only to a
		// create.
		if (m_subject==null && mBaseTypeTextView.getTag() == null) {
			Toast.makeText(this, "请输入分类", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_subject==null && mBaseDirectTextView.getTag() == null) {
			Toast.makeText(this, "请输入交流类型", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_subject==null&&mBaseRedPackageOpen.isChecked()){
			// Each red-packet field must be non-empty and contain only digits, and its value must
			// be above zero. The percent must also be below 100, so 0 and 100 are rejected while 1
			// and 99 pass.
			if(mBaseRedPackageTotalEditText.getText().toString().trim().isEmpty() || !TextUtils.isDigitsOnly(mBaseRedPackageTotalEditText.getText().toString().trim())) {
				Toast.makeText(this, "请输入开奖金额", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Integer.parseInt(mBaseRedPackageTotalEditText.getText().toString().trim())<=0) {
				Toast.makeText(this, "开奖金额必须大于0", Toast.LENGTH_SHORT).show();
				return false;
			}

			if(mBaseRedPackageTimeEditText.getText().toString().trim().isEmpty() || !TextUtils.isDigitsOnly(mBaseRedPackageTimeEditText.getText().toString().trim())) {
				Toast.makeText(this, "请输入开奖天数", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Integer.parseInt(mBaseRedPackageTimeEditText.getText().toString().trim())<=0) {
				Toast.makeText(this, "开奖天数必须大于0", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(mBaseRedPackagePercentEditText.getText().toString().trim().isEmpty() || !TextUtils.isDigitsOnly(mBaseRedPackagePercentEditText.getText().toString().trim())) {
				Toast.makeText(this, "请输入开奖红包比例", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Integer.parseInt(mBaseRedPackagePercentEditText.getText().toString().trim())<=0 || Integer.parseInt(mBaseRedPackagePercentEditText.getText().toString().trim())>=100) {
				Toast.makeText(this, "红包比例必须大于0且小于100", Toast.LENGTH_SHORT).show();
				return false;
			}

		}
		return true;
	}

	/**
	 * The request fields are collected in args before the uploads start. uploadedAttachments is
	 * filled during the upload, and onComplete adds the ids and sends the request. A failed upload
	 * calls onUploadError instead, and nothing is sent.
	 */
	private abstract static class OnAllAttachmentUploadComplete {
		/**
		 * Form fields for the final request, filled by the caller before the uploads begin.
		 */
		HashMap<String, String> args = new HashMap<>();
		/**
		 * Attachments in upload order, each carrying its server id once stored.
		 */
		JSONArray uploadedAttachments = new JSONArray();

		abstract void onComplete();

		abstract void onUploadError();
	}

	/**
	 * Uploads the head of the list, one file at a time. Each success removes the head and
	 * recurses, so requests never overlap and the order is kept. An entry with an id above zero
	 * counts as already stored and moves straight to uploadedAttachments; any other entry is
	 * posted to /Attachment/UploadFile. A null or empty list calls onComplete at once, so a save
	 * with no attachments still proceeds.
	 */
	private void doUploadAttachment(ArrayList<JSONObject> attachments, OnAllAttachmentUploadComplete onAllAttachmentUploadComplete) {
		if (attachments != null && attachments.size() > 0) {
			JSONObject attachment = attachments.get(0);
			if (attachment.getIntValue("AttachmentId") > 0) {
				attachments.remove(attachment);
				onAllAttachmentUploadComplete.uploadedAttachments.add(attachment);
				doUploadAttachment(attachments, onAllAttachmentUploadComplete);
				return;
			}
			HashMap<String, String> args = new HashMap<>();
			// Every upload carries modelId 2 and the current user id, and the file is read from
			// the local AttachmentPath.
			args.put("modelId", "2");
			args.put("userId", User.userid(this) + "");

			NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
			manager.uploadFile("/Attachment/UploadFile", args, new File(attachment.getString("AttachmentPath")), new StringCallback() {
				@Override
				public void onError(Response<String> response) {
					// A failed upload stops the save; the attachment keeps its local id and path, so
					// saving again uploads it again.
					onAllAttachmentUploadComplete.onUploadError();
				}

				@Override
				public void onSuccess(Response<String> response) {
					attachments.remove(attachment);
					JSONObject resultJson = JSON.parseObject(response.body());
					// A response with Result zero or below counts as a failed upload even when the
					// HTTP call succeeds. By this point the entry is already gone from the pending
					// list, but it keeps its negative id.
					if (resultJson.getIntValue("Result") <= 0) {
						onAllAttachmentUploadComplete.onUploadError();
						return;
					}
					JSONObject result = resultJson.getJSONArray("Data").getJSONObject(0);
					// The local id and path are replaced by the server id and FilePath from the
					// first Data element. Entries with positive ids are skipped, so a later save
					// of the same object does not upload it again.
					attachment.put("AttachmentId", result.getIntValue("id"));
					attachment.put("AttachmentPath", result.getString("FilePath"));
					onAllAttachmentUploadComplete.uploadedAttachments.add(attachment);
					doUploadAttachment(attachments, onAllAttachmentUploadComplete);
				}
			});
		} else
			onAllAttachmentUploadComplete.onComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == REQUEST_CODE_PICKUP_PICTURE) // 从相册图片
			onPickupPictureResult(resultCode, data);
		else if (requestCode == REQUEST_CODE_PICKUP_VIDEO) // 从相册选择视频
			onPickupVideoResult(resultCode, data);
		else if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) // 拍摄图片
			onCapturePictureResult(resultCode, data);
		else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) // 拍摄视频
			onCaptureVideoResult(resultCode, data);
		else if (requestCode == REQUEST_SELECT_JOIN_USER)
			onChangeJoinUserResult(resultCode,data);
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the multi-select user picker. In edit mode the loaded JoinUser list is passed as the
	 * preselection; in create mode nothing is preselected.
	 */
	private void changeJoinUser() {
		Intent intent = new Intent();
		intent.setClass(this, SelectUserActivity.class);
		intent.putExtra("isMultipleSelected", true);
		intent.putExtra("userLevel", 0);
		if(m_subject!=null){
			intent.putExtra("selectedUsers", m_subject.getJSONArray("JoinUser").toJSONString());
		}
		startActivityForResult(intent, REQUEST_SELECT_JOIN_USER);
	}

	/**
	 * Turns the picker's selectUsers JSON into the join-user tag and label. In create mode the tag
	 * is always the selection. In edit mode the tag stays null when the selection matches the
	 * loaded users by UserId, in any order, so no join-user request is queued.
	 */
	private void onChangeJoinUserResult(int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK && data!=null) {
			JSONArray selectUsers = JSON.parseArray(data.getStringExtra("selectUsers"));
			if(m_subject==null){
				mBaseJoinUserTextView.setTag(selectUsers);
				// One user shows just the first name; several show the first RealName followed by
				// 等 and the count, so three users give the name plus 等3人.
				if(selectUsers.size()==0) {
					mBaseJoinUserTextView.setText("无");
				}else {
					JSONObject selectUser = selectUsers.getJSONObject(0);
					if (selectUsers.size() > 1) {
						mBaseJoinUserTextView.setText(String.format("%s等%d人", selectUser.getString("RealName"), selectUsers.size()));
					} else {
						mBaseJoinUserTextView.setText(selectUser.getString("RealName"));
					}
				}
			}else{
				JSONArray oldjoinUsers=m_subject.getJSONArray("JoinUser");
				if(selectUsers.size()==0) {
					mBaseJoinUserTextView.setText("无");
					// Clearing every user counts as a change only if the subject had users before.
					if(oldjoinUsers.size()>0)
						mBaseJoinUserTextView.setTag(selectUsers);
					else
						mBaseJoinUserTextView.setTag(null);

				}else{
					// The same count, with every loaded UserId found in the selection, means the
					// same set. Loaded 5 and 7 against selected 7 and 5 match. Loaded 5 and 7
					// against selected 5 and 9 stop at 7 and count as changed.
					if(oldjoinUsers.size()==selectUsers.size()){
						boolean flag[]=new boolean[oldjoinUsers.size()];
						boolean userIsEqual=true;
						for(int i=0;i<oldjoinUsers.size();i++){
							flag[i]=false;
							for(int j=0;j<selectUsers.size();j++){
								if(oldjoinUsers.getJSONObject(i).getIntValue("UserId") == selectUsers.getJSONObject(j).getIntValue("UserId")) {
									flag[i] = true;
									break;
								}
							}
							if(flag[i]==false)
								userIsEqual=false;
							if(userIsEqual==false)
								break;
						}
						// With no change the label is rebuilt from the loaded list, without the
						// read count that the load label shows.
						if(userIsEqual){
							JSONObject oldJoinUser = oldjoinUsers.getJSONObject(0);
							mBaseJoinUserTextView.setTag(null);

							if (oldjoinUsers.size() > 1)
								mBaseJoinUserTextView.setText(String.format("%s等%d人", oldJoinUser.getString("RealName"), oldjoinUsers.size()));
							else
								mBaseJoinUserTextView.setText(oldJoinUser.getString("RealName"));
						}else{
							JSONObject selectUser0 = selectUsers.getJSONObject(0);
							mBaseJoinUserTextView.setTag(selectUsers);
							if (selectUsers.size() > 1)
								mBaseJoinUserTextView.setText(String.format("%s 等%d人", selectUser0.getString("RealName"), selectUsers.size()));
							else
								mBaseJoinUserTextView.setText(selectUser0.getString("RealName"));
						}
					}else{
						// A different count is always treated as a change.
						JSONObject selectUser0=selectUsers.getJSONObject(0);
						mBaseJoinUserTextView.setTag(selectUsers);
						if (selectUsers.size() > 1)
							mBaseJoinUserTextView.setText(String.format("%s等%d人", selectUser0.getString("RealName"), selectUsers.size()));
						else
							mBaseJoinUserTextView.setText(selectUser0.getString("RealName"));

					}
				}

			}
		}
	}


	/**
	 * 修改交流类型
	 */
	private void changeBaseDirect() {
		// The menu ids are also the IsDirect values sent to the server, 1 and 0. The cancel entry
		// has id -1, and the handler ignores it.
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(1, "分别学习"));
		menus.add(new DialogUtils.Menu(0, "共同学习"));
		menus.add(new DialogUtils.Menu(-1, "取消"));
		for (DialogUtils.Menu menu : menus)
			menu.bottom = DisplayUtil.dip2px(this, 15);
		DialogUtils.showPopupMenuFromBottom(this, menus, (position, menu) -> {
			if (menu.id < 0) return;
			mBaseDirectTextView.setText(menu.name);
			// The tag is null when the pick equals the loaded IsDirect; otherwise it holds the
			// chosen id as an Integer.
			if(m_subject!=null && m_subject.getJSONObject("SubjectInfo").getIntValue("IsDirect") == menu.id)
				mBaseDirectTextView.setTag(null);
			else
				mBaseDirectTextView.setTag(menu.id);

		});
	}

	/**
	 * 修改分类
	 */
	private void changeBaseType() {
		List<DialogUtils.Menu> menus = new ArrayList<>();

		// Starts at 1, so the first entry of typeArray is never offered. The menu ids come from
		// each entry's id field.
		for(int i = 1;i<LearningExchangeUtils.typeArray.size();i++) {
			JSONObject item = LearningExchangeUtils.typeArray.getJSONObject(i);
			menus.add(new DialogUtils.Menu(item.getIntValue("id"), item.getString("typeName")));
		}
		// Choosing a type sets the label at once. The tag follows the same rule as the direct
		// choice, compared against TypeId.
		DialogUtils.showSingleChoiceDialog(this, "选择分类", menus, new DialogUtils.DefaultOnDialogListener<DialogUtils.Menu>() {
			@Override
			public void onDialogSubmit(DialogUtils.Menu menu) {
				mBaseTypeTextView.setText(menu.name);
				if(m_subject!=null && m_subject.getJSONObject("SubjectInfo").getIntValue("TypeId") == menu.id)
					mBaseTypeTextView.setTag(null);
				else
					mBaseTypeTextView.setTag(menu.id);
			}
		});
	}
    /**
     * 加载主题基本信息
     */
	private void loadLearningExchangeBaseInfo(){
		// Fetches the subject and fills the form from it. On failure the loading text shows an
		// error and the form stays hidden. On success m_subject is set before any switch changes,
		// so the switch listeners compare against the loaded values and leave their tags null.
		NetManager manager = new NetManager(AddOrEditLearningExchangeActivity.this);
		manager.post("loadLearningExchangeBaseInfo", String.format("/Subject/GetSubjectInfo/%d",m_subjectId),(HashMap<String,String>)null,new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				mLoadingTextView.setText("加载失败,请检查网络");
			}

			@Override
			public void onSuccess(Response<String> response) {
				mLoadingTextView.setVisibility(View.GONE);
				mBaseBodyScrollView.setVisibility(View.VISIBLE);
				m_subject = JSON.parseObject(response.body());

				JSONObject subjectInfo =  m_subject.getJSONObject("SubjectInfo");
				mTitleEditText.setText(subjectInfo.getString("Title"));
				mContentEditText.setText(mTextHelper.replace(subjectInfo.getString("MobileContent")));
				mContentEditText.setSelection(mContentEditText.length());

				// The loaded attachments replace whatever the adapter held; doUploadAttachment
				// skips only entries whose id is above zero.
				JSONArray attachments =m_subject.getJSONArray("Attachmant");
				mAttachmentAdapter.clear();
				for (int i= 0; i< attachments.size();i++){
					mAttachmentAdapter.add(attachments.getJSONObject(i));
				}
				mAttachmentAdapter.notifyDataSetChanged();

				JSONArray joinUsers = m_subject.getJSONArray("JoinUser");
				int userId = User.userid(AddOrEditLearningExchangeActivity.this);
				// The label names the current user when they are a participant, otherwise the
				// first participant, and the IsRead flags are counted. Three users with two read
				// give the name plus 等3人(已读2人). A single user shows either 已读 or 未读.
				if(joinUsers.size()>0){
					int readUserCount = 0;
					JSONObject joinUser0 = joinUsers.getJSONObject(0);
					for (int i = 0;i<joinUsers.size();i++){
						if(joinUsers.getJSONObject(i).getIntValue("UserId")==userId){
							joinUser0 = joinUsers.getJSONObject(i);
						}
						readUserCount += joinUsers.getJSONObject(i).getBooleanValue("IsRead")?1:0;
					}
					if(joinUsers.size()==1){ //只有一个参与人
						mBaseJoinUserTextView.setText(String.format("%s(%s)",
								joinUser0.getString("RealName"), readUserCount==1?"已读":"未读"));
					}else {
						mBaseJoinUserTextView.setText(String.format("%s等%d人(已读%d人)",
								joinUser0.getString("RealName"), joinUsers.size(), readUserCount));
					}
				} else {
					mBaseJoinUserTextView.setText("无");
				}

				// The server TypeName is shown first and is replaced by the local typeArray name
				// whose id matches TypeId, if there is one.
				mBaseTypeTextView.setText(subjectInfo.getString("TypeName"));
				for (int i = 0;i<LearningExchangeUtils.typeArray.size();i++){

					if(LearningExchangeUtils.typeArray.getJSONObject(i).getIntValue("id")==subjectInfo.getIntValue("TypeId")){
						mBaseTypeTextView.setText(LearningExchangeUtils.typeArray.getJSONObject(i).getString("typeName"));
					}
				}
				mBaseDirectTextView.setText(subjectInfo.getIntValue("IsDirect")==0?"共同学习":"分别学习");
				// Once IsDirect is 1 the direct choice is locked: its click listener and compound
				// drawables are removed, and the right padding is set to 28dp.
				if(subjectInfo.getIntValue("IsDirect")==1){// 锁定交流类型，不可再修改
					mBaseDirectTextView.setPadding(mBaseDirectTextView.getPaddingLeft(), mBaseDirectTextView.getPaddingTop(),DisplayUtil.dip2px(AddOrEditLearningExchangeActivity.this,28), mBaseDirectTextView.getPaddingBottom());
					mBaseDirectTextView.setCompoundDrawables(null,null,null,null);
					mBaseDirectTextView.setOnClickListener(null);
				}
				// setChecked fires the extend listener only when the state actually changes.
				// Because m_subject is already set, the listener compares against IsExtend and
				// clears the tag.
				mBaseExtendSwitch.setChecked(subjectInfo.getIntValue("IsExtend")==1);
				mBaseSpeakLayout.setVisibility(subjectInfo.getIntValue("IsExtend")==1?View.VISIBLE : View.GONE);
				mBaseSpeakSwitch.setChecked(subjectInfo.getIntValue("IsSpeak")==1);


			}
		});
    }




	private void showRecordAudioDialog() {
	}

	/**
	 * Returns the extension, dot included, starting from the last dot. "clip.mp4" gives ".mp4",
	 * "a.tar.gz" gives ".gz", and a name without a dot gives "".
	 */
	private static String getExtName(String fileName) {
		if (fileName.lastIndexOf(".") >= 0) {
			return fileName.substring(fileName.lastIndexOf("."));
		}
		return "";
	}

	/**
	 * 显示选择表情对话框
	 */
	private void showSelectFaceDialog() {
		// Chosen faces are inserted into the content field.
		DialogUtils.showFaceChoiceDialog(this,"表情", mContentEditText);
	}
	/*
	 * 从相册选择视频或拍摄一个视频
	 */
	private void showSelectOrCaptureVideoDialog() {
		// The menu id picks the action: 0 opens the system picker for video, 1 records with the
		// in-app recorder, and 2 only closes the menu.
		List<DialogUtils.Menu> menus = new ArrayList<>();

		menus.add(new DialogUtils.Menu(0, "从相册选择"));
		menus.add(new DialogUtils.Menu(1, "使用相机录制"));
		menus.add(new DialogUtils.Menu(2, "取消"));

		for (DialogUtils.Menu menu : menus)
			menu.bottom = DisplayUtil.dip2px(this, 15);

		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if (menu.id == 0) {
					PermissionUtils.checkStorage(AddOrEditLearningExchangeActivity.this, (granted) -> {
						if (granted) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("video/*");
							startActivityForResult(intent, REQUEST_CODE_PICKUP_VIDEO);
						}
					});
				} else if (menu.id == 1) {
					// The target file in the cache directory is named after the current time in
					// milliseconds. Any old file with that name is deleted, and the folder is
					// created before recording starts.
					String dirPath = getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "video" + File.separator;
					final String filePath = dirPath + String.format("tmp_cap_%d.mp4", new Date().getTime());
					final File file = new File(filePath);
					if (file.exists()) file.delete();
					file.getParentFile().mkdirs();

					PermissionUtils.checkVideo(AddOrEditLearningExchangeActivity.this, (granted) -> {
						if (granted) {
							// 从照相机获取一个视频
							int cache_time = SharedPreferencesUtils.getInstance(AddOrEditLearningExchangeActivity.this).getParam("RECORD_VIDEO_TIME_LENGTH", 60);
							Intent intent = new Intent(AddOrEditLearningExchangeActivity.this, FFmpegRecordActivity.class);
							intent.putExtra("max", cache_time); // 限制录制限长
							intent.putExtra("file", file.getAbsolutePath());
							intent.putExtra("fileName", file.getName());
							startActivityForResult(intent, REQUEST_CODE_CAPTURE_VIDEO);

						}
					});

				}
			}
		});
	}
	/**
	 * 从相册选择视频结果
	 *
	 */
	private void onPickupVideoResult(int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) return;
		// 选择了相册的视频
		if (intent == null) return;
		String path = FileUtils.getPath(this, intent);
		if (path == null || path.isEmpty()) {
			Toast.makeText(this, "无法读取视频文件", Toast.LENGTH_SHORT).show();
			return;
		}

		File file = new File(path);
		// Local files get a negative id and no AttachmentFileId. An empty AttachmentFileId is how
		// the adapter and the click handler tell local files from stored ones.
		JSONObject fileInfo = new JSONObject();
		fileInfo.put("AttachmentFileExt", getExtName(file.getName()));
		fileInfo.put("AttachmentPath", path);
		// For video, AttachmentSize comes from Util.getMediaMataTime rather than the file length,
		// and the adapter shows it through calHMS2, as it does for audio.
		fileInfo.put("AttachmentSize", (int) Util.getMediaMataTime(path));
		fileInfo.put("AttachmentFile", file.getName());
		fileInfo.put("AttachmentId", --new_attachment_id);
		mAttachmentAdapter.add(fileInfo);
		mAttachmentAdapter.notifyDataSetChanged();
	}
	/**
	 * 拍摄视频结果
	 *
	 */
	private void onCaptureVideoResult(int resultCode, Intent intent) {
		// The recorder returns the file path in its path extra.
		if (resultCode != RESULT_OK) return;
		if (intent == null) return;
		String path = intent.getStringExtra("path");

		File file = new File(path);
		JSONObject fileInfo = new JSONObject();
		fileInfo.put("AttachmentFileExt", getExtName(file.getName()));
		fileInfo.put("AttachmentPath", path);
		fileInfo.put("AttachmentSize", (int) Util.getMediaMataTime(path));
		fileInfo.put("AttachmentFile", file.getName());
		fileInfo.put("AttachmentId", --new_attachment_id);
		mAttachmentAdapter.add(fileInfo);
		mAttachmentAdapter.notifyDataSetChanged();
	}

	/*
	 * 从相册选择图片或拍摄一个图片
	 */
	private void showSelectOrCaptureImageDialog() {
		// Same menu layout as the video dialog; option 1 starts the system camera intent without
		// an output URI.
		List<DialogUtils.Menu> menus = new ArrayList<>();

		menus.add(new DialogUtils.Menu(0, "从相册选择"));
		menus.add(new DialogUtils.Menu(1, "使用相机拍照"));
		menus.add(new DialogUtils.Menu(2, "取消"));

		for (DialogUtils.Menu menu : menus)
			menu.bottom = DisplayUtil.dip2px(this, 15);

		DialogUtils.showPopupMenuFromBottom(this, menus, new DialogUtils.BottomPopupMenuEvent() {
			@Override
			public void onMenuClicked(int position, DialogUtils.Menu menu) {
				if (menu.id == 0) {
					PermissionUtils.checkStorage(AddOrEditLearningExchangeActivity.this, (granted) -> {
						if (granted) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, REQUEST_CODE_PICKUP_PICTURE);
						}
					});
				} else if (menu.id == 1) {
					PermissionUtils.checkCamera(AddOrEditLearningExchangeActivity.this, (granted) -> {
						if (granted) {
							// 从照相机获取一个图片
							Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
						}
					});

				}
			}
		});
	}
	/**
	 * 从相册选择图片结果
	 */
	private void onPickupPictureResult(int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) return;
		// 选择了相册
		if (intent == null) return;
		String path = FileUtils.getPath(this, intent);
		if (path == null || path.isEmpty()) {
			Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
			return;
		}
		//处理结果
		File file = new File(path);
		JSONObject fileInfo = new JSONObject();
		fileInfo.put("AttachmentFileExt", getExtName(file.getName()));
		fileInfo.put("AttachmentPath", path);
		// Images store their byte length as AttachmentSize, and the adapter shows it through
		// formatFileSize.
		fileInfo.put("AttachmentSize", (int) file.length());
		fileInfo.put("AttachmentFile", file.getName());
		fileInfo.put("AttachmentId", --new_attachment_id);
		mAttachmentAdapter.add(fileInfo);
		mAttachmentAdapter.notifyDataSetChanged();
	}
	/**
	 * 拍摄图片结果
	 */
	private void onCapturePictureResult(int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) return;

		if (intent == null) return;

		// Without an output URI, the camera app returns a small bitmap in the data extra. That
		// bitmap is written as a quality-100 JPEG with a time-based name in the cache folder, and
		// the file becomes the attachment.
		String dirPath = getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "image" + File.separator;
		String filePath = dirPath + String.format("tmp_cap_%d.jpg", new Date().getTime());
		File file = new File(filePath);
		if (file.exists()) file.delete();
		file.getParentFile().mkdirs();

		try {
			//处理结果
			Bitmap btp = (Bitmap) intent.getExtras().get("data");
			OutputStream out = new FileOutputStream(file);
			btp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			JSONObject fileInfo = new JSONObject();
			fileInfo.put("AttachmentFileExt", getExtName(file.getName()));
			fileInfo.put("AttachmentPath", filePath);
			fileInfo.put("AttachmentSize", (int) file.length());
			fileInfo.put("AttachmentFile", file.getName());
			fileInfo.put("AttachmentId", --new_attachment_id);
			mAttachmentAdapter.add(fileInfo);
			mAttachmentAdapter.notifyDataSetChanged();
		} catch (IOException e) {
			// If writing fails, the toast is shown and no attachment is added.
			Toast.makeText(this, "无法读取图片文件", Toast.LENGTH_SHORT).show();
			return;
		}
	}



	/**
	 * 播放语音附件
	 *
	 */
	private void play(JSONObject att, TextView tv_size, ImageView iv_icon) {

		// One player is shared by all audio attachments. If it already exists, playback is stopped
		// and the previous item's label and animation are reset. Tapping the attachment that was
		// playing only stops it, so a tap toggles playback.
		if (player != null) {
			AsyncMediaPlayer.Command command = player.getLastCommand();
			if (command != null) {
				boolean stopPlay = false;
				if (player.isPlaying()) {
					player.stop();
					stopPlay = (command.id == att.getIntValue("AttachmentId"));
				}
				if (command.args != null) {
					JSONObject oAtt = (JSONObject) command.args.get(0);
					TextView tv_message_size = (TextView) command.args.get(1);
					tv_message_size.setText(Util.calHMS2(false, oAtt.getIntValue("AttachmentSize")));
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) iv_voice.getDrawable()).stop();
						((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
					}
				}
				if (stopPlay) return;
			}

		} else {
			// The player is created on first use. Every callback reads the command's args list,
			// whose three slots hold the attachment, its size label and its icon, in the order
			// built below.
			player = new AsyncMediaPlayer("ReplyAdapter");
			player.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {

				@Override
				public void onPlayProgress(AsyncMediaPlayer.Command command, int currentPosition, int duration) {
					TextView tv_message_size = (TextView) command.args.get(1);
					tv_message_size.setText(Util.calHMS2(false, currentPosition / 1000));
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						if (!((AnimationDrawable) iv_voice.getDrawable()).isRunning()) {
							((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
							((AnimationDrawable) iv_voice.getDrawable()).start();
						}
					}
				}

				@Override
				public void onPlayStop(AsyncMediaPlayer.Command command) {
					// Stop, completion and error each restore the label to the stored
					// AttachmentSize and rewind the animation to its first frame.
					JSONObject oAtt = (JSONObject) command.args.get(0);
					TextView tv_message_size = (TextView) command.args.get(1);
					tv_message_size.setText(Util.calHMS2(false, oAtt.getIntValue("AttachmentSize")));
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) iv_voice.getDrawable()).stop();
						((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
					}
				}

				@Override
				public void onPlayPrepared(AsyncMediaPlayer.Command command) {
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
						((AnimationDrawable) iv_voice.getDrawable()).start();
					}
				}

				@Override
				public void onPlayCompletion(AsyncMediaPlayer.Command command) {
					JSONObject oAtt = (JSONObject) command.args.get(0);
					TextView tv_message_size = (TextView) command.args.get(1);
					tv_message_size.setText(Util.calHMS2(false, oAtt.getIntValue("AttachmentSize")));
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) iv_voice.getDrawable()).stop();
						((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
					}
				}

				@Override
				public void onPlayError(AsyncMediaPlayer.Command command) {
					JSONObject oAtt = (JSONObject) command.args.get(0);
					TextView tv_message_size = (TextView) command.args.get(1);
					tv_message_size.setText(Util.calHMS2(false, oAtt.getIntValue("AttachmentSize")));
					ImageView iv_voice = (ImageView) command.args.get(2);
					if (iv_voice.getDrawable() != null
							&& iv_voice.getDrawable() instanceof AnimationDrawable) {
						((AnimationDrawable) iv_voice.getDrawable()).stop();
						((AnimationDrawable) iv_voice.getDrawable()).selectDrawable(0);
					}
				}
			});
		}
		// Audio streams from the server by AttachmentFileId. The attachment id is the command id
		// that the check above compares to detect a second tap.
		String url = String.format("%s/Attachment/DownloadFile/%s", httpBase, att.getString("AttachmentFileId"));
		ArrayList<Object> args = new ArrayList<>();
		args.add(att);
		args.add(tv_size);
		args.add(iv_icon);
		player.play(this, url, false, 3, att.getIntValue("AttachmentId"), args);
	}

	/**
	 * Opens an attachment according to the type derived from its extension: images in the gallery
	 * viewer, video in the player, audio inline, and anything else in an external app.
	 */
	private void onAttachmentItemClickListener(AdapterView<?> parent, View view, int position) {
		AttachmentAdapter adapter = (AttachmentAdapter) parent.getAdapter();
		JSONObject attachment = adapter.getItem(position);

		String type = Util.getAttachmentType(attachment.getString("AttachmentFileExt"));
		switch (type) {
			case "image":
				// 获取所有图片
				ArrayList<String> array_pic_list = new ArrayList<>();
				// The gallery receives only the image attachments, and the position is the tapped
				// image's index among them. For items video, image A and image B, tapping B gives
				// the list A, B and position 1.
				int array_pic_position = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
					JSONObject item = adapter.getItem(i);
					String iType = Util.getAttachmentType(item.getString("AttachmentFileExt"));
					if (iType.equals("image")) {
						// A local image passes its path with type and from=local query fields; a
						// stored image builds its URL from httpBase, path, file id and extension.
						String picPath = TextUtils.isEmpty(item.getString("AttachmentFileId")) ?
								String.format("%s?type=%s&from=local", item.getString("AttachmentPath"), item.getString("AttachmentFileExt"))
								: String.format("%s%s%s%s", httpBase, item.getString("AttachmentPath"), item.getString("AttachmentFileId"), item.getString("AttachmentFileExt"));
						array_pic_list.add(picPath);
						if (attachment.getIntValue("AttachmentId") == item.getIntValue("AttachmentId"))
							array_pic_position = array_pic_list.size() - 1;
					}
				}
				if (array_pic_list.size() == 0) return;
				Intent picDetailIntent = new Intent(AddOrEditLearningExchangeActivity.this, MySpaceImageDetailActivity.class);
				picDetailIntent.putExtra("pic_position", array_pic_position);
				picDetailIntent.putExtra("pic_list", array_pic_list);
				startActivity(picDetailIntent);
				break;
			case "video": {
				// 播放视频
				// 未上传的附件使用本地路径
				String att_path = TextUtils.isEmpty(attachment.getString("AttachmentFileId")) ? attachment.getString("AttachmentPath")
						: String.format("%s%s%s%s", httpBase, attachment.getString("AttachmentPath"),
						attachment.getString("AttachmentFileId"), attachment.getString("AttachmentFileExt"));
				Intent intent = new Intent(AddOrEditLearningExchangeActivity.this, PlayVideoActivity.class);
				intent.putExtra("VIDEO_PATH", att_path);
				startActivity(intent);
				break;
			}
			case "audio": {
				// Audio uses the tapped cell's holder so that playback can update that cell's
				// label and icon.
				AttachmentAdapter.Holder holder = (AttachmentAdapter.Holder) view.getTag();
				play(attachment, holder.tv_size, holder.iv_icon);
				break;
			}
			default: {
				// 在外部程序打开
				if (TextUtils.isEmpty(attachment.getString("AttachmentFileId")))
					FileUtils.open(this, new File(attachment.getString("AttachmentPath")));
				else
					FileUtils.openAttachment(AddOrEditLearningExchangeActivity.this, attachment.getString("AttachmentFileId"));
				break;
			}

		}
	}


	/**
	 * Called from a cell's delete button with the position of the entry bound to that cell.
	 */
	public interface OnDeleteAttachmentListener {
		void onDelete(AttachmentAdapter adapter, int position);
	}

	/**
	 * Grid adapter for attachments. Each cell keeps a Holder in its view tag, and fillView rebinds
	 * that holder to the item at a position.
	 */
	private class AttachmentAdapter extends com.cms.peixun.adapter.BaseAdapter<JSONObject, AttachmentAdapter.Holder> {

		private final DisplayImageOptions imageOptions;
		private final int m_iconSize;
		private final OnDeleteAttachmentListener onDeleteAttachmentListener;

		public AttachmentAdapter(Context context, OnDeleteAttachmentListener onDeleteAttachmentListener) {
			super(context);
			// Icons are sized by the space_100 dimension. Remote images show a placeholder while
			// loading, for an empty URI and on failure, and get corners rounded by 20.
			m_iconSize = DisplayUtil.read_dip2px(context, R.dimen.space_100);
			imageOptions =
					new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tag_no_result)
							.showImageForEmptyUri(R.mipmap.tag_no_result).showImageOnFail(R.mipmap.tag_no_result)
							.cacheInMemory(true).cacheOnDisk(true)
							.displayer(new RoundedBitmapDisplayer(20))
							.build();
			this.onDeleteAttachmentListener = onDeleteAttachmentListener;
		}

		@Override
		protected View getView(int viewType) {
			View view = mInflater.inflate(R.layout.activity_base_reply_editor_attachment_item, null);
			view.setTag(new Holder(view));
			return view;
		}

		@Override
		protected void fillView(Holder viewHolder, JSONObject item, int position) {
			viewHolder.fillView(item, position);
		}

		public class Holder {
			/**
			 * Updated on every bind, so the delete button reports the entry the cell currently
			 * shows rather than the one it was created for.
			 */
			private int m_position;

			private final TextView tv_name;

			private final ImageView iv_icon;
			private final ImageView iv_video_play;
			private final TextView tv_size;

			public Holder(View view) {

				ImageView iv_delete = (ImageView) view.findViewById(R.id.btn_base_reply_editor_attachment_item_delete);
				iv_delete.setOnClickListener(v -> {
					if (onDeleteAttachmentListener != null)
						onDeleteAttachmentListener.onDelete(AttachmentAdapter.this, m_position);
				});

				iv_icon = (ImageView) view.findViewById(R.id.iv_base_reply_editor_attachment_item_icon);
				iv_icon.setMaxHeight(m_iconSize);
				iv_icon.setMaxWidth(m_iconSize);
				iv_icon.setMinimumHeight(m_iconSize);
				iv_icon.setMinimumWidth(m_iconSize);

				iv_video_play = (ImageView) view.findViewById(R.id.iv_base_reply_editor_attachment_item_video_play);
				iv_video_play.setMaxHeight(m_iconSize);
				iv_video_play.setMaxWidth(m_iconSize);
				iv_video_play.setMinimumHeight(m_iconSize);
				iv_video_play.setMinimumWidth(m_iconSize);

				tv_size = (TextView) view.findViewById(R.id.tv_base_reply_editor_attachment_item_size);
				tv_name = (TextView) view.findViewById(R.id.tv_base_reply_editor_attachment_item_name);

			}

			public void fillView(JSONObject att, int position) {
				this.m_position = position;
				tv_name.setText(att.getString("AttachmentFile"));
				// Local files, those with an empty AttachmentFileId, are drawn from the device;
				// stored files load through ImageLoader.
				String type = Util.getAttachmentType(att.getString("AttachmentFileExt"));
				switch (type) {
					case "image":
						iv_video_play.setVisibility(View.GONE);
						tv_size.setText(Util.formatFileSize(att.getDoubleValue("AttachmentSize")));
						if (TextUtils.isEmpty(att.getString("AttachmentFileId"))) {
							iv_icon.setImageURI(Uri.parse(att.getString("AttachmentPath")));
						} else {
							String thumbPicUrl = String.format("%s%s%s%s", httpBase, att.getString("AttachmentPath"),
									att.getString("AttachmentFileId"), att.getString("AttachmentFileExt"));

							ImageLoader.getInstance().displayImage(thumbPicUrl, iv_icon, imageOptions);
						}
						break;

					case "audio":
						iv_icon.setImageResource(R.drawable.attachment_audio_playing);
						iv_video_play.setVisibility(View.GONE);
						tv_size.setText(Util.calHMS2(false, att.getIntValue("AttachmentSize")));
						break;

					case "video":
						iv_video_play.setVisibility(View.VISIBLE);
						tv_size.setText(Util.calHMS2(false, att.getIntValue("AttachmentSize")));
						if (TextUtils.isEmpty(att.getString("AttachmentFileId"))) {
							// Thumbnails for local videos are made off the main thread and cached
							// in the attachment under cached_video, so later binds draw them
							// directly. The WeakReference keeps the task from holding the icon
							// view alive.
							if (att.get("cached_video") == null) {
								new AsyncTask<String, Void, Bitmap>() {
									private final WeakReference<ImageView> iv = new WeakReference<>(iv_icon);

									@Override
									protected void onPreExecute() {
										if (iv.get() != null)
											iv.get().setImageResource(R.mipmap.tag_no_result);
									}

									@Override
									protected Bitmap doInBackground(String... videoPath) {
										return getVideoThumbnail(videoPath[0], 100, 100, MediaStore.Images.Thumbnails.MINI_KIND);
									}

									@Override
									protected void onPostExecute(Bitmap btp) {
										att.put("cached_video", btp);
										if (iv.get() != null)
											iv.get().setImageBitmap(btp);
									}
								}.execute(att.getString("AttachmentPath"));
							} else
								iv_icon.setImageBitmap((Bitmap) att.get("cached_video"));
						} else {
							// Stored videos load a preview image from the downloadpic endpoint.
							String url = String.format("%s/attachment/downloadpic/%s", httpBase, att.getString("AttachmentFileId"));
							ImageLoader.getInstance().displayImage(url, iv_icon, imageOptions);
						}
						break;

					default:
						Util.setAttImage(iv_icon, att.getString("AttachmentFileExt"));
						iv_video_play.setVisibility(View.GONE);
						tv_size.setText(Util.formatFileSize(att.getDoubleValue("AttachmentSize")));
						break;
				}
			}

			/**
			 * 获取指定视频的缩略图
			 */
			private Bitmap getVideoThumbnail(String videoPath, int width, int height,
											 int kind) {
				Bitmap bitmap = null;
				// Creates a MINI_KIND frame and then scales it to 100 by 100;
				// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				return bitmap;
			}

		}
	}
	/**
	 * One link in the save chain built by editSaveLearningExchange. Subclasses override doTaskWork
	 * to send one request, then call onTaskComplete on success or onTaskError on failure. All
	 * links share the same progress dialog.
	 */
	private class EditTask {
		private EditTask nextTask;
		private final CProgressDialog progressDialog;

		public EditTask(CProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		/**
		 * Walks to the end of the chain and appends there, so steps run in the order they were
		 * added.
		 */
		public void addNewTask(EditTask task) {
			EditTask aTask = nextTask;
			while (aTask != null && aTask.nextTask != null) {
				aTask = aTask.nextTask;
			}

			if (aTask == null) {
				nextTask = task;
			} else {
				aTask.nextTask = task;
			}
		}

		public void doTaskWork() {
			// The base version does no work and just moves on; the root link relies on this.
			onTaskComplete();
		}

		/**
		 * A link with a successor hands over to it. The last link closes the dialog, sets
		 * RESULT_OK and finishes.
		 */
		protected void onTaskComplete() {
			if (nextTask != null) {
				nextTask.doTaskWork();
				return;
			}
			progressDialog.dismiss();
			AddOrEditLearningExchangeActivity.this.setResult(Activity.RESULT_OK);
			finish();
		}

		/**
		 * An error stops the chain: later steps never run, the dialog closes and the button is
		 * re-enabled for a retry. The title, join-user, type and direct steps clear their tags on
		 * success, so a retry does not queue them again.
		 */
		protected void onTaskError(String errorMsg) {
			Toast.makeText(AddOrEditLearningExchangeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            mSaveButton.setEnabled(true);
            progressDialog.dismiss();
		}
	}
}
