/*
 * Inflates the bar's layout and routes its two buttons and the keyboard action to one listener.
 * search reads the keyword only when the user acts, so the text passed is whatever the field holds
 * then. With no listener set, every tap and key press is ignored.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.peixun.R;

/**
 * Search bar: a keyword field, "搜索" and "筛选". Searching (the button or the keyboard's search
 * key) passes the keyword to OnSearchListener.search; "筛选" asks for the advanced options
 * through searchAdv.
 */
public class SearchView extends LinearLayout {

    EditText et_keyword;

    OnSearchListener onSearchListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        View.inflate(context, R.layout.layout_search_view, this);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        findViewById(R.id.tv_search_adv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.searchAdv();
                }
            }
        });
        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or on a hardware Enter key-down. The
                // matching key-up returns false, so one press runs one search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    // Consuming the action stops the editor from applying its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        if (onSearchListener != null) {
            // The trimmed keyword may be empty; it is passed on anyway.
            onSearchListener.search(getKeyword());
        }
    }

    /**
     * The keyword typed, without surrounding spaces.
     */
    public String getKeyword() {
        return et_keyword.getText().toString().trim();
    }

    public void setHintText(String hint) {
        et_keyword.setHint(hint);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        // Replaces any earlier listener; passing null turns both buttons into no-ops.
        onSearchListener = listener;
    }

    public interface OnSearchListener {
        void search(String keyword);

        void searchAdv();
    }
}
