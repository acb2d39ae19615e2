package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The left/right tab bar of AddressbookTabbarView on the home page, its tabs being 课程 (0) and
 * 师资 (1).
 */
public class HomeTabbarView extends AddressbookTabbarView {

    public HomeTabbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tv_left.setText("课程");
        tv_right.setText("师资");
    }

    /**
     * Told the index of the tab tapped: 0 left, 1 right.
     */
    public interface OnTabClickListener {
        void onClick(int index);
    }
}
