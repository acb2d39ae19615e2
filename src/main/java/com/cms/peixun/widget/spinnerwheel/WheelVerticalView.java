package com.cms.peixun.widget.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Wheel turned up and down: its items are stacked in a column with the current one in the middle,
 * between two lines, and it is as tall as its visible items unless the layout says otherwise.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int LINE_COLOR = 0xFFCCCCCC;

    private final Paint mLinePaint = new Paint();

    private int mItemHeight = 0;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            mItemHeight = 0;
        }
        super.invalidateItemsLayout(clearCaches);
    }

    /**
     * The height of the current item's view as it would like to be.
     */
    @Override
    protected int getItemDimension() {
        if (mItemHeight == 0 && getItemsCount() > 0) {
            View view = mViewAdapter.getView(mCurrentItemIdx, null, null);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemHeight = view.getMeasuredHeight();
            }
        }
        return mItemHeight;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getMotionVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    /**
     * Items shown on each side of the current one, counting one partly shown.
     */
    private int getHalfSlots() {
        return mVisibleItems / 2 + 1;
    }

    /**
     * The view of the item i places from the current one, or null when there is none there.
     */
    private View getSlotView(int i, int half) {
        int index = getItemIndex(i);
        return index < 0 ? null : getItemView(i + half, index, 2 * half + 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int half = getHalfSlots();
        for (int i = -half; i <= half; i++) {
            View view = getSlotView(i, half);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        int height = getItemDimension() * mVisibleItems;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemDimension();
        if (itemHeight <= 0) {
            return;
        }
        int width = getWidth();
        float center = getHeight() / 2f;
        int half = getHalfSlots();
        for (int i = -half; i <= half; i++) {
            View view = getSlotView(i, half);
            if (view == null) {
                continue;
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, center - itemHeight / 2f + i * itemHeight + mScrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, center - itemHeight / 2f, width, center - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, center + itemHeight / 2f, width, center + itemHeight / 2f, mLinePaint);
    }
}
