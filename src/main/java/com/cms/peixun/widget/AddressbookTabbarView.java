/*
 * A two-tab bar that inflates its layout into itself. Each tap on the left or right area colours
 * that tab's text red and the other grey, shows only the tapped side's tip view, and reports 0 for
 * left or 1 for right to the listener set through setOnClickListener. It keeps no record of the
 * current tab, so tapping the selected side again repeats the update and notifies the listener
 * again.
 */
package com.cms.peixun.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class AddressbookTabbarView extends RelativeLayout implements View.OnClickListener {

    Context context;

    RelativeLayout rl_left;

    RelativeLayout rl_right;

    TextView tv_left;

    TextView tv_right;

    View view_left_tip;

    View view_right_tip;

    public AddressbookTabbarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public AddressbookTabbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public AddressbookTabbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        // Because this view is passed as root, inflate returns this view itself, so
        // view.findViewById and plain findViewById below search the same children.
        View view = View.inflate(context, R.layout.layout_addressbook_tabbar, AddressbookTabbarView.this);

        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);

        view_left_tip = findViewById(R.id.view_left_tip);
        view_right_tip = findViewById(R.id.view_right_tip);

        rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);

        rl_left.setOnClickListener(this);
        rl_right.setOnClickListener(this);
    }

    private void initAttributes(AttributeSet attrs) {

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                tv_left.setTextColor(getResources().getColor(R.color.red_title));
                tv_right.setTextColor(getResources().getColor(R.color.grey));
                view_left_tip.setVisibility(View.VISIBLE);
                view_right_tip.setVisibility(View.GONE);

                // The listener is optional; without one, a tap only updates the colours and tips.
                if (onClickListener != null) {
                    onClickListener.onClick(0);
                }
                break;

            case R.id.rl_right:
                tv_left.setTextColor(getResources().getColor(R.color.grey));
                tv_right.setTextColor(getResources().getColor(R.color.red_title));
                view_left_tip.setVisibility(View.GONE);
                view_right_tip.setVisibility(View.VISIBLE);
                if (onClickListener != null) {
                    onClickListener.onClick(1);
                }
                break;
        }
    }

    HomeTabbarView.OnTabClickListener onClickListener;

    /**
     * This method takes a tab listener, so it overloads View's setOnClickListener rather than
     * replacing it; calls made with a View.OnClickListener still reach View's version.
     */
    public void setOnClickListener(HomeTabbarView.OnTabClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnTabClickListener {
        void onClick(int index);
    }

}
