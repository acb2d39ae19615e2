package com.cms.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, for grids placed inside a ScrollView or a list row.
 * A tap on the empty part of the grid (between or after the cells) can be handed to an
 * {@link OnTouchBlankPositionListener}, so it reaches whatever the grid sits on.
 */
public class NoScrollGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        /**
         * @return true when the tap was handled
         */
        boolean onTouchBlankPosition();
    }

    private OnTouchBlankPositionListener mOnTouchBlankPositionListener;
    /** The current touch went down outside every cell. */
    private boolean mDownOnBlank;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        mOnTouchBlankPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a spec holds makes the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean blank = pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownOnBlank = blank;
        }
        if (mOnTouchBlankPositionListener != null && isEnabled()
                && ev.getActionMasked() == MotionEvent.ACTION_UP && mDownOnBlank && blank
                && mOnTouchBlankPositionListener.onTouchBlankPosition()) {
            // The grid's own gesture ends here without a click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
