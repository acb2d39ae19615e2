/*
 * ViewPager whose swiping can be switched off at run time; when disabled it neither handles nor
 * intercepts touches, so drag gestures pass to child views and pages change only through code.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SlidingViewPager extends ViewPager {
    private boolean mSlidingEnabled= true;

    public SlidingViewPager(Context context) {
        super(context);
    }

    public SlidingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlidingEnabled(boolean enabled) {
        this.mSlidingEnabled = enabled;
    }
    public  boolean isSlidingEnabled(){
        return mSlidingEnabled;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so when sliding is disabled the parent's handler is not called at all.
        return mSlidingEnabled&&super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSlidingEnabled&&super.onInterceptTouchEvent(ev);
    }
}
