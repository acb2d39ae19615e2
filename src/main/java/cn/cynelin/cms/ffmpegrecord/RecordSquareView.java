/*
 * Shows a translucent white mask with a clear rectangle in the middle, sized to given proportions.
 * onMeasure shrinks the view to the cropped-size weights, layout re-centers it to the preview's
 * proportions, and draw paints the mask outside a centered rectangle with the square size's aspect
 * ratio. Each setter stores its pair and calls requestLayout, so the next measure, layout and draw
 * use the new values.
 */
package cn.cynelin.cms.ffmpegrecord;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

class RecordSquareView extends View {

    private static final String TAG = "RecordSquareView";

    /**
     * Only the ratio of these two matters; each constructor sets 800x600, and drawSquare draws
     * nothing while either is zero.
     */
    private int mSquareWidth;
    private int mSquareHeight;

    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * While either weight is zero, onMeasure keeps the size measured by View.
     */
    private int mCroppedWidthWeight;
    private int mCroppedHeightWeight;

    public RecordSquareView(Context context) {
        super(context);
        mSquareWidth = 800;
        mSquareHeight = 600;
        init();
    }

    public RecordSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSquareWidth = 800;
        mSquareHeight = 600;
        init();
    }

    public RecordSquareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSquareWidth = 800;
        mSquareHeight = 600;
        init();
    }

    public RecordSquareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSquareWidth = 800;
        mSquareHeight = 600;
        init();
    }

    private void init() {
        setFocusable(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Landscape keeps the height and derives the width, falling back to the width if the
        // result is too wide. Portrait does the reverse. Example: weights 4:3 and a 1000x600
        // landscape measure give a derived width of 800, which fits, so the view becomes 800x600.
        if (width != 0 && height != 0) {
            if (mCroppedHeightWeight != 0 && mCroppedWidthWeight != 0) {
                if (MiscUtils.isOrientationLandscape(getContext())) {
                    int derivedWidth = heightToWidth(height);
                    if (derivedWidth > width) {
                        height = widthToHeight(width);
                    } else {
                        width = derivedWidth;
                    }
                } else {
                    int derivedHeight = widthToHeight(width);
                    if (derivedHeight > height) {
                        width = heightToWidth(height);
                    } else {
                        height = derivedHeight;
                    }
                }
            }

            setMeasuredDimension(width, height);
        }
    }

    /**
     * Integer division truncates, so the result can be up to one pixel short.
     */
    private int widthToHeight(int width) {
        return width * mCroppedHeightWeight / mCroppedWidthWeight;
    }

    private int heightToWidth(int height) {
        return height * mCroppedWidthWeight / mCroppedHeightWeight;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        int nLeft = l;
        int nTop = t;
        int nWidth = r - l;
        int nHeight = b - t;

        // The side given by the parent is kept and the other side follows the preview ratio,
        // centered in the slot. Example: portrait, preview 1280x720, slot 720x1280: nHeight =
        // 720*720/1280 = 405 and nTop moves down by (1280-405)/2 = 437.
        if (mPreviewHeight != 0 && mPreviewWidth != 0) {
            if (MiscUtils.isOrientationLandscape(getContext())) {
                nHeight = b - t;
                nWidth = mPreviewWidth * nHeight / mPreviewHeight;
                nLeft += (r - l - nWidth) / 2;
            } else {
                nWidth = r - l;
                nHeight = mPreviewHeight * nWidth / mPreviewWidth;
                nTop += (b - t - nHeight) / 2;
            }
        }

        Log.d(TAG, String.format("left: %d, top: %d, width: %d, height: %d", nLeft, nTop, nWidth, nHeight));
        super.layout(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
    }

    /**
     * Changes only the proportions used by layout, not the measured size.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;

        requestLayout();
    }

    public void setCroppedSizeWeight(int width, int height) {
        mCroppedWidthWeight = width;
        mCroppedHeightWeight = height;

        requestLayout();
    }

    /**
     * Changes only the aspect ratio of the clear area drawn by drawSquare.
     */
    public void setSquareSize(int width, int height) {
        mSquareWidth = width;
        mSquareHeight = height;

        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        drawSquare(canvas);
    }

    private void drawSquare(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        if (0 == mSquareWidth || 0 == mSquareHeight) {
            return;
        }

        int nViewWidth = getWidth();
        int nViewHeight = getHeight();

        int nSquareWidth = 0;
        int nSquareHeight = 0;
        int nSquareX0 = 0;
        int nSquareY0 = 0;

        // The side with the larger ratio fills the view and the other side is scaled to keep the
        // aspect. Example: view 1000x1000 with square 800x600 gives 0.6 against 0.8, so the width
        // fills: height = 600/(800/1000) = 750 and nSquareY0 = 125.
        if (mSquareHeight / (float)nViewHeight > mSquareWidth / (float)nViewWidth) {
            nSquareHeight = nViewHeight;
            nSquareWidth = (int)(mSquareWidth / (mSquareHeight / (float)nSquareHeight));

            nSquareX0 = (nViewWidth - nSquareWidth) / 2;
        } else {
            nSquareWidth = nViewWidth;
            nSquareHeight = (int)(mSquareHeight / (mSquareWidth / (float)nSquareWidth));

            nSquareY0 = (nViewHeight - nSquareHeight) / 2;
        }

        // Four bands with alpha 200 go above, left of, right of and below the rectangle, leaving
        // the rectangle itself unpainted.
        Paint paint = new Paint();
        paint.setColor(Color.argb(200, 255, 255, 255));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, nViewWidth, nSquareY0, paint);
        canvas.drawRect(0, nSquareY0, nSquareX0, nSquareY0 + nSquareHeight, paint);
        canvas.drawRect(nSquareX0 + nSquareWidth, nSquareY0,
                nViewWidth, nSquareY0 + nSquareHeight, paint);
        canvas.drawRect(0, nSquareY0 + nSquareHeight, nViewWidth, nViewHeight, paint);
    }

}
