/*
 * Builds a reply bar from a text field, a face button, a send button and a panel holding a grid of
 * faces. A tap on the face button toggles the panel, hiding the keyboard when it opens, and
 * reports the new state to an optional listener. Picking a face inserts the parsed face text at
 * the cursor. When the field gains focus the panel closes and the keyboard opens. Send closes the
 * panel and the keyboard, then hands the field's text to the send listener without clearing it.
 */
package com.cms.common.widget.reply;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.adapter.GridViewFaceAdapter;
import com.cms.peixun.widget.chatface.TextForTextToImage;

public class ReplyBarView extends LinearLayout implements View.OnClickListener {

    Context context;
    EditText et_reply_content;
    ImageView iv_face;
    TextView tv_send;
    OnSendClickListener onSendClickListener;
    /**
     * Within this class it is only ever set to false, in hiddePanelLayout.
     */
    public boolean isPanelLayoutEnable;
    private GridView faces_gv;
    private PanelLayout mPanelLayout;
    OnFacePanelClickListener onFacePanelClickListener;
    private GridViewFaceAdapter mGVFaceAdapter;

    private TextForTextToImage faceParser;

    /**
     * The context must be stored before initView, which inflates and builds the adapters with it.
     */
    public ReplyBarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReplyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // Attributes are read after initView, so the child views already exist.
        initAttributes(attrs);
    }


    public ReplyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        initAttributes(attrs);
    }

    private void initView() {
        // Inflating with this bar as the root attaches the layout's children directly to it.
        View view = View.inflate(context, R.layout.layout_reply_bar, this);
        iv_face = view.findViewById(R.id.iv_face);
        tv_send = view.findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
        iv_face.setOnClickListener(this);
        faces_gv = view.findViewById(R.id.faces_gv);
        et_reply_content = view.findViewById(R.id.et_reply_content);

        mGVFaceAdapter = new GridViewFaceAdapter(context);
        faces_gv.setAdapter(mGVFaceAdapter);
        faceParser = new TextForTextToImage(context);

        //面板
        mPanelLayout = (PanelLayout) view.findViewById(R.id.fl_panel);
        // The panel starts hidden; showFaceView and the focus listener are what change it.
        mPanelLayout.setVisibility(GONE);
        initEvent();
    }

    public EditText getEditText() {
        return et_reply_content;
    }

    public void hiddePanelLayout() {
        if (mPanelLayout != null) {
            mPanelLayout.setVisibility(GONE);
        }
        isPanelLayoutEnable = false;
    }


    private void initEvent() {
        faces_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes default_smiley_texts, so the adapter's order must
                // match that array.
                String str = getResources().getStringArray(R.array.default_smiley_texts)[position];
                int curTxtPos = et_reply_content.getSelectionStart();
                // The face text is passed through faceParser before it is inserted at the cursor
                // position.
                et_reply_content.getText().insert(curTxtPos, faceParser.replace(str));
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

            }
        });

        et_reply_content.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, both the panel and the grid are hidden so that they do not sit
                // alongside the soft keyboard.
                if (hasFocus) {
                    mPanelLayout.setVisibility(GONE);
                    faces_gv.setVisibility(GONE);
                    KeyboardUtil.showKeyboard(et_reply_content);
                } else {
                    // Losing focus only hides the panel and leaves the keyboard as it is.
                    mPanelLayout.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face:
                showFaceView();
                break;
            case R.id.tv_send:
                sendReply();
                break;
        }
    }

    private void sendReply() {
        // The panel and keyboard close before the listener runs; with no listener set, a send only
        // closes them.
        mPanelLayout.setVisibility(GONE);
        KeyboardUtil.hideKeyboard(et_reply_content);

        if (onSendClickListener != null) {
            // The text may be empty; checking it is left to the listener.
            onSendClickListener.onSendClickListener(et_reply_content.getText().toString());
        }
    }

    private void showFaceView() {
        // Opening hides the keyboard first and reports true; closing reports false.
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
        // The grid is made visible in both branches, undoing the focus listener hiding it.
        faces_gv.setVisibility(View.VISIBLE);
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public void setOnFacePanelClickListener(OnFacePanelClickListener onFacePanelClickListener) {
        this.onFacePanelClickListener = onFacePanelClickListener;
    }

    public interface OnSendClickListener {
        void onSendClickListener(String args);
    }

    public interface OnFacePanelClickListener {
        void onFacePanelClickListener(boolean show);
    }

    private void initAttributes(AttributeSet attrs) {

        //TODO 尚未实现
    }
}
