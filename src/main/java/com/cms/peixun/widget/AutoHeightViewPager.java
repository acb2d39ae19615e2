/*
 * A ViewPager whose height follows the page at currentIndex. Pages are registered by position
 * through setViewForPosition or register. onMeasure measures the registered view for currentIndex
 * with no height limit and fixes the pager to that height, and resetHeight switches currentIndex
 * and writes the last measured height into the layout params. Touches go to ViewPager only when
 * noScroll is true; with the default false, swipes are not consumed and pages change only from
 * code.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AutoHeightViewPager extends ViewPager {
    private int height;
    private int currentIndex;
    private boolean noScroll = false;

    /**
     * Keys are page positions; registering a position again replaces its view.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();

    public AutoHeightViewPager(Context context) {
        super(context);
    }

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means the pager does not handle the touch, so swiping works only
        // after setNoScroll(true).
        if (!noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = mChildrenViews.get(currentIndex);
        // With no view registered for the current page, the normal ViewPager measurement is used.
        if (child == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // An UNSPECIFIED height spec lets the page report its full content height, which then
        // becomes an EXACTLY spec for the pager.
        int mode = MeasureSpec.UNSPECIFIED;
        int measureSpec = MeasureSpec.makeMeasureSpec(0, mode);
        child.measure(widthMeasureSpec, measureSpec);
        height = child.getMeasuredHeight();

        int heightSpec = heightMeasureSpec;

        if (mChildrenViews.size() != 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public void resetHeight(int current) {
        this.currentIndex = current;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            // height comes from the most recent onMeasure, when the previous page was current.
            // setLayoutParams requests a new layout, which then measures the new current page.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    public void setViewForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    /**
     * Registers a page's view under position with vp. When vp is null, container is used if it is
     * an AutoHeightViewPager, as for a recreated fragment that lost the pager given to its
     * getInstance. Returns the pager used, or null when there is none.
     */
    public static AutoHeightViewPager register(AutoHeightViewPager vp, ViewGroup container, View view, int position) {
        if (vp == null && container instanceof AutoHeightViewPager) {
            vp = (AutoHeightViewPager) container;
        }
        if (vp != null) {
            vp.setViewForPosition(view, position);
        }
        return vp;
    }

}
