package com.cms.peixun.widget.spinnerwheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Adapter whose items are one line of text each, shown centred in a TextView.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    /**
     * Text size in sp.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    private final Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * The text of the item at index, or null when there is none.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        // Drawn by the wheel without a parent; its layout params let setText lay it out again.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
