package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cms.peixun.R;

/**
 * Header of a section of a page: its title (android:text in the layout) on the left and "更多 >"
 * on the right. A tap anywhere on it goes to OnItemClickListener, to open the whole list. The
 * row of SettingItemView with this header's layout.
 */
public class FunctionTipView extends SettingItemView {

    public FunctionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_function_tip_view;
    }
}
