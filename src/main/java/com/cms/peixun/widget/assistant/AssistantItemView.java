/*
 * A reusable item with a tip line, an optional action button and a container for caller-supplied
 * child views. The constructors that receive XML attributes inflate the layout and then read the
 * tip and button text from the AssistantItemView styleable. The button is shown only when a button
 * text attribute is present. Clicks on it are forwarded to a listener that callers register later.
 */
package com.cms.peixun.widget.assistant;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;

public class AssistantItemView extends RelativeLayout {

    Context context;
    TextView tv_tip;
    TextView tv_btn;
    LinearLayout ll_content;
    OnBtnClickListener onBtnClickListener;

    public AssistantItemView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    /**
     * Inflating with this view as the root attaches the layout's children directly to it. It must
     * run before initAttributes, which writes into tv_tip and tv_btn.
     */
    private void initView() {
        View view = View.inflate(context, R.layout.layout_assistant_item, this);
        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_btn = (TextView) view.findViewById(R.id.tv_btn);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

        tv_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setOnBtnClickListener is called, or after it is called with null, a button
                // click does nothing.
                if(onBtnClickListener!=null){
                    onBtnClickListener.onClickListener();
                }
            }
        });
    }

    public AssistantItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public AssistantItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }


    public AssistantItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //设置属性信息
    private void initAttributes(AttributeSet attrs) {
        // An item declared without attributes keeps whatever tip and button text the inflated
        // layout already has.
        if(attrs==null)return;
        //获取属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.AssistantItemView);

        //根据属性获取提示文字
        CharSequence helpTip = ta.getText(2);
        if(helpTip!=null)
            tv_tip.setText(helpTip.toString());

        //根据属性获取按钮文字
        CharSequence moreText = ta.getText(0);
        // With no button text attribute the button is set to GONE, so the item shows only its tip
        // and content.
        if(moreText!=null){
            tv_btn.setText(moreText.toString());
            tv_btn.setVisibility(VISIBLE);
        }else{
            tv_btn.setVisibility(GONE);
        }
        // The TypedArray is returned for reuse, so every read from it has to happen above this
        // line.
        ta.recycle();
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
        this.onBtnClickListener = onBtnClickListener;
    }

    public void setTipText(String text){
        tv_tip.setText(text);
    }

    /**
     * Views are appended to ll_content in call order, and the container can be filled repeatedly.
     */
    public void addContentView(View v){
        ll_content.addView(v);
    }

    public interface OnBtnClickListener{
        void onClickListener();
    }

}
