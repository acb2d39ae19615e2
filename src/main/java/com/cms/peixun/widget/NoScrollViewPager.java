package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager of the main screens and detail pages, which turns its pages by code (setCurrentItem) and
 * by swiping only as setNoScroll allows: the pager of AutoHeightViewPager, under the name these
 * screens use.
 */
public class NoScrollViewPager extends AutoHeightViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
