/*
 * Shows a searchable list of tags as tappable chips and returns the chosen one to the calling
 * activity. The "module" extra picks both the request parameter and the endpoint, and module 10
 * switches to the card endpoint. Tags are loaded once on create, and again each time the
 * keyboard's search action fires, using the text in the search box as the keyword. Each response
 * replaces mTagList and rebuilds the FlowLayout from it. Checking any chip puts that tag,
 * serialized to JSON, under the "tag" extra with RESULT_OK and closes the screen.
 */
package com.cms.peixun.modules.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.tag.FlowLayout;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SearchByTagActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;
    EditText et_search;
    private FlowLayout tag_fl;
    List<TagsEntity> mTagList = new ArrayList<>();
    private HashSet<Integer> mTagCheck;
    private HashMap<Long, String> mTagCheckNames = new HashMap<Long, String>();


    TextView tv_noreuslt;
    private NetManager netManager;
    /**
     * Passed as the first argument to every NetManager.post call made by this screen.
     */
    private String fTAG = "LoadTags";
    /**
     * Read from the intent in onCreate with a default of 1, and sent as the "module" request
     * parameter.
     */
    int module = 1;
    String requestUrl = "/Tag/LoadMyTags";
    /**
     * Nothing shown ever changes this, so each load requests the first page and clears the list
     * before adding results.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // module and requestUrl must be settled before loadHttpTags runs at the end of onCreate,
        // because the request reads both.
        module = getIntent().getIntExtra("module", 1);
         if(module==10){
             requestUrl = "/Card/LoadMyTags/";
         }
        setContentView(R.layout.activity_search_searchbytag);

        // initView has to come first because loadHttpTags reads et_search for the keyword.
        initView();
        loadHttpTags();

    }

    private void initView() {
        tag_fl = (FlowLayout) findViewById(R.id.tag_fl);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View decorView = getWindow().peekDecorView();//用来操作软键盘的显示与隐藏
                    if (decorView != null) {//隐藏软键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                    //点击按钮之后的动作
                    loadHttpTags();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    private void loadHttpTags() {

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // Fixed page size of 100, so at most 100 tags come back per search.
        params.put("pageSize", "100");
        params.put("module", "" + module);
        params.put("keyword", "" + et_search.getText().toString());
        // A fresh NetManager is built for every load and kept in the field, replacing the previous
        // one.
        netManager = new NetManager(this);
        netManager.post(fTAG, requestUrl, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jobj = JSON.parseObject(response.body());
                int Result = jobj.getInteger("Result");
                // Clearing happens before the Result check. A negative Result therefore empties
                // mTagList, but the chips already on screen stay until showCustomTag next runs.
                if (page == 1)
                    mTagList.clear();
                if (Result >= 0) {
                    int recoedCount = jobj.getInteger("recoedCount");
                    List<TagsEntity> tagNews = JSON.parseArray(jobj.getJSONArray("mytag").toJSONString(), TagsEntity.class);
                    mTagList.addAll(tagNews);
                    // The argument is ignored by showCustomTag, which always redraws from the
                    // whole of mTagList.
                    showCustomTag("");
                    // This overrides the visibility that showCustomTag just set from the chip
                    // count, so the server's recoedCount decides whether the no-result label
                    // shows.
                    if(recoedCount>0) {
                        tv_noreuslt.setVisibility(View.GONE);
                    }else{
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    private void showCustomTag(String search) {
        // Removing the old chips first keeps repeated searches from stacking duplicates in the
        // layout.
        tag_fl.removeAllViews();
        for (final TagsEntity tag : mTagList) {
            final Button tagButton = getTagButton(tag);
            tag_fl.addView(tagButton);
        }
        if(tag_fl.getChildCount()>0) {
            tv_noreuslt.setVisibility(View.GONE);
        }else{
            tv_noreuslt.setVisibility(View.VISIBLE);
        }
    }

    private Button getTagButton(final TagsEntity tag)
    {
        final FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);

        int hPadding = Util.dp2Pixel(this, 3);
        lp.rightMargin = Util.dp2Pixel(this, 5);
        lp.topMargin = Util.dp2Pixel(this, 5);

        int pixHPadding = Util.dp2Pixel(this, 12);
        int pixVPadding = Util.dp2Pixel(this, 8);
        final CheckBox btn = new CheckBox(this);
        // The view id comes from TagId, narrowed to int. A tag with TagId 0 gets the current time
        // in milliseconds, truncated to int, instead.
        btn.setId((int) (tag.TagId == 0 ? System.currentTimeMillis() : tag.TagId));
        btn.setText(tag.TagName);
        // The listener is attached only after this line, so setting the initial state here cannot
        // trigger it.
        btn.setChecked(false);
        btn.setPadding(pixHPadding, pixVPadding, pixHPadding, pixVPadding);
        // A transparent button drawable hides the check mark, so the CheckBox looks like a
        // bordered text chip.
        btn.setButtonDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btn.setBackgroundResource(R.drawable.shape_corn_blue_border);
        btn.setLayoutParams(lp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);//设置字体大小
        btn.setTextColor(Color.parseColor("#B4B4B6"));
        // The entity is stored on the view so the listener can read it back without holding the
        // list index.
        btn.setTag(tag);
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change to checked acts. The tag goes back as JSON under "tag", and
                // finish() closes the screen before a second chip can be chosen.
                if (b) {
                    TagsEntity tagsEntity = (TagsEntity) btn.getTag();
                    Intent intent = new Intent();
                    intent.putExtra("tag", JSON.toJSONString(tagsEntity));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        return btn;
    }
}
