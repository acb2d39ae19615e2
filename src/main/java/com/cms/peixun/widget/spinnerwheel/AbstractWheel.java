package com.cms.peixun.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.cms.peixun.widget.spinnerwheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel of the items of a WheelViewAdapter, one of which is current. Dragging along the wheel's
 * axis turns it, a fling keeps it turning for a while, and on release it settles on the nearest
 * item. Each change of the current item is told to the changing listeners. Unless cyclic, the
 * wheel stops at its first and last items. Subclasses give the axis and draw the items.
 */
public abstract class AbstractWheel extends View {

    private static final int SETTLE_DURATION = 200;

    private static final int FRAME_DELAY = 16;

    protected WheelViewAdapter mViewAdapter;

    protected int mCurrentItemIdx = 0;

    protected boolean mIsCyclic = false;

    protected int mVisibleItems = 5;

    /**
     * How far, in pixels along the axis, the items stand from where they sit with the current
     * item centred; positive moves them towards the axis' end, bringing earlier items in.
     */
    protected int mScrollingOffset = 0;

    /**
     * The views last shown for each visible slot, given back to the adapter to reuse.
     */
    protected View[] mItemViews = new View[0];

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItemsLayout(false);
        }

        @Override
        public void onInvalidated() {
            invalidateItemsLayout(true);
        }
    };

    private final Scroller mScroller;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private VelocityTracker mVelocityTracker;

    private float mLastTouch;

    private int mLastScrollerPos;

    /**
     * True while the scroller runs the final settling onto an item rather than a fling.
     */
    private boolean mSettling;

    private final int mMinFlingVelocity;

    private final int mMaxFlingVelocity;

    private final Runnable mAnimationStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int pos = mScroller.getCurrY();
                int delta = pos - mLastScrollerPos;
                mLastScrollerPos = pos;
                int before = mCurrentItemIdx;
                scrollBy(delta);
                // A fling against a stop of a non-cyclic wheel ends there.
                if (!mSettling && delta != 0 && mScrollingOffset == 0 && before == mCurrentItemIdx
                        && isAtStop(delta)) {
                    mScroller.forceFinished(true);
                }
            }
            if (!mScroller.isFinished()) {
                mHandler.postDelayed(this, FRAME_DELAY);
            } else if (!mSettling) {
                settle();
            } else {
                mSettling = false;
                mScrollingOffset = 0;
                invalidate();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The extent of one item along the axis, in pixels; 0 while there is nothing to show.
     */
    protected abstract int getItemDimension();

    /**
     * Where the event lies along the axis.
     */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /**
     * The velocity along the axis that the tracker has computed.
     */
    protected abstract float getMotionVelocity(VelocityTracker tracker);

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    /**
     * Shows the adapter's items. The current item stays where it was if the new adapter has it,
     * else the first item becomes current; listeners are not told.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        stopScrolling();
        if (mCurrentItemIdx >= getItemsCount()) {
            mCurrentItemIdx = 0;
        }
        invalidateItemsLayout(true);
    }

    /**
     * The adapter's item at index, or null without an adapter.
     */
    public Object getItem(int index) {
        return mViewAdapter == null ? null : mViewAdapter.getItem(index);
    }

    public int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    /**
     * Makes the item at index current, at once, and tells the changing listeners if it changed.
     * A cyclic wheel takes any index modulo the count; otherwise an index outside the items is
     * ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mIsCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        stopScrolling();
        changeCurrentItem(index);
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        invalidateItemsLayout(true);
    }

    public void addOnWheelChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Call after the adapter's items have changed (their count, say). With clearCaches the item
     * views are made again; a current item past the new end becomes the last one.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            mItemViews = new View[0];
        }
        int count = getItemsCount();
        if (count > 0 && mCurrentItemIdx >= count) {
            mCurrentItemIdx = count - 1;
        }
        requestLayout();
        invalidate();
    }

    private void changeCurrentItem(int index) {
        if (index != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            notifyChangingListeners(old, index);
        }
    }

    /**
     * The position of the item shown relative places after the current one, or -1 when a
     * non-cyclic wheel has none there.
     */
    protected int getItemIndex(int relative) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = mCurrentItemIdx + relative;
        if (mIsCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /**
     * The view of the item at index for the visible slot given, reusing that slot's last view.
     */
    protected View getItemView(int slot, int index, int slots) {
        if (mItemViews.length != slots) {
            mItemViews = new View[slots];
        }
        View view = mViewAdapter.getView(index, mItemViews[slot], null);
        mItemViews[slot] = view;
        return view;
    }

    /**
     * Moves the items by delta pixels along the axis; each whole item passed changes the current
     * item by one.
     */
    protected void scrollBy(int delta) {
        int itemSize = getItemDimension();
        int count = getItemsCount();
        if (itemSize <= 0 || count == 0) {
            return;
        }
        mScrollingOffset += delta;
        int steps = mScrollingOffset / itemSize;
        int pos = mCurrentItemIdx - steps;
        if (mIsCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = mCurrentItemIdx;
            pos = 0;
        } else if (pos >= count) {
            steps = mCurrentItemIdx - count + 1;
            pos = count - 1;
        }
        mScrollingOffset -= steps * itemSize;
        if (!mIsCyclic && ((pos == 0 && mScrollingOffset > 0) || (pos == count - 1 && mScrollingOffset < 0))) {
            mScrollingOffset = 0;
        }
        changeCurrentItem(pos);
        invalidate();
    }

    private boolean isAtStop(int delta) {
        if (mIsCyclic) {
            return false;
        }
        return (delta > 0 && mCurrentItemIdx == 0) || (delta < 0 && mCurrentItemIdx == getItemsCount() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float pos = getMotionEventPosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopScrolling();
                mLastTouch = pos;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (pos - mLastTouch);
                if (delta != 0) {
                    mLastTouch += delta;
                    scrollBy(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = getMotionVelocity(mVelocityTracker);
                recycleVelocityTracker();
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    fling((int) velocity);
                } else {
                    settle();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                settle();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void fling(int velocity) {
        mHandler.removeCallbacks(mAnimationStep);
        mSettling = false;
        mLastScrollerPos = 0;
        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        mHandler.post(mAnimationStep);
    }

    /**
     * Turns the wheel the rest of the way onto the nearest item.
     */
    private void settle() {
        mHandler.removeCallbacks(mAnimationStep);
        int itemSize = getItemDimension();
        int target = 0;
        if (mScrollingOffset > itemSize / 2) {
            target = itemSize;
        } else if (mScrollingOffset < -itemSize / 2) {
            target = -itemSize;
        }
        int distance = target - mScrollingOffset;
        if (distance == 0) {
            mSettling = false;
            return;
        }
        mSettling = true;
        mLastScrollerPos = 0;
        mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        mHandler.post(mAnimationStep);
    }

    private void stopScrolling() {
        mHandler.removeCallbacks(mAnimationStep);
        mScroller.forceFinished(true);
        mSettling = false;
        mScrollingOffset = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }
}
