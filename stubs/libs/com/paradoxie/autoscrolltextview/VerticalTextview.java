package com.paradoxie.autoscrolltextview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * Stand-in for AutoVerticalTextview's VerticalTextview: a TextSwitcher that shows the lines of a
 * list one after another, each sliding up from below, and reports a tap with the index of the
 * line shown.
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private float textSize = 14;
    private int padding = 5;
    private int textColor = Color.BLACK;
    private long stillTime = 2000;
    private final ArrayList<String> lines = new ArrayList<>();
    private int index = -1;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (lines.isEmpty()) return;
            index = (index + 1) % lines.size();
            // The line goes on the view not shown, found through getDisplayedChild (not
            // TextSwitcher.setText, whose next view is read from a field Robolectric doesn't keep).
            ((TextView) getChildAt(1 - getDisplayedChild())).setText(lines.get(index));
            showNext();
            postDelayed(this, stillTime);
        }
    };

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (onItemClickListener != null && index >= 0) onItemClickListener.onItemClick(index);
        });
    }

    /** Text size in sp, padding in px and colour of the lines. */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        if (getChildCount() == 0) setFactory(this);
        for (int i = 0; i < getChildCount(); i++) style((TextView) getChildAt(i));
    }

    public void setAnimTime(long ms) {
        setInAnimation(slide(1f, 0f, ms));
        setOutAnimation(slide(0f, -1f, ms));
    }

    public void setTextStillTime(long ms) {
        stillTime = ms;
    }

    public void setTextList(ArrayList<String> list) {
        lines.clear();
        if (list != null) lines.addAll(list);
        index = -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void startAutoScroll() {
        if (getChildCount() == 0) setFactory(this);
        removeCallbacks(step);
        post(step);
    }

    public void stopAutoScroll() {
        removeCallbacks(step);
    }

    @Override
    public View makeView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        style(view);
        return view;
    }

    private void style(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(textColor);
    }

    private static Animation slide(float fromY, float toY, long ms) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(ms);
        return animation;
    }
}
