/*
 * A two-option toggle. Tapping either label gives it the selected text and background colours,
 * gives the other label the unselected colours, and then calls the matching method on the listener
 * if one is set. The selection lives only in those colours: no field records which side is active,
 * and the starting look comes from the inflated layout. Label text can be overridden through XML
 * attributes.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class TabView extends RelativeLayout {
    CharSequence titleText;

    TextView tv_left;
    TextView tv_right;

    Context context;

    OnTabClickListener onTabClickListener;

    public TabView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    /**
     * Exactly one of these methods is called per tap, after the colours have already been swapped.
     */
    public interface OnTabClickListener{
        public void onLeftClickListener();
        public void onRightClickListener();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Both click handlers set colours on both labels, so each tap leaves exactly one side looking
     * selected, whatever the state was before.
     */
    private void initView(){
        View view = View.inflate(context, R.layout.layout_tab_view, this);
        tv_left = view.findViewById(R.id.tv_left);
        tv_right = view.findViewById(R.id.tv_right);

        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_left.setTextColor(context.getResources().getColor(R.color.tab_view_select_text));
                tv_left.setBackgroundColor(context.getResources().getColor(R.color.tab_view_select_bg));
                tv_right.setTextColor(context.getResources().getColor(R.color.tab_view_unselect_text));
                tv_right.setBackgroundColor(context.getResources().getColor(R.color.tab_view_unselect_bg));

                // A tap with no listener set still changes the colours.
                if(onTabClickListener != null)
                    onTabClickListener.onLeftClickListener();
            }
        });

        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_right.setTextColor(context.getResources().getColor(R.color.tab_view_select_text));
                tv_right.setBackgroundColor(context.getResources().getColor(R.color.tab_view_select_bg));
                tv_left.setTextColor(context.getResources().getColor(R.color.tab_view_unselect_text));
                tv_left.setBackgroundColor(context.getResources().getColor(R.color.tab_view_unselect_bg));

                if(onTabClickListener != null)
                    onTabClickListener.onRightClickListener();
            }
        });
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Index 0 is the left label and index 1 the right label. A missing or empty attribute
        // keeps the text the layout already has instead of blanking it.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabView);
        CharSequence text_left = a.getText(0);
        CharSequence text_right = a.getText(1);
        a.recycle();

        if(!TextUtils.isEmpty(text_left))
            tv_left.setText(text_left);
        if(!TextUtils.isEmpty(text_right))
            tv_right.setText(text_right);
    }
}
