/*
 * Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (the library is not served here): the
 * ready-made player. Without a layout of its own (getLayoutId() 0) it builds its views in code,
 * tagged with the names GSYVideoControlView looks up; drags show their value in a small centred
 * hint that the dismiss*Dialog methods hide.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class StandardGSYVideoPlayer extends GSYVideoPlayer {
    private static final int HINT_PROGRESS = 1, HINT_VOLUME = 2, HINT_BRIGHTNESS = 3;
    private TextView mHintView;
    private int mHintKind;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Returns 0, so this player builds its views in code below; the library's
     * StandardGSYVideoPlayer instead returns its own standard layout resource.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void buildDefaultLayout(Context context) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT, wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        setBackgroundColor(Color.BLACK);
        addView(tagged(new FrameLayout(context), "surface_container"), new LayoutParams(match, match));
        addView(tagged(new RelativeLayout(context), "thumb"), new LayoutParams(match, match));

        LinearLayout top = tagged(new LinearLayout(context), "layout_top");
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(icon(context, "back", android.R.drawable.ic_menu_revert));
        top.addView(text(context, "title"));
        addView(top, new LayoutParams(match, wrap, Gravity.TOP));

        LinearLayout bottom = tagged(new LinearLayout(context), "layout_bottom");
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.addView(text(context, "current"));
        bottom.addView(tagged(new SeekBar(context), "progress"), new LinearLayout.LayoutParams(0, wrap, 1f));
        bottom.addView(text(context, "total"));
        bottom.addView(icon(context, "fullscreen", getEnlargeImageRes()));
        addView(bottom, new LayoutParams(match, wrap, Gravity.BOTTOM));

        addView(icon(context, "start", android.R.drawable.ic_media_play), new LayoutParams(wrap, wrap, Gravity.CENTER));
        addView(tagged(new ProgressBar(context), "loading"), new LayoutParams(wrap, wrap, Gravity.CENTER));
    }

    private static <T extends View> T tagged(T view, String name) {
        view.setTag(name);
        return view;
    }

    private static ImageView icon(Context context, String name, int res) {
        ImageView view = tagged(new ImageView(context), name);
        view.setImageResource(res);
        return view;
    }

    private static TextView text(Context context, String name) {
        TextView view = tagged(new TextView(context), name);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /**
     * All three drag hints share this one text label inside the player; the library's
     * StandardGSYVideoPlayer shows progress, volume and brightness in separate dialog windows.
     */
    private void showHint(int kind, String text) {
        if (mHintView == null) {
            mHintView = new TextView(getContext());
            mHintView.setTextColor(Color.WHITE);
            mHintView.setBackgroundColor(0xB0000000);
            mHintView.setPadding(24, 12, 24, 12);
            addView(mHintView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mHintKind = kind;
        mHintView.setText(text);
        mHintView.setVisibility(VISIBLE);
    }

    private void dismissHint(int kind) {
        if (mHintView != null && mHintKind == kind) mHintView.setVisibility(GONE);
    }

    @Override
    protected void showProgressDialog(long seekTimePosition, long totalTime) {
        showHint(HINT_PROGRESS, stringForTime(seekTimePosition) + " / " + stringForTime(totalTime));
    }

    @Override
    protected void showVolumeDialog(int volumePercent) {
        showHint(HINT_VOLUME, "音量 " + volumePercent + "%");
    }

    @Override
    protected void showBrightnessDialog(float brightness) {
        showHint(HINT_BRIGHTNESS, "亮度 " + (int) (brightness * 100) + "%");
    }

    @Override
    protected void dismissProgressDialog() {
        dismissHint(HINT_PROGRESS);
    }

    @Override
    protected void dismissVolumeDialog() {
        dismissHint(HINT_VOLUME);
    }

    @Override
    protected void dismissBrightnessDialog() {
        dismissHint(HINT_BRIGHTNESS);
    }
}
