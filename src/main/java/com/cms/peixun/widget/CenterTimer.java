/*
 * Countdown-style display that inflates a layout with day, hour, minute and second text fields and
 * fills them with strings from the caller. setVisable shows or hides the inner layout rather than
 * this view, so the CenterTimer itself keeps its own visibility.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class CenterTimer extends RelativeLayout {

    Context context;

    TextView tv_center_timer_day;

    TextView tv_center_timer_hour;

    TextView tv_center_timer_min;

    TextView tv_center_timer_sec;

    RelativeLayout layout_center_timer;

    public CenterTimer(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CenterTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public CenterTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {

        View view = View.inflate(context, R.layout.layout_center_timer, CenterTimer.this);
        layout_center_timer = (RelativeLayout) view.findViewById(R.id.layout_center_timer);
        tv_center_timer_day = (TextView) view.findViewById(R.id.tv_center_timer_day);
        tv_center_timer_hour = (TextView) view.findViewById(R.id.tv_center_timer_hour);
        tv_center_timer_min = (TextView) view.findViewById(R.id.tv_center_timer_min);
        tv_center_timer_sec = (TextView) view.findViewById(R.id.tv_center_timer_sec);
    }

    /**
     * Reads no attribute values: a null attrs returns early, and otherwise nothing is applied.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        Context mContext = getContext();
    }

    public void setTime(String day, String hour, String min, String sec) {
        // The four strings are shown as given, so any padding or unit text must be added by the
        // caller.
        tv_center_timer_day.setText(day);
        tv_center_timer_hour.setText(hour);
        tv_center_timer_min.setText(min);
        tv_center_timer_sec.setText(sec);
    }

    public void setVisable(boolean visable) {
        if (visable) {
            layout_center_timer.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the hidden inner layout takes up no space.
            layout_center_timer.setVisibility(View.GONE);
        }
    }
}
