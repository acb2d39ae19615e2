/*
 * Draws a rounded stroke just inside the view's edges after the text on every draw, coloured by
 * the colour given to setBorderColor or, until then, by the text colour current at that draw.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text label framed by a thin rounded border, in the border colour set (the text colour until
 * one is set).
 */
public class TextViewBorder extends TextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF borderRect = new RectF();

    private Integer borderColor;

    public TextViewBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // One pixel per density unit but never thinner than 1 px, so a low-density screen still
        // shows the line.
        borderPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        borderPaint.setColor(borderColor != null ? borderColor : getCurrentTextColor());
        float half = borderPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the whole line inside the view; with a 3 px stroke
        // the rectangle runs from 1.5 to width minus 1.5 on each axis.
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
    }
}
