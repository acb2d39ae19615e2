package com.cms.common.widget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.cms.peixun.R;

/**
 * Wraps a scrolling view (see the subclasses) between a header and a footer. At the top of the
 * content a pull down shows the header, at the bottom a pull up shows the footer; pulled further
 * than the strip's height and released, the view starts refreshing and tells its listener. The
 * strip stays in view until {@link #onRefreshComplete()}.
 * <p>
 * The header and footer sit outside the view's bounds (negative padding); pulling scrolls the
 * whole view by half the finger's distance.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh {

    /** The content follows the finger at this fraction. */
    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    /**
     * Called when a pull in either direction starts a refresh.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Tells a pull down (refresh) from a pull up (next page).
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Called when a scroll of a list ends with its last row in view.
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    /** The edge being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;

    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private ValueAnimator mScrollAnimator;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // app:ptrMode in the layout; without it the view pulls from the start.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        setMode(Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())]);
        a.recycle();

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        // The attributes of the layout tag also styled the inner view (divider, selector,
        // columns...). Its id and visibility belong to this view only: the same id twice would
        // mix up the saved states of the two.
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);

        // super.addView: children that come from a layout go into the refreshable view instead.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
        // The header and footer hang outside the bounds until pulled in. Padding set in the
        // layout applies to the refreshable view, which received the same attributes.
        setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
    }

    /**
     * Creates the wrapped view; called once, from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content shows its top, so a pull down may start.
     */
    protected boolean isReadyForPullStart() {
        return !mRefreshableView.canScrollVertically(-1);
    }

    /**
     * True when the content shows its bottom, so a pull up may start.
     */
    protected boolean isReadyForPullEnd() {
        return !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children written inside the tag in a layout are the content of the refreshable view.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view takes no children");
        }
    }

    /**
     * The view being wrapped (a ListView, GridView or ScrollView).
     */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        if (mode == null || mode == mMode) {
            return;
        }
        mMode = mode;
        if (!isRefreshing()) {
            mCurrentMode = mode.permitsPullFromEnd() && !mode.permitsPullFromStart()
                    ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
        }
    }

    /**
     * One listener for both directions; replaces an OnRefreshListener2.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    /**
     * Separate calls for pull down and pull up; replaces an OnRefreshListener.
     */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /**
     * Marks the view as refreshing and shows the header (or footer) that says so. The refresh
     * listener is not called: the caller starts the load itself.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * As {@link #setRefreshing()}; with doScroll false the refreshing state is set without
     * showing the header.
     */
    public final void setRefreshing(boolean doScroll) {
        if (isRefreshing()) {
            return;
        }
        if (!mMode.permitsPullFromStart() && mMode.permitsPullFromEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            mCurrentMode = Mode.PULL_FROM_START;
        }
        setState(State.MANUAL_REFRESHING, doScroll);
    }

    /**
     * Ends a refresh: the header or footer slides away and the next pull can start another one.
     * Does nothing when no refresh is running.
     */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    /**
     * Slides the view (header or footer) to the given scroll offset: negative values show the
     * header, positive ones the footer, 0 neither.
     */
    public final void smoothScrollTo(int scrollValue, long duration) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
        int from = getScrollY();
        if (from == scrollValue) {
            return;
        }
        if (duration <= 0) {
            setHeaderScroll(scrollValue);
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, scrollValue);
        mScrollAnimator.setDuration(duration);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }

    /**
     * The edge being pulled or refreshed.
     */
    protected final Mode getCurrentMode() {
        return mCurrentMode;
    }

    private LoadingLayout getCurrentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void setHeaderScroll(int value) {
        int max = Math.round(Math.max(getHeight(), getCurrentLayout().getContentSize() * 2) / FRICTION);
        scrollTo(0, Math.max(-max, Math.min(max, value)));
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = event.getX();
            mLastMotionY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            startDragIfPulled(event);
        }
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (an empty list, say).
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                if (mState == State.RELEASE_TO_REFRESH
                        && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                    setState(State.REFRESHING, true);
                } else if (isRefreshing()) {
                    smoothScrollTo(0, SMOOTH_SCROLL_DURATION_MS);
                } else {
                    setState(State.RESET, false);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Starts a pull when the finger has moved mostly vertically past the touch slop, towards an
     * edge the mode permits and the content has reached. A running refresh is not interrupted.
     */
    private void startDragIfPulled(MotionEvent event) {
        if (isRefreshing()) {
            return;
        }
        final float y = event.getY();
        final float dy = y - mLastMotionY;
        final float dx = event.getX() - mLastMotionX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mInitialMotionY = y;
        mLastMotionY = y;
        mIsBeingDragged = true;
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    private void pullEvent() {
        final float distance = mInitialMotionY - mLastMotionY;
        final int scroll;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            scroll = Math.round(Math.max(distance, 0) / FRICTION);
        } else {
            scroll = Math.round(Math.min(distance, 0) / FRICTION);
        }
        setHeaderScroll(scroll);
        if (scroll == 0) {
            return;
        }
        boolean past = Math.abs(scroll) > getCurrentLayout().getContentSize();
        if (past && mState != State.RELEASE_TO_REFRESH) {
            setState(State.RELEASE_TO_REFRESH, false);
        } else if (!past && mState != State.PULL_TO_REFRESH) {
            setState(State.PULL_TO_REFRESH, false);
        }
    }

    private void setState(State state, boolean doScroll) {
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                getCurrentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                getCurrentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(doScroll);
                if (state == State.REFRESHING) {
                    callRefreshListener();
                }
                break;
        }
    }

    /**
     * Shows the strip of the current edge as refreshing; with doScroll it slides fully into
     * view.
     */
    protected void onRefreshing(boolean doScroll) {
        getCurrentLayout().refreshing();
        if (doScroll) {
            int size = getCurrentLayout().getContentSize();
            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? size : -size, SMOOTH_SCROLL_DURATION_MS);
        }
    }

    /**
     * Back to rest: labels reset and the strip slides away.
     */
    protected void onReset() {
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        smoothScrollTo(0, SMOOTH_SCROLL_DURATION_MS);
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }
}
