/*
 * Fragment that publishes a short video: the host supplies a local file path, the fragment uploads
 * it as an attachment and shows a thumbnail, and then posts the resulting server path with a typed
 * title. The field videoUrl is the shared state that links these steps. It stays empty until an
 * upload succeeds, and both the publish check and the tap on the video area branch on it. Hosts
 * talk back through OnButtonClickListener, which is asked for a video when the empty video area is
 * tapped and told when publishing succeeds.
 */
package com.cms.peixun.widget.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.videoplay.PlayVideoActivity;
import com.cms.peixun.R;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DialogVideoPublish extends DialogFragment implements View.OnClickListener {

    ImageView iv_video;
    RelativeLayout rl_video;
    TextView tv_add_tip;
    ImageView iv_del_video;
    TextView tv_cancel;
    TextView tv_publish;
    EditText et_title;
    TextView tv_update_tip;
    ImageView iv_close;
    OnButtonClickListener onButtonClickListener;
    /**
     * Server-relative path of the uploaded video. Empty means nothing has been uploaded yet, and
     * close, cancel and delete all reset it to empty.
     */
    String videoUrl = "";
    String filePath;
    /**
     * Logged-in user id, read in onCreate and sent with each upload. It is 0 when no id is stored.
     */
    int myid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID",0).intValue();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_video_publish,null,false);
        iv_video = (ImageView) root.findViewById(R.id.iv_video);
        rl_video = (RelativeLayout) root.findViewById(R.id.rl_video);
        rl_video.setOnClickListener(this);
        tv_add_tip = (TextView) root.findViewById(R.id.tv_add_tip);
        iv_del_video = (ImageView) root.findViewById(R.id.iv_del_video);
        iv_del_video.setOnClickListener(this);
        tv_cancel = (TextView) root.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_publish = (TextView) root.findViewById(R.id.tv_publish);
        tv_publish.setOnClickListener(this);
        et_title = (EditText) root.findViewById(R.id.et_title);
        tv_update_tip = (TextView) root.findViewById(R.id.tv_update_tip);
        iv_close = (ImageView) root.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        return root;
    }

    /**
     * Starts the upload of a picked video. It writes to tv_update_tip, so it must only be called
     * after onCreateView has built the view. An empty path does nothing.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
        if ( !TextUtils.isEmpty(filePath)) {
            tv_update_tip.setVisibility(View.VISIBLE);
            tv_update_tip.setText("正在上传,请稍等...");
            //上传视频
            updataFile(filePath);
        }
    }

    /**
     * 发布
     */
    private void addVideoNum() {
        // Publishing needs a finished upload first, then a non-empty title. Each failed check only
        // shows a toast and keeps the dialog open.
        if (TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(getActivity(), "请先上传视频", Toast.LENGTH_SHORT).show();
            return;
        }
        String title = et_title.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        params.put("title",title);

        NetManager netManager = new NetManager(getActivity());
        String url = "/VideoNumber/AddVideoNumberJson";
        netManager.post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    String msg = jsonObject.getString("Message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    // A positive Result is passed to the listener. The server message is shown and
                    // the dialog closes whatever the Result value, as long as the response parsed.
                    if (result > 0 && onButtonClickListener != null) {
                        onButtonClickListener.onPublishFinish(result);
                    }
                    dismiss();
                } catch (Exception e) {
                    // A body that is not JSON, or that lacks Result so the Integer unboxing fails,
                    // lands here and leaves the dialog open.
                    Toast.makeText(getActivity(), "发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads the file as an attachment with the user id and a fixed model id. On success it fills
     * videoUrl and swaps the add prompt for the thumbnail and delete button. A path that does not
     * exist is ignored without any message.
     */
    private void updataFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userid", myid + "");
        params.put("modelId", "79");
        NetManager netManager = new NetManager(getActivity());
        netManager.uploadFile("/Attachment/UploadFile", params, file, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    int result = jsonObject.getInteger("Result");
                    if (result > 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject json = jsonArray.getJSONObject(0);
                            String path = json.getString("FilePath");
                            String fileId = json.getString("FileId");
                            String fileExt = json.getString("FileExt");
                            // The stored path joins the three server fields. For example, FilePath
                            // "/up/", FileId "12" and FileExt ".mp4" give "/up/12.mp4", and the
                            // preview then loads from the HTTP base plus "/up/12.mp4.png".
                            videoUrl = path + fileId + fileExt;
                            ImageLoader.getInstance().displayImage( Constants.getHttpBase(getActivity()) + videoUrl + ".png", iv_video);
                            iv_video.setVisibility(View.VISIBLE);
                        }
                        // These run for any positive Result, even when Data is empty and videoUrl
                        // stays unchanged.
                        tv_update_tip.setText("上传完成");
                        iv_del_video.setVisibility(View.VISIBLE);
                        tv_add_tip.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_update_tip.setText("上传失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or HTTP errors only change the tip text, and videoUrl keeps its previous
                // value.
                tv_update_tip.setText("上传失败");
            }
        });
    }

    /**
     * Factory that attaches the listener directly to the new instance rather than passing it
     * through fragment arguments.
     */
    public static DialogVideoPublish getInstance(OnButtonClickListener onButtonClickListener) {
        DialogVideoPublish dialogFragment = new DialogVideoPublish();
        dialogFragment.onButtonClickListener = onButtonClickListener;
        return dialogFragment;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close and cancel drop any uploaded path before dismissing, so a later publish from
            // this instance would fail the upload check.
            case R.id.iv_close:
            case R.id.tv_cancel:
                filePath = "";
                videoUrl = "";
                dismiss();
                break;
            case R.id.tv_publish:
                addVideoNum();
                break;
            // Returns the view to its pre-upload state, so the next tap on the video area asks the
            // host for a new video.
            case R.id.iv_del_video:
                filePath = "";
                videoUrl = "";
                tv_add_tip.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.GONE);
                iv_del_video.setVisibility(View.GONE);
                tv_update_tip.setVisibility(View.GONE);
                break;
            case R.id.rl_video:
                // With no upload, the tap asks the host to pick a video. After an upload, it opens
                // the player with the server-relative path.
                if (TextUtils.isEmpty(videoUrl)) {
                    if (onButtonClickListener != null) {
                        onButtonClickListener.onAddVideoClick();
                    }
                }else {
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("VIDEO_PATH", videoUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Host callbacks. onPublishFinish receives the positive Result of the publish call, and
     * onAddVideoClick fires when the video area is tapped with nothing uploaded.
     */
    public interface OnButtonClickListener {
        void onPublishFinish(int num);

        void onAddVideoClick();
    }
}
