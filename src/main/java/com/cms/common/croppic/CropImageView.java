/*
 * Fits a bitmap into the view and keeps a crop frame, in view coordinates, over it.
 * setImageBitmap, rotateImage and onSizeChanged all go through layoutImage, which sets mScale,
 * mMatrix and mImageRect and then has resetCropRect centre a new frame. On ACTION_DOWN a touch
 * picks a Handle, and each move then runs moveFrame or resizeFrame, both of which keep mCropRect
 * inside mImageRect. getCroppedImage maps the frame back to bitmap pixels through mImageRect's
 * offset and mScale. Until there is both a picture and a non-zero size the frame is empty, touches
 * are not taken and getCroppedImage returns null.
 */
package com.cms.common.croppic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging its corners or edges; with a fixed aspect ratio it keeps that
 * ratio. {@link #getCroppedImage()} returns the part of the (rotated) picture inside the frame at
 * the picture's own resolution.
 * <p>
 * Guidelines (lines at the thirds of the frame): 0 never, 1 while the frame is being dragged, 2
 * always.
 */
public class CropImageView extends View {

    /**
     * This is also the default, and onDraw shows these guidelines only while mHandle is not NONE,
     * which runs from a grabbing ACTION_DOWN to ACTION_UP or ACTION_CANCEL.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;

    /** The frame starts at this share of the picture. */
    private static final float INITIAL_FRAME_SHARE = 0.8f;

    /**
     * The part of the frame that the current gesture grabbed; NONE when no drag is running.
     */
    private enum Handle { NONE, MOVE, LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close a touch must be to an edge, in px, to grab it: 24dp, so 48px at density 2.
     */
    private final float mTouchRadius;
    /**
     * The smallest side length a resize allows, unless the room to the picture's edge is smaller,
     * in which case the room is used instead.
     */
    private final float mMinFrameSize;
    private final float mCornerLength;

    /** The picture as set, turned by all rotateImage calls so far. */
    private Bitmap mBitmap;
    /**
     * Maps bitmap pixels to view pixels by scaling by mScale and then shifting to mImageRect's
     * top-left corner; it is the identity while there is no layout.
     */
    private final Matrix mMatrix = new Matrix();
    /** Where the picture is drawn, in view coordinates. */
    private final RectF mImageRect = new RectF();
    /**
     * View pixels per bitmap pixel; getCroppedImage divides by it to go back to the bitmap.
     */
    private float mScale = 1f;
    /** The crop frame, in view coordinates, always inside mImageRect. */
    private final RectF mCropRect = new RectF();

    /**
     * Off by default; if it is turned on without setAspectRatio, the ratio is 1:1.
     */
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    /**
     * Any value other than 1 or 2 hides the guidelines, the same as 0.
     */
    private int mGuidelines = GUIDELINES_ON_TOUCH;

    private Handle mHandle = Handle.NONE;
    /**
     * The previous touch position, so that a MOVE drag shifts the frame by the change between two
     * events.
     */
    private float mLastX;
    private float mLastY;

    /**
     * The sizes are given in dp and become px through the screen density.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinFrameSize = 40 * density;
        mCornerLength = 16 * density;
        mDimPaint.setColor(Color.parseColor("#AA000000"));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mGuidelinePaint.setColor(Color.parseColor("#AAFFFFFF"));
        mGuidelinePaint.setStrokeWidth(1 * density);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(4 * density);
    }

    /**
     * Before the view has a size, layoutImage leaves everything empty, and onSizeChanged lays the
     * picture out later; null clears the picture and the frame.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
    }

    /**
     * Turns the picture clockwise by degrees (a multiple of 90) and starts a new frame.
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(degrees);
        // The new bitmap replaces the old one, with width and height swapped after 90 or 270
        // degrees, so repeated calls add up.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), rotate, true);
        // The picture's size may have changed, so the fit and the frame are worked out again.
        layoutImage();
    }

    /**
     * The width:height ratio the frame keeps while the fixed ratio is on.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("aspect ratio values must be greater than 0");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        // While the ratio is not fixed, the new values only take effect once it is turned on, and
        // the current frame stays.
        if (mFixedAspectRatio) {
            resetCropRect();
        }
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
        // The frame is reset whether the ratio is being turned on or off, so a frame the user has
        // set is lost.
        resetCropRect();
    }

    /**
     * @param guidelines 0 off, 1 while touched, 2 always
     */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    /**
     * The part of the picture inside the frame, or null when no picture is set.
     */
    public Bitmap getCroppedImage() {
        // An empty frame means there is no picture or no layout yet.
        if (mBitmap == null || mCropRect.isEmpty()) {
            return null;
        }
        // The frame's distance from the picture's left edge, divided by the scale, gives the
        // bitmap column; with left 100, frame left 300 and scale 0.5 that is 400. Clamping it to
        // width - 1 leaves at least one column.
        int x = clamp(Math.round((mCropRect.left - mImageRect.left) / mScale), 0, mBitmap.getWidth() - 1);
        int y = clamp(Math.round((mCropRect.top - mImageRect.top) / mScale), 0, mBitmap.getHeight() - 1);
        // The width is clamped to what is left after x, so rounding never runs past the bitmap;
        // for a 2000px wide bitmap, x 400 and a frame 800 view px wide at 0.5 this gives 1600, and
        // 400 + 1600 = 2000.
        int w = clamp(Math.round(mCropRect.width() / mScale), 1, mBitmap.getWidth() - x);
        int h = clamp(Math.round(mCropRect.height() / mScale), 1, mBitmap.getHeight() - y);
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change lays the picture out again and so replaces the frame.
        layoutImage();
    }

    /**
     * Fits the picture into the view (centred, whole picture visible) and starts a new frame.
     */
    private void layoutImage() {
        // These are reset first, so that with no picture or no size the matrix is the identity and
        // the rect is empty, and resetCropRect then clears the frame.
        mMatrix.reset();
        mImageRect.setEmpty();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmap != null && viewW > 0 && viewH > 0) {
            // The smaller of the two ratios lets the whole picture fit; 2000x1000 in 1000x800
            // gives min(0.5, 0.8) = 0.5, so it is drawn at 1000x500 with 150px left above and
            // below.
            mScale = Math.min((float) viewW / mBitmap.getWidth(), (float) viewH / mBitmap.getHeight());
            float drawnW = mBitmap.getWidth() * mScale;
            float drawnH = mBitmap.getHeight() * mScale;
            float left = getPaddingLeft() + (viewW - drawnW) / 2f;
            float top = getPaddingTop() + (viewH - drawnH) / 2f;
            // The scale comes before the shift, so the shift is in view pixels.
            mMatrix.postScale(mScale, mScale);
            mMatrix.postTranslate(left, top);
            mImageRect.set(left, top, left + drawnW, top + drawnH);
        }
        resetCropRect();
    }

    private void resetCropRect() {
        if (mImageRect.isEmpty()) {
            mCropRect.setEmpty();
            invalidate();
            return;
        }
        float w = mImageRect.width() * INITIAL_FRAME_SHARE;
        float h = mImageRect.height() * INITIAL_FRAME_SHARE;
        if (mFixedAspectRatio) {
            float ratio = (float) mAspectRatioX / mAspectRatioY;
            // The side that is too long for the ratio is shortened, so the frame only shrinks and
            // stays inside the picture; a 1000x500 rect gives 800x400, and with 1:1, 800/400 = 2 >
            // 1, so the frame is 400x400.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float cx = mImageRect.centerX();
        float cy = mImageRect.centerY();
        mCropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the picture is laid out.
        if (mBitmap == null || mImageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        RectF c = mCropRect;
        RectF img = mImageRect;
        // The picture outside the frame is dimmed.
        canvas.drawRect(img.left, img.top, img.right, c.top, mDimPaint);
        canvas.drawRect(img.left, c.bottom, img.right, img.bottom, mDimPaint);
        // The top and bottom strips span the picture's full width, and the side strips only the
        // frame's height, so no area is dimmed twice.
        canvas.drawRect(img.left, c.top, c.left, c.bottom, mDimPaint);
        canvas.drawRect(c.right, c.top, img.right, c.bottom, mDimPaint);
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mHandle != Handle.NONE)) {
            float thirdW = c.width() / 3f;
            float thirdH = c.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(c.left + thirdW * i, c.top, c.left + thirdW * i, c.bottom, mGuidelinePaint);
                canvas.drawLine(c.left, c.top + thirdH * i, c.right, c.top + thirdH * i, mGuidelinePaint);
            }
        }
        canvas.drawRect(c, mBorderPaint);
        // Each corner gets two short strokes that run from the corner inwards along its two edges.
        float l = mCornerLength;
        canvas.drawLine(c.left, c.top, c.left + l, c.top, mCornerPaint);
        canvas.drawLine(c.left, c.top, c.left, c.top + l, mCornerPaint);
        canvas.drawLine(c.right, c.top, c.right - l, c.top, mCornerPaint);
        canvas.drawLine(c.right, c.top, c.right, c.top + l, mCornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left + l, c.bottom, mCornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left, c.bottom - l, mCornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right - l, c.bottom, mCornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right, c.bottom - l, mCornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle the touches when the view is disabled or has no
        // frame.
        if (!isEnabled() || mCropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle is chosen once, on DOWN, and kept for the whole gesture.
                mHandle = findHandle(x, y);
                mLastX = x;
                mLastY = y;
                if (mHandle == Handle.NONE) {
                    // Because DOWN is not taken, the rest of a gesture that starts away from the
                    // frame goes to other views.
                    return false;
                }
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mHandle == Handle.NONE) {
                    return false;
                }
                if (mHandle == Handle.MOVE) {
                    // A move uses the change since the last event, and a resize uses the finger's
                    // absolute position.
                    moveFrame(x - mLastX, y - mLastY);
                } else {
                    resizeFrame(x, y);
                }
                // This is updated even when moveFrame clamped the move, so motion blocked at the
                // picture's edge is dropped rather than stored.
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandle == Handle.NONE) {
                    return false;
                }
                // Clearing the handle hides the touch-only guidelines on the next draw.
                mHandle = Handle.NONE;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    /**
     * Corners are checked first, then edges, each within the frame's span plus the radius, then
     * the inside. On a frame narrower than two radii, a touch near the top can be near both the
     * left and the right side, and it gets LEFT_TOP because that is checked first.
     */
    private Handle findHandle(float x, float y) {
        RectF c = mCropRect;
        boolean nearLeft = Math.abs(x - c.left) <= mTouchRadius;
        boolean nearRight = Math.abs(x - c.right) <= mTouchRadius;
        boolean nearTop = Math.abs(y - c.top) <= mTouchRadius;
        boolean nearBottom = Math.abs(y - c.bottom) <= mTouchRadius;
        boolean withinX = x >= c.left - mTouchRadius && x <= c.right + mTouchRadius;
        boolean withinY = y >= c.top - mTouchRadius && y <= c.bottom + mTouchRadius;
        if (nearLeft && nearTop) return Handle.LEFT_TOP;
        if (nearRight && nearTop) return Handle.RIGHT_TOP;
        if (nearLeft && nearBottom) return Handle.LEFT_BOTTOM;
        if (nearRight && nearBottom) return Handle.RIGHT_BOTTOM;
        if (nearLeft && withinY) return Handle.LEFT;
        if (nearRight && withinY) return Handle.RIGHT;
        if (nearTop && withinX) return Handle.TOP;
        if (nearBottom && withinX) return Handle.BOTTOM;
        if (c.contains(x, y)) return Handle.MOVE;
        return Handle.NONE;
    }

    /**
     * The shift is clamped so the frame stays inside the picture and keeps its size; with the
     * frame's left at 110, the picture's left at 100 and dx -30, dx becomes -10.
     */
    private void moveFrame(float dx, float dy) {
        RectF c = mCropRect;
        dx = Math.max(mImageRect.left - c.left, Math.min(mImageRect.right - c.right, dx));
        dy = Math.max(mImageRect.top - c.top, Math.min(mImageRect.bottom - c.bottom, dy));
        c.offset(dx, dy);
    }

    /**
     * Moves the dragged corner or edge to (x, y); the opposite side stays put. With a fixed ratio
     * the other dimension follows, centred for an edge.
     */
    private void resizeFrame(float x, float y) {
        RectF c = mCropRect;
        RectF img = mImageRect;
        // A corner handle sets one horizontal flag and one vertical flag, and an edge handle sets
        // only one.
        boolean left = mHandle == Handle.LEFT || mHandle == Handle.LEFT_TOP || mHandle == Handle.LEFT_BOTTOM;
        boolean right = mHandle == Handle.RIGHT || mHandle == Handle.RIGHT_TOP || mHandle == Handle.RIGHT_BOTTOM;
        boolean top = mHandle == Handle.TOP || mHandle == Handle.LEFT_TOP || mHandle == Handle.RIGHT_TOP;
        boolean bottom = mHandle == Handle.BOTTOM || mHandle == Handle.LEFT_BOTTOM || mHandle == Handle.RIGHT_BOTTOM;

        // Room from the fixed sides to the picture's edges.
        float anchorX = left ? c.right : c.left;
        // The anchor is the side opposite the dragged one, which stays put. For TOP or BOTTOM,
        // anchorX and roomX are only used without a fixed ratio, and there the width does not
        // change.
        float anchorY = top ? c.bottom : c.top;
        float roomX = left ? anchorX - img.left : img.right - anchorX;
        float roomY = top ? anchorY - img.top : img.bottom - anchorY;
        // If the finger crosses the anchor, w goes negative and the clamp below raises it to the
        // minimum, so the frame never flips over.
        float w = (left || right) ? (left ? anchorX - x : x - anchorX) : c.width();
        float h = (top || bottom) ? (top ? anchorY - y : y - anchorY) : c.height();

        if (!mFixedAspectRatio) {
            // Taking the lower bound as min(mMinFrameSize, room) keeps it no larger than the upper
            // bound; with 30px of room and an 80px minimum, the width is 30.
            w = clamp(w, Math.min(mMinFrameSize, roomX), roomX);
            h = clamp(h, Math.min(mMinFrameSize, roomY), roomY);
            // Only the dragged sides move.
            if (left) c.left = c.right - w;
            if (right) c.right = c.left + w;
            if (top) c.top = c.bottom - h;
            if (bottom) c.bottom = c.top + h;
            return;
        }

        float ratio = (float) mAspectRatioX / mAspectRatioY;
        boolean corner = (left || right) && (top || bottom);
        float cx = c.centerX();
        float cy = c.centerY();
        if (!(left || right)) {
            // Top or bottom edge: the width follows, centred; it must fit left and right of cx.
            roomX = 2 * Math.min(cx - img.left, img.right - cx);
            w = h * ratio;
        } else if (!(top || bottom)) {
            // For a left or right edge, the height follows, centred on cy, and it must fit above
            // and below it.
            roomY = 2 * Math.min(cy - img.top, img.bottom - cy);
            h = w / ratio;
        } else if (corner) {
            // The finger's corner projected onto the frame's diagonal.
            w = (w * ratio + h) / (ratio * ratio + 1) * ratio;
        }
        // The width is limited both by the horizontal room and by the vertical room turned into a
        // width; roomX 500, roomY 200 and a ratio of 2 give 400. For a corner with a ratio of 1, a
        // finger at w 100 and h 60 projects to (100 + 60) / 2 = 80, so the frame becomes 80x80.
        float maxW = Math.min(roomX, roomY * ratio);
        w = clamp(w, Math.min(mMinFrameSize, maxW), maxW);
        // The height is taken from the clamped width, so the ratio holds exactly.
        h = w / ratio;
        if (left || right) {
            if (left) c.left = c.right - w; else c.right = c.left + w;
        } else {
            // For a top or bottom edge, the new width is centred on the old centre.
            c.left = cx - w / 2f;
            c.right = cx + w / 2f;
        }
        if (top || bottom) {
            if (top) c.top = c.bottom - h; else c.bottom = c.top + h;
        } else {
            c.top = cy - h / 2f;
            c.bottom = cy + h / 2f;
        }
    }

    /**
     * If min is above max, min wins.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * In getCroppedImage, x ≤ width - 1 keeps max at 1 or more, so the 1 lower bound is always
     * valid.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
