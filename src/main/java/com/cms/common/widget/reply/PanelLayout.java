package com.cms.common.widget.reply;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * The panel under a reply bar that takes the soft keyboard's place (the emoji grid). Once the
 * keyboard has been seen, the panel is as tall as the keyboard was, so switching between the two
 * does not move the bar; until then it keeps the height its layout gives it.
 */
public class PanelLayout extends FrameLayout {

    /** Keyboards are taller than this; smaller changes of the visible frame are bars. */
    private static final int MIN_KEYBOARD_DP = 100;

    private int mKeyboardHeight;
    /** The least the window was ever covered at the bottom (a navigation bar): no keyboard. */
    private int mMinCovered = Integer.MAX_VALUE;
    private final Rect mVisibleFrame = new Rect();

    private final ViewTreeObserver.OnGlobalLayoutListener mKeyboardWatcher =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    View root = getRootView();
                    root.getWindowVisibleDisplayFrame(mVisibleFrame);
                    int covered = root.getHeight() - mVisibleFrame.bottom;
                    mMinCovered = Math.min(mMinCovered, covered);
                    int keyboard = covered - mMinCovered;
                    float density = getResources().getDisplayMetrics().density;
                    if (keyboard > MIN_KEYBOARD_DP * density && keyboard != mKeyboardHeight) {
                        mKeyboardHeight = keyboard;
                        if (getVisibility() != GONE) {
                            requestLayout();
                        }
                    }
                }
            };

    public PanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboardHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mKeyboardHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
