/*
 * Lets the user pick tags loaded from the server and type free text, then hands the choice back to
 * the calling screen. onCreate looks up the views and wires the listeners, then loadHttpTags posts
 * to the server and showCustomTag builds one toggle CheckBox per tag in the flow layout. Toggling
 * a tag records it in mTagCheck and mTagCheckNames and appends or removes its name in the text
 * field, which in turn enables or disables the OK button. OK turns the selection into result
 * extras and finishes. onActivityResult can re-select tags from a comma-separated id list.
 */
package com.cms.peixun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.rockerhieu.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TagAddActivity extends BaseFragmentActivity {

    /**
     * Request code checked in onActivityResult; tag ids are re-applied only for a RESULT_OK answer
     * carrying this code.
     */
    public static final int MOS_REQUEST_CODE_TAGS = 1001;
    private FlowLayout tag_fl;
    private ProgressBar pb;
    private View ly_tag_no_result;
    private EmojiconEditText edt_custom_tag;
    private Button btn_ok;

    /**
     * Every successful load adds to this list and nothing here clears it, so showCustomTag shows
     * all tags loaded so far.
     */
    List<TagsEntity> mTagList = new ArrayList<>();
    /**
     * View ids of the checked buttons. These equal the TagId cast to int, except for tags whose
     * TagId is 0. They become the comma-joined tagids extra.
     */
    private HashSet<Integer> mTagCheck;
    /**
     * Maps each checked TagId to its name. Names are joined in HashMap iteration order, so the
     * contents extra has no guaranteed tag order.
     */
    private HashMap<Long, String> mTagCheckNames = new HashMap<>();

    private TitleBarView mHeader;
    private View mView;

    /**
     * Keeps its last value when nothing is checked, because the OK handler assigns it only for a
     * non-empty id list.
     */
    private String tagids;
    private String content;


    private NetManager netManager;
    /**
     * Tag handed to NetManager along with the request.
     */
    private String fTAG = "LoadTags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = View.inflate(this, R.layout.activity_custom_tag, null);

        setContentView(mView);

        mTagCheck = new HashSet<Integer>();

        Intent intent = getIntent();
        // Must run before initEvents and loadHttpTags, because the listeners and the tag buttons
        // all use the views it looks up.
        initContext();
        initEvents();

        loadHttpTags();

    }

    private void initContext() {
        mHeader = (TitleBarView) findViewById(R.id.header);
        tag_fl = (FlowLayout) findViewById(R.id.tag_fl);
        pb = (ProgressBar) findViewById(R.id.loading_progressbar);
        pb.setVisibility(View.VISIBLE);
        ly_tag_no_result = findViewById(R.id.ly_tag_no_result);
        edt_custom_tag = (EmojiconEditText) findViewById(R.id.edt_custom_tag);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        // Returning null from filter keeps the typed text unchanged, so input is limited only by
        // the 30-character LengthFilter.
        InputFilter disable_char = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return null;
            }
        };

        edt_custom_tag.setFilters(new InputFilter[]{disable_char, new InputFilter.LengthFilter(30)});
    }

    private void initEvents() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra guard: resetButtonOK disables the button whenever the text field is empty.
                if (!btn_ok.isEnabled()) return;


                // Appends a comma after every id, and the last one is cut off below. For example,
                // {3, 7} gives "3,7," and then "3,7". HashSet order is not sorted.
                StringBuilder buf = new StringBuilder();
                for (Integer i : mTagCheck) {
                    buf.append(i).append(",");
                }

                String joinedIds = buf.toString();
                if (!joinedIds.isEmpty()) {
                    tagids = joinedIds.substring(0, joinedIds.length() - 1);
                }


                // Joins the checked names with single spaces, e.g. "Java Go ", which is trimmed
                // later.
                StringBuilder conBuf = new StringBuilder();
                for (Long tagId : mTagCheckNames.keySet()) {
                    String tagName = mTagCheckNames.get(tagId);
                    conBuf.append(tagName).append(" ");
                }

                // The content extra is the whole trimmed field, with the appended tag names still
                // in it.
                content = edt_custom_tag.getText().toString().trim();


                Intent intent = new Intent();
                intent.putExtra("content", content);
                intent.putExtra("tagids", tagids);

                // Strips each checked name once from the typed text, so only free text remains.
                // For example, the field " Java Go" with Java and Go checked becomes "", and
                // contents is just the joined names. The field "hi Java" with Java checked gives
                // typed "hi" and contents "hi Java".
                String typed = edt_custom_tag.getText().toString();
                for (String tagName : mTagCheckNames.values()) {
                    typed = removeLastName(typed, tagName);
                }
                String contents = conBuf.toString().trim();
                if (!Util.isNullOrEmpty(typed.trim())) {
                    contents = typed.trim() + " " + contents;
                }
                intent.putExtra("contents", contents.trim());
                setResult(RESULT_OK, intent);

                finish();

                // Called right after finish so that closing the screen uses these animations.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        // Fires on every change, including the setText calls made when a tag is toggled.
        edt_custom_tag.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetButtonOK();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables OK whenever the field holds any character, even only spaces, because the text is not
     * trimmed here.
     */
    private void resetButtonOK() {
        if (TextUtils.isEmpty(edt_custom_tag.getText().toString())) {
            btn_ok.setEnabled(false);
        } else {
            btn_ok.setEnabled(true);
        }
    }

    /**
     * Removes the last whole-word occurrence of name together with the space before it. A trailing
     * space is added to text so that a name at the end also matches. For example, "a b c" with "b"
     * finds index 1 in "a b c " and returns "a" + " c" = "a c". A name at the very start has no
     * leading space and stays in place; with no match, text comes back unchanged.
     */
    private static String removeLastName(String text, String name) {
        int i = (text + " ").lastIndexOf(" " + name + " ");
        return i < 0 ? text : text.substring(0, i) + text.substring(i + name.length() + 1);
    }


    private void loadHttpTags() {
        // Sent with no parameters; the request carries only its path.
        HashMap params = new HashMap<>();

        netManager = new NetManager(this);
        netManager.post(fTAG, "/Tag/LoadTags", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A negative Result skips the list. onFinish hides the spinner either way.
                JSONObject jo = JSON.parseObject(response.body());
                int Result = jo.getInteger("Result");
                if (Result >= 0) {
                    List<TagsEntity> tagLs = JSON.parseArray(jo.getJSONArray("mytag").toJSONString(), TagsEntity.class);
                    mTagList.addAll(tagLs);
                    showCustomTag("");
                }
            }

            @Override
            public void onFinish() {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * data is not read. The layout is rebuilt from the whole mTagList, and the no-result view
     * shows only when no buttons were added.
     */
    private void showCustomTag(String data) {
        tag_fl.removeAllViews();
        for (TagsEntity tag : mTagList) {
            Button btn = getTagButton(tag);
            tag_fl.addView(btn);
        }
        if (tag_fl.getChildCount() > 0) {
            ly_tag_no_result.setVisibility(View.GONE);
        } else {
            ly_tag_no_result.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a CheckBox styled as a chip. The transparent button drawable hides the check mark,
     * and the background and text colour switch with the checked state.
     */
    private Button getTagButton(final TagsEntity tag) {
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        int smallMargin = Util.dp2Pixel(this, 3);
        params.rightMargin = Util.dp2Pixel(this, 5);
        params.topMargin = Util.dp2Pixel(this, 5);
        int sidePadding = Util.dp2Pixel(this, 12);
        int verticalPadding = Util.dp2Pixel(this, 8);

        final CheckBox btn = new CheckBox(this);
        // a tag without id gets a time-based view id
        btn.setId((int) ((int) tag.TagId == 0 ? System.currentTimeMillis() : tag.TagId));
        btn.setText(tag.TagName);
        btn.setChecked(false);
        btn.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding);
        btn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn.setBackgroundResource(R.drawable.shape_corn_blue_border);
        btn.setLayoutParams(params);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn.setTextColor(Color.parseColor("#B4B4B6"));
        // The view tag holds the name that is read back when the box gets checked.
        btn.setTag(tag.TagName);
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundResource(R.drawable.abc_button_custom_deepblue);
                    buttonView.setTextColor(getResources().getColor(R.color.white));
                    // The set and the map use different keys: the set stores the view id, the map
                    // the raw TagId.
                    mTagCheck.add(buttonView.getId());
                    mTagCheckNames.put(tag.TagId, tag.TagName);

                    String tagName = (String) btn.getTag();
                    // Appends a space and then the name, so "hi" becomes "hi Java". removeLastName
                    // relies on that leading space to undo it.
                    String content = edt_custom_tag.getText().toString() + " " + tagName;
                    edt_custom_tag.setText(content);
                } else {
                    buttonView.setBackgroundResource(R.drawable.shape_corn_blue_border);
                    buttonView.setTextColor(Color.parseColor("#B4B4B6"));
                    mTagCheck.remove(buttonView.getId());
                    mTagCheckNames.remove(tag.TagId);

                    edt_custom_tag.setText(removeLastName(edt_custom_tag.getText().toString(), tag.TagName));
                }
                resetButtonOK();
            }
        });
        return btn;
    }

    /**
     * Checks boxes whose view id is in tagids and unchecks the rest. Each real state change runs
     * the checked listener, so names are also appended to or removed from the text field. Every
     * child is cast to CheckBox, since showCustomTag adds only CheckBoxes.
     */
    private void resetBtnCheck(ArrayList<Integer> tagids) {
        int count = tag_fl.getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox cb = (CheckBox) tag_fl.getChildAt(i);
            if (cb != null) {
                if (tagids.contains(cb.getId())) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // tagids is a comma-separated list such as "3,7". Each part goes through Integer.parseInt,
        // so a non-numeric part throws.
        if (resultCode == RESULT_OK && requestCode == MOS_REQUEST_CODE_TAGS) {
            String tagids = data.getStringExtra("tagids");
            ArrayList<Integer> sel_tagids = new ArrayList<Integer>();
            if (!Util.isNullOrEmpty(tagids)) {
                for (String tag : tagids.split(",")) {
                    sel_tagids.add(Integer.parseInt(tag));
                }
            }
            resetBtnCheck(sel_tagids);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
