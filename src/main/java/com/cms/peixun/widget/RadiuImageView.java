package com.cms.peixun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image with rounded corners: the image is clipped to a rounded rectangle of the view's size.
 */
public class RadiuImageView extends ImageView {

    /**
     * Corner radius in dp.
     */
    private static final int RADIUS = 8;

    private final Path clipPath = new Path();

    private final RectF clipRect = new RectF();

    public RadiuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = RADIUS * getResources().getDisplayMetrics().density;
        clipPath.reset();
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
