/*
 * Hosts a reply editor: a text box that shows face images, plus buttons that record a voice clip
 * in a popup, record video through FFmpegRecordActivity, pick a photo from the gallery or take one
 * with the camera, and a face grid that inserts face text at the cursor. Every file path gathered
 * this way goes to delayUploadFile, which posts a message that MyHandler handles 800 ms later by
 * calling uploadFile. uploadFile puts a placeholder in state 1 into the attachment adapter, posts
 * the file, and then swaps in the server's item in state 2 or marks the placeholder -1. The host
 * reads the results through getTextContent, getAttachments and getAttIds, which need the view to
 * exist. onAttach stores the activity that onCreate and initView use; initView registers the video
 * broadcast receiver, and onDestroyView unregisters it.
 */
package com.cms.common.widget.reply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.SendPictureActivity;
import com.cms.common.PermissionUtils;
import com.cms.common.TimeTip;
import com.cms.common.widget.NoScrollGridView;
import com.cms.common.widget.reply.adapter.AttachmentAdapter;
import com.cms.peixun.R;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.attachment.AttLocalPath;
import com.cms.peixun.attachment.Attachment;
import com.cms.peixun.attachment.VoiceRecordManager;
import com.cms.peixun.bean.attachment.AttachmentEntityNew;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ContentFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Used as the log tag for the upload response and as the tag of the recording wake lock.
	 */
	String Tag = "ContentFragment";

	LinearLayout ll_showAttaButtons;// 显示操作按钮
	private TextView time_tip, upload_btn, cancel_btn; // 录音dialog
	/**
	 * The list passed to the adapter in initView; newInstance and setAttachments can replace it.
	 * getAttachments reads the adapter's list instead.
	 */
	List<AttachmentEntityNew> attachments = new ArrayList<AttachmentEntityNew>();
	AttachmentAdapter adapter;
	ImageView sound, video, face, photo;// 音频，视频，表情，图片
	EditText et_input;

	/**
	 * onCreate reads this key. The other flags it reads use literal keys such as "showAttaButtons"
	 * and "onlyVideo".
	 */
	public static final String PARAM_CONTENT = "content";
	public static final String PARAM_ET_HINT = "PARAM_ET_HINT";
	public static final String PARAM_ATTS = "atts";
	public static final String PARAM_AT_USERS = "atUsers";
	public static final String PARAM_MODULE_ID = "moduleId";
	public static final String PARAM_INTEN_FROM = "intent_from";
	public static final String PARAM_SHOW_FACE = "showFaces";
	public static final String PARAM_SHOW_VOICE = "isshowvoice";

	// initial variables
	boolean showAttaButtons = true;
	boolean content_show = true; // 内容是否显示
	/**
	 * Used by setTextContent; faceParser does the same job for initView and the face grid.
	 */
	private TextForTextToImage textContentParser;

	/**
	 * Set in onAttach, before onCreate builds the text parser.
	 */
	private Activity context;

	String content;

	View view;
	private ProgressBar loading_voice_pb;
	NoScrollGridView gv_attachment;

	/**
	 * toRecodeVideoActivity starts the recorder with the literal 111 through the host activity, so
	 * its result goes to the activity first; the recorded path also comes in through the "ffmpeg"
	 * broadcast handled in initView.
	 */
	private final int intent_video_request_code = 111; // 启动视频
	private final int intent_file_request_code = 112;
	private final int intent_file_image_request_code = 113;
	/**
	 * Result of SendPictureActivity, which returns the edited image path in the "output" extra.
	 */
	private final int intent_photo_request_code = 114; // 获取修改后的图片
	private final int intent_take_photo_request_code = 115; // 拍照
	/**
	 * Gallery pick; onActivityResult turns the returned Uri into a path with getPath.
	 */
	private final int REQUEST_PICKUP_PICTURE = 116;
	/**
	 * Camera capture without an output Uri, so the camera returns a bitmap in the "data" extra.
	 */
	private final int REQUEST_CAPTURE_PICTURE = 117;
	/**
	 * Holds the most recent image path from the picker, the camera or the editor, just before that
	 * path is queued for upload.
	 */
	private String takePhotoSavePath;// 拍照保存地址
	private int tempAttId = -1;

	/**
	 * Created and registered in initView, then unregistered and set to null in onDestroyView so it
	 * is never unregistered twice.
	 */
	BroadcastReceiver receiver;
	/**
	 * Created in onCreateView, so delayUploadFile works only after the view has been created.
	 */
	MyHandler handler;

	private boolean onlyVideo = false;
	private boolean onlyPhoto = false;

	boolean showFace = false;

	/**
	 * Source of each placeholder's tempid. uploadFile increments it after use, and image results
	 * add one more. Starting at 0, a picked image sets it to 1 right away; 800 ms later uploadFile
	 * gives the placeholder tempid 1 and leaves the counter at 2.
	 */
	int attrCounter = 0;
	/**
	 * Updates time_tip while a voice clip is being recorded.
	 */
	private final TimeTip timeTipObj = new TimeTip(); // 录音计时器
	public boolean isPanelLayoutEnable;
	private PopupWindow popup;

	int myid;
	/**
	 * Sent to the server as the "modelId" form field.
	 */
	int moduleid = 79;
	private ImageView image_voice_volumn_iv;

    /**
     * Switches upload_btn between starting and stopping a recording; showVoiceDialog resets it to
     * false each time it opens.
     */
    private boolean isStartVoice; // 是否开始录音


	private final VoiceRecordManager recordManager = new VoiceRecordManager();

	/**
	 * Set true in onRecordStart and false in stopAudioRecorder; startAudioRecord stops a running
	 * recording before starting a new one.
	 */
	private boolean isRecording; // 是否正在录音

	private TextForTextToImage faceParser;

    private GridViewFaceAdapter mGVFaceAdapter;
    private GridView faces_gv;
    /**
     * Face panel. It starts hidden and showfaceView toggles it.
     */
    private PanelLayout mPanelLayout;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The user id is sent as the "userid" field on each upload; it is 0 when no login id is
		// stored.
		myid = SharedPreferencesUtils.getInstance(getActivity()).getParam(
				"LOGIN_USER_ID", 0);
		// Receive the parameters from the creator
		Bundle bundle = getArguments();
		if (bundle != null) {
			// 是否显示附件操作菜单
			showAttaButtons = bundle.getBoolean("showAttaButtons");
			content_show = bundle.getBoolean("content_show");
			// A bundle replaces any content that newInstance set, even with null when the key is
			// absent.
			content = bundle.getString(PARAM_CONTENT);

			onlyVideo = bundle.getBoolean("onlyVideo");
			onlyPhoto = bundle.getBoolean("onlyPhoto");

			showFace = bundle.getBoolean("showFace");

		}

		// Relies on onAttach having stored the activity already.
		textContentParser = new TextForTextToImage(context);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout params in the XML are not resolved
		// against container.
		view = inflater.inflate(R.layout.fragment_content, null);

		initView();

		// The no-argument Handler uses the looper of the calling thread, here the main thread, so
		// delayed uploads start on the UI thread.
		handler = new MyHandler(getActivity());

		return view;
	}

	@Override
	public void onAttach(Activity context) {
		this.context = context;
		super.onAttach(context);
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			// Unregisters through the same activity that initView registered the receiver with.
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	private void initView() {

		et_input = (EditText) view.findViewById(R.id.et_input);

		if (content_show) {
			et_input.setVisibility(View.VISIBLE);
		} else {
			et_input.setVisibility(View.GONE);
		}
        faceParser = new TextForTextToImage(context);
        // 设置切换的内容
		if (!TextUtils.isEmpty(content)) {
			// content is read as HTML, so tags are stripped before face codes become images.
			SpannableString spannableString = new SpannableString(Html.fromHtml(content));
            et_input.setText(faceParser.replace(spannableString));
		}

		ll_showAttaButtons = (LinearLayout) view
				.findViewById(R.id.ll_showAttaButtons);
		if (showAttaButtons) {
			ll_showAttaButtons.setVisibility(View.VISIBLE);
		} else {
			ll_showAttaButtons.setVisibility(View.GONE);
		}

		sound = (ImageView) view.findViewById(R.id.sound);
		video = (ImageView) view.findViewById(R.id.video);
		photo = (ImageView) view.findViewById(R.id.photo);
		face = (ImageView) view.findViewById(R.id.face);

		sound.setOnClickListener(this);
		video.setOnClickListener(this);
		photo.setOnClickListener(this);
		face.setOnClickListener(this);

		gv_attachment = (NoScrollGridView) view
				.findViewById(R.id.gv_attachment);

		// The adapter gets the attachments list as it is now; a later setAttachments hands the
		// adapter a new list.
		adapter = new AttachmentAdapter(getActivity(), attachments);
		gv_attachment.setAdapter(adapter);
		adapter.notifyDataSetChanged();

        faces_gv = this.view.findViewById(R.id.faces_gv);
        mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);
        faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes default_smiley_texts, so the face adapter's order must
                // match that array.
                String str = getResources().getStringArray(R.array.default_smiley_texts)[position];
                int start = ContentFragment.this.et_input.getSelectionStart();

                Editable edit = ContentFragment.this.et_input.getText();
                // Inserts the face text at the start of the selection; any selected text stays in
                // place.
                edit.insert(start, ContentFragment.this.faceParser.replace(str));
            }
        });
        mPanelLayout = view.findViewById(R.id.fl_panel);
        mPanelLayout.setVisibility(View.GONE);
		// 注册视频录制完成的广播接收者
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Broadcast paths go through the same 800 ms delayed upload as activity results.
				if (action.equals("ffmpeg")) {
					String path = intent.getStringExtra("path");
					if (path != null) {
						// 延迟上传附件
						delayUploadFile(path);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ffmpeg"); // 只有持有相同的action的接受者才能接收此广播
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		ContextCompat.registerReceiver(context, receiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);

        if (showFace) {
            face.setVisibility(View.VISIBLE);
        } else {
            face.setVisibility(View.GONE);
        }

		// These checks run after showFace, so onlyVideo or onlyPhoto hides the face button even
		// when showFace is set. If both are set, all four buttons are hidden.
		if (onlyVideo) // 是否只支持视频
		{
			sound.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);
            face.setVisibility(View.GONE);
		}
		if (onlyPhoto) // 是否只支持图片
		{
			sound.setVisibility(View.GONE);
			video.setVisibility(View.GONE);
            face.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置附件
	 */
	public void setAttachments(List<AttachmentEntityNew> attlist) {
		// Before onCreateView the adapter is null and the list is only stored; initView hands it
		// to the adapter then.
		this.attachments = attlist;

		if (adapter != null) {
			adapter.setList(this.attachments);
		}
	}

	/**
	 * 获取输入内容
	 */
	public String getTextContent() {
		// et_input is null until onCreateView, so this throws if called earlier.
		return et_input.getText().toString();
	}

    private void showfaceView() {
        // The panel's own visibility is its open/closed state; showFace only decides whether the
        // face button is shown.
        if (mPanelLayout.getVisibility() == View.VISIBLE)
        {
            mPanelLayout.setVisibility(View.GONE);
        }
        else
        {
            mPanelLayout.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 获取附件详细信息
	 */
	public List<AttachmentEntityNew> getAttachments() {
		// Returns the adapter's list, including uploading placeholders and failed items. The
		// adapter is null before onCreateView.
		return adapter.getList();
	}

	/**
	 * 获取附件ID集合
	 */
	public String getAttIds() {
		// Returns a comma list of server ids, e.g. ids 5 and 9 give "5,9". An empty or null list
		// gives "". If any item is still in state 0 or 1, the result is a string starting with
		// "err:" instead, so callers must check that prefix before using it as ids.
		// Failed items (state -1) are left out.
		List<AttachmentEntityNew> lists = adapter.getList();
		String atts = "";
		StringBuffer strId = new StringBuffer();
		if (lists != null && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {

				if (lists.get(i).state == 0 || lists.get(i).state == 1) {
					return "err:还有未上传完成的附件";
				}
				if (lists.get(i).state == -1) {
					continue;
				}
				if (strId.length() == 0) {
					strId.append(lists.get(i).AttachmentId);
					continue;
				}
				strId.append(",").append(lists.get(i).AttachmentId);
			}
			atts = strId.toString();
		}
		return atts;
	}

	private void open_photo() {
        // Any photo choice leads to an 800 ms delayed upload from onActivityResult.
        showSelectOrCaptureImageDialog();
	}


    private void showSelectOrCaptureImageDialog() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(0, "从相册选择"));
        menus.add(new DialogUtils.Menu(1, "使用相机拍照"));
        menus.add(new DialogUtils.Menu(2, "取消"));
        for (DialogUtils.Menu m : menus) {
            // Each menu row gets 1 dp of bottom spacing, converted to pixels for this screen.
            m.bottom = DisplayUtil.dip2px(getContext(), 1.f);
        }
        DialogUtils.showPopupMenuFromBottom((Activity) getContext(), menus, new DialogUtils.BottomPopupMenuEvent() {
            @Override
            public void onMenuClicked(int selMenuIdx, DialogUtils.Menu selMenu) {
                // Menu id 2 matches neither branch, so cancel only closes the menu.
                if (selMenu.id == 0) {
                    PermissionUtils.checkStorage(getContext(), new PermissionUtils.CheckPermissionFinishListener() {
                        @Override
                        public void onFinish(boolean accepter) {
                            // A permission refusal opens nothing and gives no message.
                            if (accepter) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                                startActivityForResult(intent, REQUEST_PICKUP_PICTURE);
                            }
                        }
                    });
                }
                else if (selMenu.id == 1) {
                    PermissionUtils.checkCamera(getContext(), new PermissionUtils.CheckPermissionFinishListener() {
                        @Override
                        public void onFinish(boolean accepter) {
                            if (accepter) {
                                // No EXTRA_OUTPUT is given, so the camera returns only a small
                                // bitmap, which is saved as a JPEG under REQUEST_CAPTURE_PICTURE.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 从 Uri 获取文件绝对路径
     **/
    @SuppressLint("NewApi")
    private static String getPath(final Context context, final Intent intent) {

        final Uri uri = intent.getData();
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // Before KitKat there are no document Uris, so the Uri is queried directly for its _data
        // column.
        if (!isKitKat) {
            return queryPath(context, uri, null);
        }

        String docId = null;
        try {
            // getDocumentId throws for Uris that are not documents; the exception is swallowed and
            // docId stays null.
            docId  = DocumentsContract.getDocumentId(uri);
        } catch (Exception ignored) {
        }
        // DocumentProvider
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // External storage ids have the form "volume:relative/path". "primary:DCIM/a.jpg"
            // becomes the external storage directory plus "/DCIM/a.jpg"; any other volume returns
            // null.
            final String[] split = docId.split(":");
            final String type = split[0];
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
            return null;
        }
        else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Media ids have the form "type:rowId". "image:42" queries the images table with
            // "_id=42"; a type other than image, video or audio returns null.
            final String[] split = docId.split(":");
            final String type = split[0];

            Uri contentUri = null;

            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            final String selection = "_id=" + split[1];
            if (contentUri == null) {
                return null;
            }

            return queryPath(context, contentUri, selection);
        }
        else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
            // Download ids made only of digits are appended to the public downloads Uri, which is
            // then queried for _data.
            Uri contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));

            return queryPath(context, contentUri, null);
        }
        else if ("content".equals(uri.getScheme())) {

            // Other content Uris are queried directly; the result is null if the provider has no
            // _data column.
            return queryPath(context, uri, null);
        }
        else if (DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        } else {
            // Uris that are neither content nor documents, such as file Uris, give their path
            // part.
            return uri.getPath();
        }
    }

    /**
     * Returns the _data value of the first row, or null when the cursor is null, empty or has no
     * _data column; the cursor is always closed.
     */
    private static String queryPath(Context context, Uri contentUri, String where) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(contentUri, null,
                where, null, null);

        if(cursor != null){
            if (cursor.moveToFirst()){
                int column_index = cursor.getColumnIndex("_data");
                if (column_index >= 0)
                    path = cursor.getString(column_index);
            }
            cursor.close();
        }
        return path;
    }


	/**
	 * 获取权限
	 */
	public boolean	requestPerssionAtFirst(int code){
		// code indexes the permissions array, 0 to 4; any other value throws. Below API 23 this
		// returns false without checking.
		if(Build.VERSION.SDK_INT>=23){
			int i=ContextCompat.checkSelfPermission(getContext(),permissions[code]);
			return i == PackageManager.PERMISSION_GRANTED;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed result from any request does nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// The photo goes to SendPictureActivity for editing, and its result comes back under
		// intent_photo_request_code.
		if (requestCode == this.intent_take_photo_request_code) {
			// 获取图片
			Intent send_picture_activity = new Intent();
			send_picture_activity.setClass(getActivity(),
					SendPictureActivity.class);
			// 传递图片地址,返回的是删减后的路径
			send_picture_activity
					.putExtra(SendPictureActivity.PARAM_IMG_PATH,
							takePhotoSavePath);
			startActivityForResult(send_picture_activity,
					intent_photo_request_code);// 获取修改后的图片
		} else if (requestCode == intent_video_request_code) {
			// 获取视频
			String path = intent.getStringExtra("path");
			if (path != null) {
				delayUploadFile(path);
			}

		} else if (requestCode == intent_photo_request_code) {
			// 获取图片地址,依序显示
			takePhotoSavePath = intent.getStringExtra("output");
			if (takePhotoSavePath != null) {
				delayUploadFile(takePhotoSavePath);
				// One more counter step per image, on top of the one uploadFile makes.
				attrCounter = attrCounter + 1; // 将临时ID添加
			}
		} else if (requestCode == REQUEST_PICKUP_PICTURE) {
        	String path = getPath(getContext(), intent);
        	// A null or empty path from getPath shows the read error instead of uploading.
        	if (path != null && !path.isEmpty()) {
				takePhotoSavePath = path;
				delayUploadFile(takePhotoSavePath);
				attrCounter = attrCounter + 1; // 将临时ID添加
			}
        	else {
        		Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
			}
		}
        else if (requestCode == REQUEST_CAPTURE_PICTURE) {
            // Named from the current time in milliseconds, as tmp_cap_<millis>.jpg, so each
            // capture gets its own file.
            String fileName = String.format("tmp_cap_%d.jpg", new Date().getTime());
            String path = getContext().getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "image" + File.separator + fileName;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // Creates the cache subfolders chat_input/image if they are missing.
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            try {
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                OutputStream os = new FileOutputStream(file);

                // Saved as a JPEG at quality 100; this is the camera thumbnail, not a full-size
                // photo.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();

                takePhotoSavePath = path;
                delayUploadFile(takePhotoSavePath);
                attrCounter = attrCounter + 1; // 将临时ID添加
            } catch (FileNotFoundException e) {
                Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
            }
        }
	}


	private void uploadFile(final String filepath) {

		// The multipart request sends these two form fields with the file.
		HashMap<String, String> postParam = new HashMap<String, String>();
		postParam.put("userid", myid + "");
		postParam.put("modelId", moduleid + "");

		NetManager nm = new NetManager(getActivity());

		final AttachmentEntityNew userAtt = new AttachmentEntityNew();
		// The placeholder goes into the adapter with state 1 before the request starts, so
		// getAttIds gives its "err:" result until the upload ends.
		userAtt.tempid = attrCounter++;
		userAtt.state = 1;
		userAtt.AttachmentPath = filepath;
		adapter.add(userAtt);
		adapter.notifyDataSetChanged();
		nm.uploadFile("/Attachment/UploadFile", postParam, new File(
				filepath), new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {

				// Anything short of a stored item (Result of zero or below, an empty "Data" or an
				// exception) marks the placeholder as failed after the try.
				boolean uploaded = false;
				try {
					LogUtil.e(Tag, response.body());
					JSONObject userJo = JSON.parseObject(response.body());
					int result = userJo.getInteger("Result");
					if (result > 0) {
						List<Attachment> atts = JSON.parseArray(userJo
								.getJSONArray("Data").toJSONString(),
								Attachment.class);

						if (atts != null && atts.size() > 0) {
							Attachment att = atts.get(0);
							// Takes the first returned item, puts it in state 2 so getAttIds
							// includes its AttachmentId, and copies over the placeholder's tempid
							// and local path.
							AttachmentEntityNew aen = convert(att);
							aen.state = 2;
							aen.tempid = userAtt.tempid;
							aen.AttachmentPath = filepath;
							adapter.updataItem(aen);
							Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
							uploaded = true;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!uploaded) {
					Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
					userAtt.state = -1;
					adapter.updataItem(userAtt);
				}

			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				// A network error marks the item -1 so getAttIds skips it; unlike the failure path
				// in onSuccess, no toast is shown.
				userAtt.state = -1;
				adapter.updataItem(userAtt);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});

	}

	private AttachmentEntityNew convert(Attachment att) {
		AttachmentEntityNew aen = new AttachmentEntityNew();
		// Copies server fields onto the list item; the server's name fills both UserName and
		// AttachmentName.
		aen.AttachmentFile = att.FilePath;
		aen.AttachmentId = att.id;
		aen.AttachmentFileId = att.FileId;
		aen.AttachmentFileExt = att.FileExt;
		aen.AttachmentOrigin = att.origin;
		aen.CreateTime = att.createtime;
		aen.UserName = att.name;
		aen.AttachmentName = att.name;
		aen.UserId = att.userId;
		aen.AttachmentContentType = att.type;
		return aen;
	}

	private void delayUploadFile(String path) {

		Message msg = Message.obtain();
		// 1000 is the message code MyHandler turns into uploadFile; the path travels in the bundle
		// under "filePath".
		msg.what = 1000;
		Bundle data = new Bundle();
		data.putString("filePath", path);
		msg.setData(data);
		// Each path waits 800 ms on the main thread before its upload starts.
		handler.sendMessageDelayed(msg, 800L);
	}

	private void showVoiceDialog() {

		PermissionUtils.checkMicro(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean accepter) {
                // Nothing opens without the microphone permission.
                if (!accepter) {
                    return;
                }
                isStartVoice = false;
                Activity activity = getActivity();
                // A host activity that implements OnVoiceDialogShowListener is told before the
                // popup is built.
                if (activity instanceof OnVoiceDialogShowListener) {
                    ((OnVoiceDialogShowListener)activity).onShow();
                }
                try {
                    // Releases a lock left from an earlier dialog before a new one is made.
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PowerManager powerManager = ((PowerManager) getActivity()
                        .getSystemService(Context.POWER_SERVICE));

                // Keeps the screen on and bright while the dialog is open; onDismiss releases the
                // lock.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,Tag);
                wakeLock.acquire();

                View popWindowView = View.inflate(getActivity(), R.layout.fragment_voice_dialog, null);
                popWindowView.setFocusable(true);
                popWindowView.setFocusableInTouchMode(true);

                int[] size = Util.getWindowSize(getActivity());
                // 创建一个PopuWidow对象
                popup = new PopupWindow(popWindowView, size[0] * 3 / 5,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                upload_btn = (TextView) popWindowView
                        .findViewById(R.id.upload_btn);
                cancel_btn = (TextView) popWindowView
                        .findViewById(R.id.cancel_btn);
                time_tip = (TextView) popWindowView.findViewById(R.id.time_tip);
                time_tip.setText("00:00:00");
                loading_voice_pb = (ProgressBar) popWindowView.findViewById(R.id.loading_voice_pb);
                image_voice_volumn_iv = (ImageView) popWindowView.findViewById(R.id.image_voice_volumn_iv);
                upload_btn.setText("开始录音");

                // 拦截返回键
                popWindowView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Swallows the back key release so back does not close the recording
                        // dialog.
                        if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        return false;
                    }
                });

                // 上传事件
                upload_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A second tap stops recording and closes the popup; the upload starts
                        // from onRecordSuccess set in startAudioRecord.
                        if (isStartVoice) {
                            // 停止录音
                            isStartVoice = false;
                            timeTipObj.stop();
                            stopAudioRecorder();
                            if (popup != null) {
                                popup.dismiss();
                            }
                        } else {
                            // 开始录音
                            isStartVoice = true;
                            upload_btn.setText("停止录音");
                            // 显示loading
                            startAudioRecord();
                        }

                    }
                });
                // 取消事件
                cancel_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 停止录音
                        timeTipObj.stop();
                        // Cancel discards the recording through recordManager.cancel rather than
                        // stop.
                        recordManager.cancel();
                        // 关闭弹出框
                        if (popup != null) {
                            popup.dismiss();
                        }

                    }
                });

                // A popup without focus lets the activity behind it keep handling input.
                popup.setFocusable(false);
                popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // 释放屏幕常亮锁
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                });
            }
        });

	}

	private void startAudioRecord() {
		// The spinner shows until onRecordStart hides it, or until start fails.
		loading_voice_pb.setVisibility(View.VISIBLE);
    	if (isRecording) {
            stopAudioRecorder();
        }

    	// 生成要上传的文件名称
        String uploadName = User.username(getActivity())
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp3";
    	String tempLocalVoiceRecordPathString = AttLocalPath.tempLocalRecordPath + uploadName;

    	recordManager.setOutputPath(tempLocalVoiceRecordPathString);
    	recordManager.setVoiceRecordListener(new VoiceRecordManager.OnVoiceRecordListener() {
			@Override
			public void onRecordStart(VoiceRecordManager.RecordInfo info) {
				loading_voice_pb.setVisibility(View.GONE);
				isRecording = true;

				timeTipObj.setTimeTipEvent(new TimeTip.TimeTipEvent() {
					@Override
					public void onTip(String time) {
						if (time_tip != null) {
							time_tip.setText(time);
						}
					}
				});
				// The timer counts from this moment, and onTip writes each value into time_tip.
				timeTipObj.setStartTime(System.currentTimeMillis());
				timeTipObj.start();

			}

			@Override
			public void onRecordSuccess(VoiceRecordManager.RecordInfo info) {
				// upload the file
				uploadFile(info.outputPath);
			}

			@Override
			public void recordVolumn(double volumn) {
				// Volume updates that arrive after recording stops are ignored.
				if (!recordManager.isRecording()) {
					return;
				}
				updateVolumnDisplay(volumn);
			}

			@Override
			public void onRecordFailure(VoiceRecordManager.RecordInfo info) {

			}
		});

    	try {
            recordManager.start();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            loading_voice_pb.setVisibility(View.GONE);
            isStartVoice = false;
            upload_btn.setText("开始录音");
            Toast.makeText(getActivity(), "录音失败", Toast.LENGTH_SHORT).show();
        }
	}

	private void updateVolumnDisplay(double volumn) {
		if (image_voice_volumn_iv == null) {
			return;
		}

		// Maps volume to an image: below 60 gives amp1; 60 to 63 amp2; above 63 to 66 amp3; then
		// steps up to 69, 73 and 76; above 76 amp7. For example 65 gives amp3, and a negative
		// value leaves the image unchanged.
		if (volumn >= 0 && volumn < 60) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp1);
		} else if (volumn >= 60 && volumn <= 63) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp2);
		} else if (volumn > 63 && volumn <= 66) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp3);
		} else if (volumn > 66 && volumn <= 69) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp4);
		} else if (volumn > 69 && volumn <= 73) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp5);
		} else if (volumn > 73 && volumn <= 76) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp6);
		} else if (volumn > 76) {
			image_voice_volumn_iv.setImageResource(R.mipmap.amp7);
		}
	}

	private void stopAudioRecorder() {
		if (recordManager != null) {
            recordManager.stop();
		}
		isRecording = false;
	}

	/**
	 * 跳转录制的界面
	 */
	private void toRecodeVideoActivity() {

		PermissionUtils.checkVideo(context, new PermissionUtils.CheckPermissionFinishListener() {
            @Override
            public void onFinish(boolean accepter) {
                if (!accepter) {
                    return;
                }
                // The maximum length stored in preferences, 0 if none, is passed to the recorder
                // as "max".
                int allowLength = SharedPreferencesUtils.getInstance(
                        getActivity()).getParam(
                        "RECORD_VIDEO_TIME_LENGTH", 0);

                // getFileName runs here and also sets videoFileName, which the "fileName" extra
                // reads below, so this call must come first.
                String videoPath = Environment.getExternalStorageDirectory() + "/cms/record/temp/"
                        + getFileName();

                Intent intent = new Intent(context, FFmpegRecordActivity.class);
                intent.putExtra("max", allowLength);
                intent.putExtra("file", videoPath);
                intent.putExtra("fileName", videoFileName);

                // Started from the host activity with the literal 111, so the result goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent, 111);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);

            }
        });

	}

	String videoFileName = "";

	public String getFileName() {
		// The user name followed by a yyyyMMddHHmmss stamp and .mp4; calls within the same second
		// return the same name.
		videoFileName = User.username(getActivity())
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
		return videoFileName;
	}

	public void setTextContent(String content) {
        // Stored so initView can use it when the view does not exist yet.
        this.content = content;
        if (et_input != null) {
            CharSequence et_text = null;
            if (content != null) {
                // Unlike initView, the text is not read as HTML; face codes become images and null
                // clears the box.
                et_text = textContentParser.replace(content);
            }
            et_input.setText(et_text);
        }
	}


	@Override
	public void onClick(View v) {
		// Dispatches the four attachment bar buttons registered in initView.
		switch (v.getId()) {
		case R.id.sound:
			// 录音
			showVoiceDialog();
			break;
		case R.id.video:
			// 视频
			toRecodeVideoActivity();
			break;
		case R.id.photo:
			open_photo();
			break;
		case R.id.face:
			showfaceView();
			break;

		default:
			break;
		}

	}

	/**
	 * Array order defines the codes for requestPerssionAtFirst: 0 storage, 1 capture audio, 2
	 * camera, 3 record audio, 4 answer calls.
	 */
	private static final String[] permissions = { "android.permission.WRITE_EXTERNAL_STORAGE"
			,"android.permission.CAPTURE_AUDIO_OUTPUT"
			,"android.permission.CAMERA"
			,"android.permission.RECORD_AUDIO"
			,"android.permission.ANSWER_PHONE_CALLS"};

	public static ContentFragment newInstance(String moduleType,String content,List<AttachmentEntityNew> attachments) {
		ContentFragment f = new ContentFragment();
		// moduleid stays 79 for any moduleType, since 79 is also the default.
		if (!TextUtils.isEmpty(moduleType)) {
			if (moduleType.equals("ke")) {
				f.moduleid = 79;
			}
		}
		// Set directly on the fields without an arguments bundle, so onCreate skips the bundle and
		// the true defaults for showAttaButtons and content_show hold.
		f.content = content;
		f.attachments = attachments;
		return f;
	}
	
	public static ContentFragment newInstance(String moduleType) {
		ContentFragment f = new ContentFragment();
		if (!TextUtils.isEmpty(moduleType)) {
			if (moduleType.equals("ke")) {
				f.moduleid = 79;
			}
		}
		return f;
	}
	/**
	 * Created in showVoiceDialog and released when the popup is dismissed or before the next
	 * dialog.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * An inner class, so it can call uploadFile on this fragment.
	 */
	class MyHandler extends Handler {

		//内存泄漏解决方案：WeakReference
		WeakReference<Context> weakReference;

		public MyHandler(Context context){
			if (weakReference == null){
				weakReference  = new WeakReference<>(context);
			}
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				String filePath = msg.getData().getString("filePath");
				// Handles the message posted by delayUploadFile and starts the upload on the main
				// thread.
				uploadFile(filePath);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 录音对话框显示时回调
	 */
	public interface OnVoiceDialogShowListener {
		/**
		 * Called when the voice dialog is about to open, after the microphone permission is
		 * granted.
		 */
		void onShow();
	}

	/**
	 * 数量改变监听
	 */
	public interface OnAttrChangeListener{
		/**
		 * 当数量改变时被调用
		 * @param attrCount 改变之后的数量
		 */
		void onAttrChange(int attrCount);
	}


}
