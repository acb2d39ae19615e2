/*
 * A reply input bar that inflates its own layout, which holds a text field, a send button and a
 * panel with an emoji grid. Tapping the face icon opens or closes the panel and hides the keyboard
 * when opening. Focusing the text field closes the panel, shows the keyboard and shows the send
 * button. Tapping send hands the current text to the registered OnSendClickListener, clears the
 * field and hides the keyboard. Clearing the field reaches the TextWatcher, which then hides the
 * send button again.
 */
package com.cms.common.widget.reply;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.common.Util;
import com.cms.peixun.widget.chatface.TextForTextToImage;

public class ReplyBarView3 extends LinearLayout implements View.OnClickListener {

    String Tag = "ContentFragment";

    EditText et_reply_content;
    ImageView iv_face;       //表情

    TextView tv_send;        //发送按钮
    RelativeLayout rl_container;

    OnSendClickListener onSendClickListener;
    OnFacePanelClickListener onFacePanelClickListener;

    /**
     * Converts each chosen smiley text before it is inserted into the field.
     */
    private TextForTextToImage faceParser;
    private GridView faces_gv;            //存放表情列表

    private GridViewFaceAdapter mGVFaceAdapter;
    Context context;
    private PanelLayout mPanelLayout; //表情键盘面板
    /**
     * Public flag that this class only ever clears, in hiddePanelLayout; nothing in this class
     * reads it.
     */
    public boolean isPanelLayoutEnable;

    public ReplyBarView3(Context context) {
        super(context);
        // The field must be set before initView, which passes it to View.inflate, the face adapter
        // and the parser; without it they would receive null.
        this.context = context;
        initView();
    }

    public ReplyBarView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // Runs after initView, so the child views already exist when attributes are applied.
        initAttributes(attrs);
    }

    public ReplyBarView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    /**
     * Inflates layout_reply_bar3 into this view and looks up its children, with the face panel
     * hidden at start. initEvent runs last because its listeners use faces_gv, et_reply_content
     * and mPanelLayout, which must already be found.
     */
    private void initView() {
        View.inflate(context, R.layout.layout_reply_bar3, this);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        iv_face.setOnClickListener(this);
        faces_gv = (GridView) findViewById(R.id.faces_gv);
        et_reply_content = (EditText) findViewById(R.id.et_reply_content);

        mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);

        faceParser = new TextForTextToImage(context);
        mPanelLayout = (PanelLayout) findViewById(R.id.fl_panel);
        mPanelLayout.setVisibility(GONE);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);

        initEvent();
    }

    public EditText getEditText() {
        return et_reply_content;
    }


    /**
     * Closes the panel like the face button does, but without calling OnFacePanelClickListener.
     */
    public void hiddePanelLayout() {
        if (mPanelLayout != null) {
            mPanelLayout.setVisibility(View.GONE);
        }
        isPanelLayoutEnable = false;
    }

    private void initEvent() {

        //表情添加监听器
        faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The grid position indexes default_smiley_texts, so the adapter's face order has
                // to match that array; tapping the third face inserts element 2.
                String smiley = getResources().getStringArray(R.array.default_smiley_texts)[position];
                //向输入框里添加内容
                int iCursor = et_reply_content.getSelectionStart();
                // Inserting at the selection start places the face at the cursor rather than at
                // the end of the text.
                et_reply_content.getText().insert(iCursor, faceParser.replace(smiley));
            }
        });

        et_reply_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the empty case is handled, including the setText("") in sendReply, which
                // hides the send button. It appears again only on focus gain or a face-button tap.
                String text = et_reply_content.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    hindSendButton();
                }
            }
        });


        //输入框获得焦点时收起表情面板并弹出键盘
        et_reply_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes both the panel and the grid so the keyboard takes their
                // place; losing focus only closes the panel, and neither case notifies
                // OnFacePanelClickListener.
                if (hasFocus) {
                    mPanelLayout.setVisibility(View.GONE);
                    faces_gv.setVisibility(View.GONE);
                    showSendButton();
                    KeyboardUtil.showKeyboard(et_reply_content);
                } else {
                    mPanelLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the face icon and the send button fall through with no
        // action.
        switch (view.getId()) {
            case R.id.iv_face: {
                showFaceView();
                break;
            }
            case R.id.tv_send: {
                sendReply();
                break;
            }
        }
    }


    /**
     * Order matters here: the listener receives the text before setText("") erases it, and that
     * clearing triggers afterTextChanged, which hides the send button. An empty field is still
     * passed on as "". Afterwards, rl_container is made focusable, including in touch mode.
     */
    private void sendReply() {
        mPanelLayout.setVisibility(View.GONE);

        if (onSendClickListener != null) {
            onSendClickListener.onSendClickListener(et_reply_content.getText().toString());
        }

        et_reply_content.setText("");

        KeyboardUtil.hideKeyboard(et_reply_content);
        rl_container.setFocusable(true);
        rl_container.setFocusableInTouchMode(true);

    }

    private void showSendButton() {
        // showSendButton and hindSendButton give rl_container the same wrap-content params with a
        // 10dp end margin, converted to pixels by Util.dp2px; only tv_send's visibility differs
        // between them.
        tv_send.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Util.dp2px(context, 10), 0);
        rl_container.setLayoutParams(params);
    }

    private void hindSendButton() {
        tv_send.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, Util.dp2px(context, 10), 0);
        rl_container.setLayoutParams(params);
    }

    /**
     * 显示面板中的表情
     */
    private void showFaceView() {
        // The send button appears whether the panel is being opened or closed.
        showSendButton();

        // Toggles on the panel's current visibility. From GONE it hides the keyboard first, opens
        // the panel and reports true; otherwise it closes the panel and reports false.
        if (mPanelLayout.getVisibility() == View.GONE) {
            KeyboardUtil.hideKeyboard(et_reply_content);

            mPanelLayout.setVisibility(View.VISIBLE);
            if (onFacePanelClickListener != null) {
                onFacePanelClickListener.onFacePanelClickListener(true);
            }

        } else {
            mPanelLayout.setVisibility(View.GONE);
            if (onFacePanelClickListener != null) {
                onFacePanelClickListener.onFacePanelClickListener(false);
            }
        }

        // The grid is made visible on every tap because gaining focus in the text field sets it
        // GONE.
        faces_gv.setVisibility(VISIBLE);
    }


    private void initAttributes(AttributeSet attrs) {

    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public void setOnFacePanelClickListener(OnFacePanelClickListener onFacePanelClickListener) {
        this.onFacePanelClickListener = onFacePanelClickListener;
    }


    /**
     * Receives the field's text as it was when send was tapped, before the field is cleared.
     */
    public interface OnSendClickListener {
        void onSendClickListener(String text);
    }

    /**
     * Gets true when the face button opens the panel and false when it closes it.
     */
    public interface OnFacePanelClickListener {
        void onFacePanelClickListener(boolean isClick);
    }

}
