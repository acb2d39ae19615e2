/*
 * Fills a FlowLayout with one single-line TextView per TagInfo, replacing any children it held,
 * and passes each tap to one OnTagClickListener with the tapped tag's TagInfo. It is a plain
 * helper, not a BaseAdapter, so it does no view recycling and observes no data changes. Views are
 * built with mContext, so the Context constructor must be used before fill.
 */
package com.cms.common.widget.tag;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.common.Util;

import java.util.List;

public class TaskTagAdapter {
    Context mContext;
    OnTagClickListener mOnTagClickListener;

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public TaskTagAdapter(Context context) {
        mContext = context;
    }

    /**
     * Leaves mContext null, and fill then fails as soon as it builds a view.
     */
    public TaskTagAdapter() {
    }

    public void fill(FlowLayout layout, List<TagInfo> tags) {
        // A null layout or list is ignored. An empty list just clears the layout.
        if (layout == null || tags == null) {
            return;
        }

        layout.removeAllViews();
        for (TagInfo tag : tags) {
            layout.addView(getTagButton(tag));
        }
    }

    private TextView getTagButton(TagInfo info) {
        // 设置FlowLayout特有的布局属性
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 5dp right and top margins space the tags apart along and between rows.
        params.rightMargin = Util.dp2Pixel(mContext, 5.0F);
        params.topMargin = Util.dp2Pixel(mContext, 5.0F);
        final TextView button = new TextView(mContext);
        // The view id is the tag's id, so duplicate tag ids give duplicate view ids.
        button.setId(info.id);
        button.setText(info.name);
        // The TagInfo is kept in the view's tag, which the click listener reads back.
        button.setTag(info);
        button.setLayoutParams(params);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.setBackgroundResource(R.drawable.abc_button_custon_tag_small);
        button.setTextColor(mContext.getResources().getColor(R.color.abc_text_black_color8));
        // With single-line mode, a long name is cut at its end instead of wrapping.
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setSingleLine();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagInfo info = (TagInfo) v.getTag();
                // The listener field is read at tap time, so it can be set after fill. Taps with
                // no listener are ignored.
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onClick(info);
                }
            }
        });

        return button;
    }

    public interface OnTagClickListener {
        void onClick(TagInfo info);
    }

    public static class TagInfo {
        public int id;
        public String name;
    }
}
