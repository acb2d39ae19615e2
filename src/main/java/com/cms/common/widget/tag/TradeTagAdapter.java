/*
 * Builds a set of checkable tag buttons inside a FlowLayout from a list of TagInfo entries and
 * forwards every check change to one listener. fill clears the layout and adds one CheckBox per
 * entry. Each box carries its TagInfo as its view tag, so the shared change callback can tell
 * which entry changed. fill needs an adapter built with a Context, because every button is created
 * and sized from it.
 */
package com.cms.common.widget.tag;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

import java.util.List;

public class TradeTagAdapter {

    OnTagClickListener mOnTagClickListener;
    Context mContext;

    public TradeTagAdapter(Context context) {
        mContext = context;
    }

    public TradeTagAdapter() {
    }

    public void fill(FlowLayout mTradeFlowLayout, List<TagInfo> list) {
        if (mTradeFlowLayout == null || list == null) {
            return;
        }
        // Clearing first makes a repeated fill replace the old buttons rather than append to them.
        mTradeFlowLayout.removeAllViews();
        for (TagInfo Entry : list) {
            mTradeFlowLayout.addView(getTagButton(Entry));
        }
    }

    private CheckBox getTagButton(TagInfo mTUser) {
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = Util.dp2Pixel(mContext, 5);
        lp.topMargin = Util.dp2Pixel(mContext, 5);
        CheckBox cb = new CheckBox(mContext);
        cb.setId(mTUser.id);
        cb.setText(mTUser.name);
        // The change callback reads this tag back, so the entry reaches the listener without any
        // index lookup.
        cb.setTag(mTUser);
        cb.setLayoutParams(lp);
        cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        cb.setBackgroundResource(R.drawable.abc_button_custon_tag_small);
        cb.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color8));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                TagInfo tag = (TagInfo) compoundButton.getTag();
                // Changes made before a listener is set are simply dropped. The field is read at
                // event time, so the listener may be set before or after fill.
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onClick(tag, checked);

                }
            }
        });
        return cb;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public static interface OnTagClickListener {
        public void onClick(TagInfo tag, boolean checked);
    }

    public static class TagInfo {
        public int id;
        public String name;
    }
}
