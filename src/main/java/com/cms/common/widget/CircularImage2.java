package com.cms.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to a circle (user avatars). The circle is the largest one
 * that fits inside the padding, centred. Without a scaleType in the layout the picture is
 * centre-cropped, so it fills the circle.
 */
public class CircularImage2 extends ImageView {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Opaque inside the circle, transparent outside; made again when the size changes. */
    private Bitmap mMask;

    public CircularImage2(Context context) {
        this(context, null);
    }

    public CircularImage2(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mMask == null) {
            mMask = createMask(w, h);
        }
        // The picture is drawn into a layer, then everything outside the circle is cleared.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
        canvas.restoreToCount(layer);
    }

    private Bitmap createMask(int w, int h) {
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float innerW = w - left - getPaddingRight();
        float innerH = h - top - getPaddingBottom();
        float radius = Math.max(0, Math.min(innerW, innerH) / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        new Canvas(mask).drawCircle(left + innerW / 2f, top + innerH / 2f, radius, paint);
        return mask;
    }
}
