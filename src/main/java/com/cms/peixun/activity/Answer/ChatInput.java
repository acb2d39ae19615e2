/*
 * Builds a chat input bar as a LinearLayout: a one-line text field with a send action, an emoticon
 * grid, a more panel with picture, video and nudge actions, and a hold-to-talk audio button. One
 * shared click listener keeps the three panels exclusive by hiding the other two before toggling
 * the chosen one, and three boolean flags track which panel is open. Picture and video actions
 * start activities through the hosting Activity, which getContext() must be. The host must also
 * forward its onActivityResult here. Returned data is turned into a file path by getPath and
 * queryPath and then handed to the OnChatInputListener set by setOnChatInputListener.
 */
package com.cms.peixun.activity.Answer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import com.cms.common.PermissionUtils;
import com.cms.common.widget.reply.PanelLayout;
import com.cms.peixun.R;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.chatface.TextForTextToImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ChatInput extends LinearLayout
{
	/**
	 * The four request codes are distinct so onActivityResult can tell the gallery and camera
	 * flows apart; the host must pass them through unchanged.
	 */
	private final int REQUEST_PICKUP_PICTURE = 10000;
	private final int REQUEST_PICKUP_VIDEO = 10001;
	private final int REQUEST_CAPTURE_PICTURE = 10002;
	private final int REQUEST_CAPTURE_VIDEO = 10003;

	private EditText m_text_input;
	private ImageView btn_show_record_audio_panel;
	private ImageView btn_show_face_panel;
	private ImageView btn_show_more_panel;
	private ChatInputRecordButton btn_record_audio;
	private TextView tv_send;

	private PanelLayout face_panel;
	private GridView face_grid;
	private TextForTextToImage face_parser;

	private LinearLayout more_panel;
	private ImageView btn_select_picture;
	private ImageView btn_select_video;
	private ImageView chat_input_dou;

	/**
	 * These flags mirror panel visibility and are written by showFacePanel, showMorePanel and
	 * showAudioRecord; the click toggles read them to decide whether to open or close a panel.
	 */
	private boolean m_shown_face;
	private boolean m_shown_more;
	private boolean m_shown_record;
	/**
	 * May be null; every send path checks for null first, and when it is null a finished audio
	 * recording is deleted rather than delivered.
	 */
	private OnChatInputListener m_on_chat_input_listener;

	/**
	 * Callbacks for each kind of outgoing message; is_captured is true for camera results and
	 * false for gallery picks.
	 */
	public interface OnChatInputListener
	{
		void onSendMessageText(String text);

		void onSendMessageDouYiDou();

		void onSendMessageImage(String path, boolean is_captured);
		void onSendMessageVideo(long duration, String path, boolean is_captured);

		void onSendMessageAudio(long duration, String path);
	}

	/**
	 * Every constructor calls initViews, so a bar inflated from XML and one built in code are
	 * wired up the same way.
	 */
	public ChatInput(Context context)
	{
		super(context);
		initViews();
	}

	public ChatInput(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public ChatInput(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public ChatInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	/**
	 * Inflates chat_input into this layout, so all the findViewById lookups below depend on that
	 * layout's ids; every panel and the record button start hidden.
	 */
	private void initViews()
	{
		m_shown_record = false;
		m_shown_face = false;
		m_shown_more = false;

		inflate(getContext(), R.layout.chat_input, this);

		m_text_input = findViewById(R.id.chat_input_text_input);
		btn_show_record_audio_panel = findViewById(R.id.chat_input_btn_show_record_audio_panel);
		btn_show_face_panel = findViewById(R.id.chat_input_btn_show_face_panel);
		btn_show_more_panel = findViewById(R.id.chat_input_btn_show_more_panel);
		btn_record_audio = findViewById(R.id.chat_input_btn_record_audio);
		tv_send = findViewById(R.id.tv_send);
		face_parser = new TextForTextToImage(getContext());

		// 初始化 表情框面板
		face_panel = findViewById(R.id.chat_input_panel_face);
		face_grid = findViewById(R.id.chat_input_grid_face);
		face_panel.setVisibility(GONE);
		face_grid.setVisibility(GONE);
		face_grid.setAdapter(new GridViewFaceAdapter(getContext()));
		// The grid position indexes default_smiley_texts, so the adapter's item order must match
		// that array: position 3 inserts texts[3]. The text is converted by face_parser and
		// inserted at the cursor.
		face_grid.setOnItemClickListener((parent, view, position, id) -> {
			String[] texts = getResources().getStringArray(R.array.default_smiley_texts);
			String text = texts[position];
			int start = m_text_input.getSelectionStart();
			m_text_input.getText().insert(start, face_parser.replace(text));
		});

		// 初始化 更多功能面板
		more_panel = findViewById(R.id.chat_input_panel_more);
		more_panel.setVisibility(GONE);
		btn_select_picture = findViewById(R.id.chat_input_select_picture);
		btn_select_video = findViewById(R.id.chat_input_select_video);
		chat_input_dou = findViewById(R.id.chat_input_dou);


		// One listener serves every button and dispatches on the clicked view's id.
		View.OnClickListener listener = view -> {
			switch (view.getId())
			{
				case R.id.chat_input_btn_show_face_panel:
					showMorePanel(false);
					showAudioRecord(false);
					showFacePanel(!m_shown_face);
					break;

				case R.id.chat_input_btn_show_more_panel:
					showAudioRecord(false);
					showFacePanel(false);
					showMorePanel(!m_shown_more);
					break;

				case R.id.chat_input_btn_show_record_audio_panel:
					showFacePanel(false);
					showMorePanel(false);
					showAudioRecord(!m_shown_record);
					break;

				// Notifies the listener, then flips the more panel's state, which closes it when
				// it is open.
				case R.id.chat_input_dou:
					if (m_on_chat_input_listener != null)
					{
						m_on_chat_input_listener.onSendMessageDouYiDou();
					}

					showMorePanel(!m_shown_more);
					break;

				// The current text is sent as it is, even when empty; the field is then cleared,
				// the keyboard hidden and all three panels closed.
				case R.id.tv_send:
					//发送消息
					if (m_on_chat_input_listener != null)
					{
						CharSequence text = m_text_input.getText();
						m_on_chat_input_listener.onSendMessageText(text.toString());
					}
					m_text_input.setText(R.string.empty);
					KeyboardUtil.hideKeyboard(m_text_input);
					showMorePanel(false);
					showAudioRecord(false);
					m_shown_face = false;
					showFacePanel(m_shown_face);
					break;

				case R.id.chat_input_select_picture:
					showSelectOrCaptureImageDialog(true);
					break;

				case R.id.chat_input_select_video:
					showSelectOrCaptureVideoDialog(true);
					break;
			}
		};

		btn_show_record_audio_panel.setOnClickListener(listener);
		btn_show_face_panel.setOnClickListener(listener);
		btn_show_more_panel.setOnClickListener(listener);
		btn_select_picture.setOnClickListener(listener);
		btn_select_video.setOnClickListener(listener);
		chat_input_dou.setOnClickListener(listener);
		btn_record_audio.setVisibility(GONE);

		tv_send.setOnClickListener(listener);
		// Gaining focus closes all panels; the click handler below does the same, because tapping
		// a field that already has focus fires no focus change.
		m_text_input.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus)
			{
				showAudioRecord(false);
				showFacePanel(false);
				showMorePanel(false);
			}
		});
		m_text_input.setOnClickListener(view -> {
			showAudioRecord(false);
			showFacePanel(false);
			showMorePanel(false);
		});

		// Single-line mode with horizontal scrolling turned off lets long text wrap on screen
		// while the IME still shows a send action instead of a newline.
		m_text_input.setGravity(Gravity.TOP);
		m_text_input.setSingleLine(true);
		m_text_input.setHorizontallyScrolling(false);
		// Returning false even after a send leaves the default editor-action handling in place.
		m_text_input.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEND)
			{
				//发送消息
				if (m_on_chat_input_listener != null)
				{
					CharSequence text = v.getText();
					m_on_chat_input_listener.onSendMessageText(text.toString());
				}
				v.setText(R.string.empty);
				KeyboardUtil.hideKeyboard(v);
			}
			return false;
		});

		// The recorder reports the duration and file path of a finished clip; with no listener
		// set, the file is removed so it is not left in storage.
		btn_record_audio.setOnAudioRecordListener((duration, path) -> {
			if (m_on_chat_input_listener != null)
				m_on_chat_input_listener.onSendMessageAudio(duration, path);
			else
			{
				File file = new File(path);
				if (file.exists())
					file.delete();
			}
		});
	}

	/**
	 * @param requestCode 请求码
	 * @param resultCode  返回码，-1代表成功
	 * @param data        数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored for all four request codes.
		if (resultCode != Activity.RESULT_OK)
			return;

		switch (requestCode)
		{
			case REQUEST_PICKUP_PICTURE:
				if (m_on_chat_input_listener != null)
				{
					// getPath resolves the returned uri to a file path; a null or empty path shows
					// a toast instead of sending.
					String path = getPath(getContext(), data);
					if (path == null || path.isEmpty())
						Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
					else
						m_on_chat_input_listener.onSendMessageImage(path, false);
				}
				break;

			case REQUEST_PICKUP_VIDEO:
				if (m_on_chat_input_listener != null)
				{
					String path = getPath(getContext(), data);
					if (path == null || path.isEmpty())
						Toast.makeText(getContext(), "无法读取视频文件", Toast.LENGTH_SHORT).show();
					else
					{
						// The duration is read from the file's media metadata by
						// Util.getMediaMataTime.
						long duration = Util.getMediaMataTime(path);
						m_on_chat_input_listener.onSendMessageVideo(duration, path, false);
					}
				}
				break;

			case REQUEST_CAPTURE_PICTURE:
				if (m_on_chat_input_listener != null)
				{
					// A capture intent sent without an output uri returns only a small Bitmap in
					// the "data" extra. It is written as a quality-100 JPEG to
					// cache/chat_input/image/tmp_cap_<millis>.jpg, replacing any file with that
					// name and creating the parent directories first.
					String path = getContext().getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "image" + File.separator + String.format("tmp_cap_%d.jpg", (new Date()).getTime());
					File file = new File(path);
					if (file.exists())
						file.delete();
					//noinspection ResultOfMethodCallIgnored
					Objects.requireNonNull(file.getParentFile()).mkdirs();
					try
					{
						Bitmap image = (Bitmap) data.getExtras().get("data");
						OutputStream stream = new FileOutputStream(file);
						image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.close();

						m_on_chat_input_listener.onSendMessageImage(path, true);
					} catch (FileNotFoundException e)
					{
						Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
					} catch (IOException e)
					{
						Toast.makeText(getContext(), "无法读取图片文件", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case REQUEST_CAPTURE_VIDEO:
				if (m_on_chat_input_listener != null)
				{
					// The recorder activity returns the file path in its "path" extra, and the
					// duration is read from that file.
					String path = data.getStringExtra("path");
					long duration = Util.getMediaMataTime(path);
					m_on_chat_input_listener.onSendMessageVideo(duration, path, true);
				}
				break;
		}
	}

	/**
	 * Shows three choices: gallery (id 0), camera (id 1) and cancel (id 2). Any choice first
	 * closes the more panel, and cancel does nothing else. Each item's bottom spacing is 1dp
	 * converted to pixels.
	 */
	private void showSelectOrCaptureImageDialog(boolean is_weixin_style)
	{
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(0, "从相册选择"));
		menus.add(new DialogUtils.Menu(1, "使用相机拍照"));
		menus.add(new DialogUtils.Menu(2, "取消"));
		for (DialogUtils.Menu m : menus)
			m.bottom = DisplayUtil.dip2px(getContext(), 1);

		DialogUtils.showPopupMenuFromBottom((Activity) getContext(), menus, new DialogUtils.BottomPopupMenuEvent()
		{
			@Override
			public void onMenuClicked(int sequence, DialogUtils.Menu m)
			{
				showMorePanel(false);
				// 从选择图片
				if (m.id == 0)
				{
					// The picker starts only after the storage permission is granted; its result
					// returns through onActivityResult with REQUEST_PICKUP_PICTURE.
					PermissionUtils.checkStorage(getContext(), result -> {
						if (result)
						{
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							((Activity) getContext()).startActivityForResult(intent, REQUEST_PICKUP_PICTURE);
						}
					});
				}
				// 使用相机拍照
				else if (m.id == 1)
				{
					// The camera starts only after the camera permission is granted; the thumbnail
					// is saved to a file in the REQUEST_CAPTURE_PICTURE branch.
					PermissionUtils.checkCamera(getContext(), result -> {
						if (result)
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							((Activity) getContext()).startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
						}
					});
				}
			}
		});
	}

	/**
	 * Shows two choices; id 0 opens the gallery and any other id records a video.
	 */
	private void showSelectOrCaptureVideoDialog(boolean is_weixin_style)
	{
		List<DialogUtils.Menu> menus = new ArrayList<>();
		menus.add(new DialogUtils.Menu(0, "从相册选择"));
		menus.add(new DialogUtils.Menu(1, "使用相机录制"));
		for (DialogUtils.Menu m : menus)
			m.bottom = DisplayUtil.dip2px(getContext(), 15);

		DialogUtils.showPopupMenuFromBottom((Activity) getContext(), menus, new DialogUtils.BottomPopupMenuEvent()
		{
			@Override
			public void onMenuClicked(int sequence, DialogUtils.Menu m)
			{
				showMorePanel(false);
				// 从选择视频
				if (m.id == 0)
				{
					PermissionUtils.checkStorage(getContext(), result -> {
						if (result)
						{
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("video/*");
							((Activity) getContext()).startActivityForResult(intent, REQUEST_PICKUP_VIDEO);
						}
					});
				}
				// 使用相机录制
				else
				{
					// 构造临时文件
					String path = getContext().getCacheDir().getAbsolutePath() + File.separator + "chat_input" + File.separator + "video" + File.separator + String.format("tmp_cap_%d.mp4", (new Date()).getTime());
					// The target file is prepared before the permission check: an old file is
					// deleted and its directories created. The recorder then receives its full
					// path as "file" and its name as "fileName".
					File file = new File(path);
					if (file.exists())
						file.delete();
					file.getParentFile().mkdirs();

					PermissionUtils.checkVideo(getContext(), result -> {
						if (result)
						{
							// The maximum recording length comes from preferences, 60 by default,
							// and is passed as the "max" extra.
							int videoTimeLength = SharedPreferencesUtils.getInstance(getContext()).getParam("RECORD_VIDEO_TIME_LENGTH", 60);
							Intent intent = new Intent(getContext(), FFmpegRecordActivity.class);
							intent.putExtra("max", videoTimeLength);
							intent.putExtra("file", file.getAbsolutePath());
							intent.putExtra("fileName", file.getName());
							((Activity) getContext()).startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
						}
					});
				}
			}
		});
	}

	/**
	 * Showing swaps the text field, face and more buttons for the record button only once the
	 * microphone permission is granted. Hiding restores them at once.
	 */
	private void showAudioRecord(boolean show)
	{
		m_shown_record = show;
		if (m_shown_record)
		{
			PermissionUtils.checkMicro(getContext(), result -> {
				if (result)
				{
					btn_record_audio.setVisibility(VISIBLE);
					m_text_input.setVisibility(GONE);
					btn_show_face_panel.setVisibility(GONE);
					btn_show_more_panel.setVisibility(GONE);
					btn_record_audio.setText("按住 说话");
				}
			});
		}
		else
		{
			btn_record_audio.setVisibility(GONE);
			m_text_input.setVisibility(VISIBLE);
			btn_show_face_panel.setVisibility(VISIBLE);
			btn_show_more_panel.setVisibility(VISIBLE);
		}
	}

	/**
	 * The panel and its grid are always shown or hidden together.
	 */
	private void showFacePanel(boolean show)
	{
		m_shown_face = show;
		if (m_shown_face)
		{
			face_panel.setVisibility(VISIBLE);
			face_grid.setVisibility(VISIBLE);
		}
		else
		{
			face_panel.setVisibility(GONE);
			face_grid.setVisibility(GONE);
		}
	}

	private void showMorePanel(boolean show)
	{
		m_shown_more = show;
		if (m_shown_more)
		{
			more_panel.setVisibility(VISIBLE);
		}
		else
		{
			more_panel.setVisibility(GONE);
		}
	}


	public void setOnChatInputListener(OnChatInputListener listener)
	{
		m_on_chat_input_listener = listener;
	}


	/**
	 * Resolves a picked uri to a file path, returning null when no path can be found. Below KitKat
	 * the uri is queried directly. Otherwise the document id is looked up, and the id stays null
	 * for uris that are not documents.
	 */
	private static String getPath(final Context context, Intent data)
	{
		Uri uri = data.getData();

		final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

		if (!isKitKat)
		{
			return queryPath(context, uri, null);
		}

		// DocumentProvider
		String docId = null;
		try
		{
			docId = DocumentsContract.getDocumentId(uri);
		} catch (Exception e)
		{
			// not a document uri
		}

		// ExternalStorageProvider
		if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
		{
			// External storage ids look like "primary:DCIM/a.jpg". The primary volume maps to the
			// external storage directory plus "/DCIM/a.jpg", and any other volume gives null.
			final String[] split = docId.split(":");
			final String type = split[0];

			if ("primary".equalsIgnoreCase(type))
			{
				return Environment.getExternalStorageDirectory() + File.separator + split[1];
			}
			return null;
		}

		// MediaProvider
		if ("com.android.providers.media.documents".equals(uri.getAuthority()))
		{
			// Media ids look like "image:42", which selects _id=42 in the image table; types other
			// than image, audio or video give null.
			final String[] split = docId.split(":");
			final String selection = "_id=" + split[1];
			final String type = split[0];

			Uri contentUri = null;
			if ("image".equals(type))
			{
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			}
			else if ("audio".equals(type))
			{
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			else if ("video".equals(type))
			{
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}
			if (contentUri == null)
				return null;

			return queryPath(context, contentUri, selection);
		}

		// DownloadsProvider
		if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId))
		{
			final String id = docId;
			// The whole document id is parsed as a number and appended as the row id of the public
			// downloads uri. Other ids, such as "msf:12" or "raw:/...", go on to the content branch.
			final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

			return queryPath(context, contentUri, null);
		}

		// MediaStore (and general)
		if ("content".equals(uri.getScheme()))
		{
			return queryPath(context, uri, null);
		}

		// File
		if (!DocumentsContract.isDocumentUri(context, uri))
		{
			return uri.getPath();
		}

		return null;
	}

	/**
	 * Queries the uri with the given selection and reads the _data column of the first row. The
	 * result is null if there is no cursor, no row or no such column. The cursor is closed
	 * whenever it was opened.
	 */
	private static String queryPath(Context context, Uri uri, String selection)
	{
		String retVal = null;
		Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex >= 0)
					retVal = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return retVal;
	}


}
