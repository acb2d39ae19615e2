package com.cms.peixun.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * Filter bar over the sales lists, with up to three tabs: 状态 (settlement state), 金额 (sales
 * amount range) and 时间. The state and amount tabs offer their choices in a list at the bottom of
 * the root view given to setRootView, show the one chosen and pass it to the listener; the time
 * tab only asks the listener (onTimeListener), and setTimeStr then shows the range picked.
 */
public class SalesTabBar extends LinearLayout {

    public static final int STATE_waitfor = 1;// 待结算
    public static final int STATE_finish = 2;// 已结算
    public static final int STATE_invalid = 3;// 已失效

    private static final String[] STATE_NAMES = {"全部", "待结算", "已结算", "已失效"};
    private static final int[] STATE_VALUES = {0, STATE_waitfor, STATE_finish, STATE_invalid};

    /**
     * Amount ranges [begin, end); 0 to 0 is any amount.
     */
    private static final String[] MONEY_NAMES = {"全部", "500元以下", "500-1000元", "1000-2000元", "2000-5000元", "5000元-1万",
            "1万-5万", "5万以上"};
    private static final int[][] MONEY_RANGES = {{0, 0}, {0, 50000}, {50000, 100000}, {100000, 200000},
            {200000, 500000}, {500000, 1000000}, {1000000, 5000000}, {5000000, 99999900}};

    private static final String TIME_TEXT = "时间 ▾";

    TextView tv_state;

    TextView tv_money;

    TextView tv_time;

    ViewGroup rootView;

    OnClickListener onClickListener;

    public SalesTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        View.inflate(context, R.layout.layout_sales_tab_bar, this);
        tv_state = (TextView) findViewById(R.id.tv_sales_state);
        tv_money = (TextView) findViewById(R.id.tv_sales_money);
        tv_time = (TextView) findViewById(R.id.tv_sales_time);
        tv_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices(STATE_NAMES, new Choice() {
                    @Override
                    public void onChoose(int which) {
                        tv_state.setText(STATE_NAMES[which]);
                        if (onClickListener != null) {
                            onClickListener.onStateListener(STATE_VALUES[which]);
                        }
                    }
                });
            }
        });
        tv_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoices(MONEY_NAMES, new Choice() {
                    @Override
                    public void onChoose(int which) {
                        tv_money.setText(MONEY_NAMES[which]);
                        if (onClickListener != null) {
                            onClickListener.onMoneyListener(MONEY_RANGES[which][0], MONEY_RANGES[which][1]);
                        }
                    }
                });
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onTimeListener();
                }
            }
        });
    }

    /**
     * The page's root, at whose bottom the lists of choices open.
     */
    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * Shows the tabs asked for and sets who is told of the choices.
     */
    public void init(boolean showState, boolean showMoney, boolean showTime, OnClickListener listener) {
        tv_state.setVisibility(showState ? VISIBLE : GONE);
        tv_money.setVisibility(showMoney ? VISIBLE : GONE);
        tv_time.setVisibility(showTime ? VISIBLE : GONE);
        onClickListener = listener;
    }

    /**
     * Shows the time range on the time tab; with neither end it shows the tab's name.
     */
    public void setTimeStr(String start, String end) {
        boolean noStart = start == null || start.length() == 0;
        boolean noEnd = end == null || end.length() == 0;
        if (noStart && noEnd) {
            tv_time.setText(TIME_TEXT);
        } else {
            tv_time.setText((noStart ? "" : start) + "~" + (noEnd ? "" : end));
        }
    }

    private void showChoices(String[] names, final Choice choice) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i <= names.length; i++) {
            final int which = i;
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setTextColor(i < names.length ? 0xFF333333 : 0xFF999999);
            item.setText(i < names.length ? names[i] : "取消");
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (which < names.length) {
                        choice.onChoose(which);
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        }
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(rootView != null ? rootView : this, Gravity.BOTTOM, 0, 0);
    }

    private interface Choice {
        void onChoose(int which);
    }

    public interface OnClickListener {
        void onStateListener(int state);

        void onMoneyListener(int begin, int end);

        void onTimeListener();
    }
}
