/*
 * Shows one short video full-page with its author, praise, comment and share controls. getInstance
 * stores the entry as JSON under the "Video" argument; onCreate parses it back, onCreateView
 * inflates the layout and binds views and click listeners only when parsing produced an entry, and
 * onLazyLoad fills texts and icons and starts the player. A tap on the praise area posts to the
 * server and redraws icon and count from its reply, and a tap on the comment area opens a comment
 * popup. The public videoPlay, videoResume and videoPause let the host drive playback, and onPause
 * pauses it whenever a player is bound.
 */
package com.cms.peixun.modules.entertainment.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.UIVideoNumCommentPopwindow;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.tasks.NetManager;
import com.jalmerex.LandLayoutVideo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class FragmentVideo extends BasePageTitleLazyFragment implements View.OnClickListener {
    /**
     * Delegates with an empty title; Android needs a public no-argument constructor to re-create a
     * fragment from saved state.
     */
    public FragmentVideo() {
        this("");
    }

    public FragmentVideo(String title) {
        super(title);
    }

    /**
     * Root view from onCreateView; also the anchor for the comment popup and for hiding the
     * keyboard.
     */
    View view = null;
    /**
     * Entry decoded from the arguments; stays null when the "Video" string is empty or missing.
     */
    VideoNumberEntity video = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        http_base = Constants.getHttpBase(getActivity());

        String videoinfo = getArguments().getString("Video");
        if (!TextUtils.isEmpty(videoinfo)) {
            video = JSON.parseObject(videoinfo, VideoNumberEntity.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_entertainment_video, container, false);
        // Without an entry no view is bound, so every widget field stays null and only a
        // data-error toast is shown.
        if(video != null) {
            initView();
        } else {
            Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
        }


        return view;
    }

    ImageView iv_avatar;
    TextView tv_name;
    LandLayoutVideo detailPlayer;

    ImageView iv_share;
    RelativeLayout rl_praise;
    RelativeLayout rl_gratuity;
    TextView tv_praise;
    RelativeLayout rl_comment;
    TextView tv_gratuity;
    TextView tv_comment;

    ImageView iv_praise;

    private void initView() {
        iv_avatar = (ImageView)view.findViewById(R.id.iv_avatar);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        detailPlayer = (LandLayoutVideo)view.findViewById(R.id.detail_player);

        iv_share = (ImageView)view.findViewById(R.id.iv_share);
        rl_praise = (RelativeLayout) view.findViewById(R.id.rl_praise);
        rl_gratuity = (RelativeLayout) view.findViewById(R.id.rl_gratuity);
        tv_praise = (TextView)view.findViewById(R.id.tv_praise);
        rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
        tv_gratuity = (TextView)view.findViewById(R.id.tv_gratuity);
        tv_comment = (TextView)view.findViewById(R.id.tv_comment);

        iv_praise = (ImageView)view.findViewById(R.id.iv_praise);

        iv_share.setOnClickListener(this);
        rl_praise.setOnClickListener(this);
        rl_gratuity.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
    }

    String http_base = "";
    public static FragmentVideo getInstance(VideoNumberEntity entity) {
        // The entry's toString becomes the page title, while the entry itself travels in the
        // arguments as JSON so it survives fragment re-creation.
        FragmentVideo fragment = new FragmentVideo("" + entity.toString());
        Bundle bundle = new Bundle();
        bundle.putString("Video", JSON.toJSONString(entity));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pausing before super.onPause stops playback when the page leaves the foreground; the
        // null check covers a layout that was never bound.
        if (detailPlayer != null) {
            detailPlayer.onVideoPause();
        }
        super.onPause();
    }

    public void videoPlay() {
        if (detailPlayer != null) {
            detailPlayer.startPlayLogic();
        }
    }

    public void videoResume() {
        if (detailPlayer != null) {
            detailPlayer.onVideoResume();
        }
    }

    public void videoPause() {
        if (detailPlayer != null) {
            // Unlike onPause, this pauses only a player that reports it is playing.
            if (detailPlayer.isInPlayingState()) {
                detailPlayer.onVideoPause();
            }

        }
    }

    @Override
    public void onLazyLoad() {
        tv_name.setText(video.RealName);
        ImageLoader.getInstance().displayImage(http_base + video.Avatar, iv_avatar);
        // The praise icon reflects the entry's IsPraise flag at load time.
        if (video.IsPraise) {
            iv_praise.setImageDrawable(getResources().getDrawable(R.mipmap.select_praise));
        } else {
            iv_praise.setImageDrawable(getResources().getDrawable(R.mipmap.praise));
        }
        tv_comment.setText(video.ReplyNum + "条评论");
        tv_praise.setText(video.PraiseCount + "赞");

        // The stream URL is the base plus VideoUrl, and playback starts right after setup, as soon
        // as the lazy load runs.
        detailPlayer.setUp(http_base + video.VideoUrl, true, "");
        detailPlayer.startPlayLogic();
    }

    private void praise() {
        HashMap<String, String> params = new HashMap<>();
        // The id is sent as a string because the request parameters are a string map.
        params.put("videoNumberId", "" + video.VideoNumberId);
        NetManager manager = new NetManager(getActivity());
        manager.post("", "/VideoNumber/Praise", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int Result = object.getInteger("Result");
                    // A non-negative Result counts as success; the server's IsPraise and
                    // PraiseCount then replace what is shown, so repeated taps follow the server's
                    // state rather than a local toggle.
                    if (Result >= 0) {
                        boolean isPraise = object.getBoolean("IsPraise");
                        int PraiseCount = object.getInteger("PraiseCount");
                        if (isPraise) {
                            iv_praise.setImageDrawable(getResources().getDrawable(R.mipmap.select_praise));
                        } else {
                            iv_praise.setImageDrawable(getResources().getDrawable(R.mipmap.praise));
                        }
                        tv_praise.setText(PraiseCount + "赞");
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    UIVideoNumCommentPopwindow popwindow = null;
    private void bindShowCommentTap() {
        // A new popup, bound to this video's id, is built on every tap.
        popwindow = new UIVideoNumCommentPopwindow(getActivity(), video.VideoNumberId);
        popwindow.setOnEventListener(new UIVideoNumCommentPopwindow.OnClickListener() {
            @Override
            public void onPullListUp() {

            }

            @Override
            public void onPullListDown() {

            }

            @Override
            public void onCloseClick() {
                // Hides the soft keyboard, using the fragment's root view, when the popup is
                // closed.
                KeyboardUtil.hideKeyboard(view);
            }

            @Override
            public void onSendClick(String content) {
            }
        });
        // Anchored to the root view and shown along its bottom edge with no offset.
        popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void gratuity() {

    }

    private void share() {

    }

    @Override
    public void onClick(View v) {
        // Routes each registered view to its action by id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.iv_share:
                share();
                break;
            case R.id.rl_gratuity:
                gratuity();
                break;
            case R.id.rl_comment:
                bindShowCommentTap();
                break;
            case R.id.rl_praise:
                praise();
                break;
        }
    }
}
