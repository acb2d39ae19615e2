/*
 * Collapsible titled section: a header with a title and an arrow, and a body container that
 * receives children added in code. Tapping the arrow flips the extend flag, swaps the arrow image
 * and shows or hides the body. The title comes from setTitle, or in XML from the first attribute
 * of the MeetingSearchClassifyItem styleable.
 */
package com.cms.peixun.widget.meeting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class MeetingSearchClassifyItem extends RelativeLayout {
    Context context;
    ImageView iv_extend;
    TextView tv_title;
    LinearLayout ll_container;

    /**
     * Starts expanded, so the first tap collapses the body.
     */
    boolean extend = true;

    public MeetingSearchClassifyItem(Context context) {
        // The single-argument constructor reads no attributes, so the title must be set through
        // setTitle.
        super(context);
        this.context = context;
        initView();
    }


    public MeetingSearchClassifyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public MeetingSearchClassifyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }


    /**
     * Inflates the layout into this view and caches the header and body views. It must run before
     * setTitle or addView, which use them.
     */
    private void initView() {
        inflate(context, R.layout.layout_meeting_search_item, this);
        iv_extend = (ImageView) findViewById(R.id.iv_extend);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_extend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extend = !extend;
                if (extend) {
                    iv_extend.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_xia));
                    ll_container.setVisibility(View.VISIBLE);
                } else {
                    iv_extend.setImageDrawable(context.getDrawable(R.mipmap.ic_jiantou_shang));
                    ll_container.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // 标签属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MeetingSearchClassifyItem);
        // Index 0 is the first attribute declared in the MeetingSearchClassifyItem styleable.
        // Without it, the title stays as the layout sets it.
        CharSequence label = typedArray.getText(0);
        if (label != null) {
            setTitle(label.toString());
        }
        // TypedArray instances are pooled, so each must be recycled once read.
        typedArray.recycle();
    }


    public void setTitle(String title) {
        tv_title.setText(title);
    }


    @Override
    public void addView(View child) {
        ll_container.addView(child);
    }

}
