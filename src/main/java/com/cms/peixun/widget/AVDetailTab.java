/*
 * A two-tab header that inflates its own layout, shows the selected tab's text in blue with its
 * underline view, and greys out the other tab. Clicks on either tab area reach onClick, which maps
 * the clicked view to index 0 or 1 and hands it to tabOnClick. That method updates the colours and
 * underlines, then reports the index to the optional OnTabClickListener. currentIndex is the only
 * selection state and starts at 0.
 */
package com.cms.peixun.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class AVDetailTab extends LinearLayout implements View.OnClickListener {

    /**
     * 当前选择的tab默认为第1个
     */
    int currentIndex = 0;

    Context context;

    RelativeLayout rl_detail;

    RelativeLayout rl_reply;

    TextView tv_detail;

    TextView tv_reply;

    View view_detail;

    View view_reply;

    public AVDetailTab(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AVDetailTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public AVDetailTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        // Passing this as root attaches the inflated layout as children of this LinearLayout, so
        // the findViewById calls below search those children.
        View.inflate(context, R.layout.layout_avdetail_tab, AVDetailTab.this);
        rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
        rl_reply = (RelativeLayout) findViewById(R.id.rl_reply);

        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_reply = (TextView) findViewById(R.id.tv_reply);

        view_detail = findViewById(R.id.view_detail);
        view_reply = findViewById(R.id.view_reply);

        rl_detail.setOnClickListener(this);
        rl_reply.setOnClickListener(this);

    }

    @SuppressLint("ResourceAsColor")
    private void tabOnClick(int index) {
        // Selecting the tab that is already current returns here without touching the views or
        // calling the listener. Since currentIndex starts at 0, a first click on the detail tab
        // does nothing.
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;

        // Only 0 and 1 change the views; any other index is still stored as current and passed to
        // the listener.
        if (index == 0) {
            // 显示第1个内容
            tv_detail.setTextColor(getResources().getColor(R.color.color_blue));
            tv_reply.setTextColor(getResources().getColor(R.color.abc_text_black_color6));
            view_detail.setVisibility(View.VISIBLE);
            view_reply.setVisibility(View.GONE);

        } else if (index == 1) {
            // 显示第二个内容
            tv_detail.setTextColor(getResources().getColor(R.color.abc_text_black_color6));
            tv_reply.setTextColor(getResources().getColor(R.color.color_blue));
            view_detail.setVisibility(View.GONE);
            view_reply.setVisibility(View.VISIBLE);

        }
        // The listener is called after the views are updated, and only when the selection actually
        // changed.
        if (onTabClickListener != null) {
            onTabClickListener.onClickListener(index);
        }
    }

    private void initAttributes(AttributeSet attrs) {

    }

    // 用于给tab点击事件添加接口
    OnTabClickListener onTabClickListener;

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public interface OnTabClickListener {
        void onClickListener(int index);
    }

    @Override
    public void onClick(View v) {
        // Views other than the two tab areas are ignored.
        switch (v.getId()) {
            case R.id.rl_detail:
                tabOnClick(0);
                break;
            case R.id.rl_reply:
                tabOnClick(1);
                break;
            default:
                break;
        }
    }

}
