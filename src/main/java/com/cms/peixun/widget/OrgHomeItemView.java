package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Section header of the organisation's home and mine pages: the header of FunctionTipView, whose
 * tap goes to the OnMoreClickListener given to setOnClickListener.
 */
public class OrgHomeItemView extends FunctionTipView {

    public OrgHomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickListener(OnMoreClickListener listener) {
        setOnItemClickListener(listener);
    }

    public interface OnMoreClickListener extends OnItemClickListener {
    }
}
