/*
 * Draws a vertical letter index and turns touches on it into letter picks. onDraw splits the
 * view's height into one slot per letter and paints the slot in choose blue and bold. onTouchEvent
 * maps the touch's height to a slot, stores it in choose and redraws. The text view and the
 * listener are optional and may be set at any time, since each use checks for null.
 */
package com.cms.peixun.fragment.addressbook.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A-Z index down the side of a contact list, with "#" for names that start with no letter. The
 * letters share the height equally; touching or sliding over one reports it once to the
 * listener, highlights it and shows it in the text view given, which hides again on release.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int TEXT_COLOR = 0xFF666666;

    private static final int CHOSEN_COLOR = 0xFF3399FF;

    private static final int TOUCHED_BACKGROUND = 0x22000000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index of the letter touched, or -1.
     */
    private int choose = -1;

    private TextView textDialog;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is one slot per letter, and the text is capped at 12sp and at 80% of the slot: a
        // 540px view gives 20px slots and 16px text whenever 12sp is larger than that.
        float slot = (float) getHeight() / LETTERS.length;
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextSize(Math.min(maxSize, slot * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? CHOSEN_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == choose);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyph's
            // height on the slot's middle.
            float baseline = slot * i + slot / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight();
        // A view that isn't laid out yet ignores touches, which also keeps the division below from
        // using a zero height.
        if (height <= 0) {
            return false;
        }
        int action = event.getActionMasked();
        // Release or cancel clears the pick, so touching the same letter again reports it anew.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            setBackgroundColor(0);
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(TOUCHED_BACKGROUND);
        }
        // The touch's fraction of the height times 27 letters: in a 540px view, y=100 gives 5,
        // which is "F". Indexes past either end are ignored.
        int index = (int) (event.getY() / height * LETTERS.length);
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true keeps the move events of this gesture coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
