package com.cms.base.widget.slidement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A menu on the left behind the content. Opening slides the content to the right until only the
 * behind offset of it is left showing; the menu fills the rest. The content can be dragged open
 * and shut (see {@link #setTouchModeAbove}), and a tap on its visible strip closes the menu.
 * While the menu is (partly) covered it is darkened by the fade degree, and the content throws a
 * shadow on it.
 */
public class SlidingMenu extends ViewGroup {

    /** Dragging opens the menu only from the left edge of the content. */
    private static final int TOUCHMODE_MARGIN = 0;
    /** Dragging opens the menu from anywhere on the content. */
    private static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int ANIMATION_DURATION_MS = 250;
    private static final int MARGIN_DP = 48;

    public interface OnOpenedListener {
        /** The menu has finished opening. */
        void onOpened();
    }

    public interface OnCloseListener {
        /** The menu starts closing. */
        void onClose();
    }

    private View mMenu;
    private View mContent;
    private int mBehindOffset;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private float mFadeDegree;
    private final Paint mFadePaint = new Paint();
    private final int mTouchSlop;
    private final int mMarginWidth;

    /** How far the content is moved right: 0 closed, getMenuWidth() open. */
    private int mOpenOffset;
    private boolean mOpen;
    private ValueAnimator mAnimator;

    private boolean mIsDragging;
    private float mDownX;
    private float mDownY;
    private int mDragStartOffset;

    private OnOpenedListener mOnOpenedListener;
    private OnCloseListener mOnCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        mFadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        addView(menu, 0);
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content);
        content.setTranslationX(mOpenOffset);
    }

    /**
     * How much of the content stays visible while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /**
     * @param mode 0: from the content's left edge; 1: from anywhere on it; other values: from code only
     */
    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /**
     * How dark the menu is while covered: 0 not at all, 1 black.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void showMenu(boolean animate) {
        settle(true, animate);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
        }
        if (mContent != null) {
            mContent.layout(0, 0, r - l, b - t);
        }
        // A new width moves the open position with it.
        setOpenOffset(mOpen ? getMenuWidth() : 0);
    }

    private void setOpenOffset(int offset) {
        mOpenOffset = Math.max(0, Math.min(getMenuWidth(), offset));
        if (mContent != null) {
            mContent.setTranslationX(mOpenOffset);
        }
        invalidate();
    }

    private void settle(final boolean open, boolean animate) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        boolean wasOpen = mOpen;
        mOpen = open;
        if (!open && wasOpen && mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
        int target = open ? getMenuWidth() : 0;
        if (!animate || getWidth() == 0 || target == mOpenOffset) {
            setOpenOffset(target);
            if (open && !wasOpen && mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
            return;
        }
        final boolean notifyOpened = open && !wasOpen;
        mAnimator = ValueAnimator.ofInt(mOpenOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION_MS);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && notifyOpened && mOnOpenedListener != null) {
                    mOnOpenedListener.onOpened();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsDragging = false;
                // While open, the visible strip of content only closes the menu.
                return mOpen && mDownX >= mOpenOffset;
            case MotionEvent.ACTION_MOVE:
                return startDragIfSwiped(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mOpen ? mDownX >= mOpenOffset
                        : mTouchModeAbove == TOUCHMODE_FULLSCREEN
                        || (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginWidth);
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging || startDragIfSwiped(ev)) {
                    setOpenOffset(mDragStartOffset + Math.round(ev.getX() - mDownX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    mIsDragging = false;
                    settle(mOpenOffset > getMenuWidth() / 2, true);
                } else if (mOpen) {
                    settle(false, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    mIsDragging = false;
                    settle(mOpen, true);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * A mostly horizontal move past the touch slop starts a drag: to the left when open, to the
     * right when closed and the touch mode allows it.
     */
    private boolean startDragIfSwiped(MotionEvent ev) {
        if (mIsDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean allowed;
        if (mOpen) {
            allowed = dx < 0 && mDownX >= mOpenOffset;
        } else {
            allowed = dx > 0 && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
                    || (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginWidth));
        }
        if (!allowed) {
            return false;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mIsDragging = true;
        mDragStartOffset = mOpenOffset;
        mDownX = ev.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        int menuWidth = getMenuWidth();
        if (child == mMenu && menuWidth > 0 && mFadeDegree > 0) {
            // Darkest when closed, clear when fully open.
            float covered = 1f - (float) mOpenOffset / menuWidth;
            mFadePaint.setAlpha((int) (255 * mFadeDegree * covered));
            canvas.drawRect(0, 0, mOpenOffset, getHeight(), mFadePaint);
        }
        if (child == mContent && mShadowDrawable != null && mShadowWidth > 0 && mOpenOffset > 0) {
            mShadowDrawable.setBounds(mOpenOffset - mShadowWidth, 0, mOpenOffset, getHeight());
            mShadowDrawable.draw(canvas);
        }
        return more;
    }
}
