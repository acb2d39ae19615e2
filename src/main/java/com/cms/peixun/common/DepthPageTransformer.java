/*
 * Animates ViewPager page changes for a depth effect: a page at or left of centre is shown
 * unchanged, while a page to its right is held in place and fades and shrinks instead of sliding.
 */
package com.cms.peixun.common;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 底层页面切换动画
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 0) { // [-1,0]
            // Resets every transform because pages are reused and may still carry values from the
            // (0,1] branch.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // At position 0.5: alpha 0.5, translation of -0.5 times the width cancels the normal
            // slide, and scale is 0.75 + 0.25 × 0.5 = 0.875.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            view.setAlpha(0);
        }
    }
}
