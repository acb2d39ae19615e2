/*
 * A two-option toggle whose labels sit inside clickable containers, each paired with an indicator
 * view. Tapping a side makes its label red and shows its indicator, makes the other label black
 * and hides its indicator, and then calls the listener if one is set. No field stores the
 * selection: it exists only in those colours and visibilities, and the first state comes from the
 * inflated layout. Label text can come from XML attributes.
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

public class TabView2 extends RelativeLayout {
    CharSequence titleText;

    TextView tv_left;
    TextView tv_right;
    View view_left;
    View view_right;
    RelativeLayout rl_left;
    RelativeLayout rl_right;

    Context context;

    OnTabClickListener onTabClickListener;

    public TabView2(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TabView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public TabView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    public interface OnTabClickListener{
        public void onLeftClickListener();
        public void onRightClickListener();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * The click targets are the containers rl_left and rl_right, not the text views, so a tap
     * anywhere in a container switches the selection.
     */
    private void initView(){
        View view = View.inflate(context, R.layout.layout_tab_view2, this);
        rl_left = view.findViewById(R.id.rl_left);
        rl_right = view.findViewById(R.id.rl_right);

        tv_left = view.findViewById(R.id.tv_left);
        tv_right = view.findViewById(R.id.tv_right);

        view_left = view.findViewById(R.id.view_left);
        view_right = view.findViewById(R.id.view_right);

        rl_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_left.setTextColor(context.getResources().getColor(R.color.red));
                tv_right.setTextColor(context.getResources().getColor(R.color.black));

                // GONE rather than INVISIBLE, so the hidden indicator takes up no space in the
                // layout.
                view_left.setVisibility(VISIBLE);
                view_right.setVisibility(GONE);

                // A tap with no listener set still switches the visuals.
                if(onTabClickListener != null)
                    onTabClickListener.onLeftClickListener();
            }
        });

        rl_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_left.setTextColor(context.getResources().getColor(R.color.black));
                tv_right.setTextColor(context.getResources().getColor(R.color.red));

                view_left.setVisibility(GONE);
                view_right.setVisibility(VISIBLE);

                if(onTabClickListener != null)
                    onTabClickListener.onRightClickListener();
            }
        });
    }

    /**
     * Index 0 is the left label and index 1 the right label. An empty or missing value leaves the
     * layout's text in place.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TabView2);
        CharSequence text_left = a.getText(0);
        CharSequence text_right = a.getText(1);
        a.recycle();

        if(!TextUtils.isEmpty(text_left))
            tv_left.setText(text_left);
        if(!TextUtils.isEmpty(text_right))
            tv_right.setText(text_right);
    }
}
