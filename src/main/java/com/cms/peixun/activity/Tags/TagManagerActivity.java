/*
 * Shows a paged grid of tags loaded from "/Tag/LoadTags/" for the module id and data id in the
 * intent. The user picks one tag, and the text field then holds its name; on OK the field's
 * current text is returned under EXTRA_OUT_SELECTED_TAG_NAME. Selection lives in each tag's JSON
 * object under the "_selected" key, which the adapter reads when it draws. Pulling down reloads
 * page 1, and pulling up requests m_page + 1. m_page advances only when a page comes back with
 * tags.
 */
package com.cms.peixun.activity.Tags;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshGridView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.DisplayUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class TagManagerActivity extends BaseFragmentActivity {
    public static final String EXTRA_IN_MODULE_ID = "moduleId"; // 模块
    public static final String EXTRA_IN_DATA_ID = "dataId"; // 任意数据ID，需要结合模块才有意义

    public static final String EXTRA_OUT_SELECTED_TAG_NAME = "selectedTagName"; // 选中的标签

    /**
     * Draws each tag as a TextView that also serves as its own holder; background and text colour
     * follow the item's "_selected" flag.
     */
    private static class TagAdapter extends BaseAdapter<JSONObject, TextView> {
        /**
         * Field initializers run after super(context) returns, so this reads mContext as the base
         * constructor left it.
         */
        private final int padding = DisplayUtil.dip2px(mContext, 10);

        public TagAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            AbsListView.LayoutParams layoutParams =
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView
                            .LayoutParams.MATCH_PARENT);

            TextView textView = new TextView(mContext);
            textView.setLayoutParams(layoutParams);
            // 10 dp at the sides and 5 dp at the top and bottom.
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            textView.setTag(textView);

            return textView;
        }

        @Override
        protected void fillView(TextView holder, JSONObject item, int position) {
            holder.setText(item.getString("TagName"));
            // fastjson's getBooleanValue returns false for an absent key, so items without the
            // flag draw unselected (white background, black text).
            holder.setBackgroundResource(item.getBooleanValue("_selected") ? R.drawable.button_selector_blue : R.drawable.button_selector_white);
            holder.setTextColor(item.getBooleanValue("_selected") ? Color.WHITE : Color.BLACK);
        }

        /**
         * Only changes the flag; the caller must call notifyDataSetChanged for the grid to redraw.
         */
        public void setSelected(int position, boolean isSelected) {
            JSONObject object = getItem(position);
            object.put("_selected", isSelected);
        }
    }

    private int m_moduleId;
    private int m_dataId;

    /**
     * The last page number that returned tags, or 1 after a page-1 load.
     */
    private int m_page;

    private EditText mNewTagEditText;
    private TagAdapter mTagAdapter;
    private TextView mTagListEmpty;
    private Button mOkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_moduleId = intent.getIntExtra(EXTRA_IN_MODULE_ID, 0);
        m_dataId = intent.getIntExtra(EXTRA_IN_DATA_ID, 0);

        m_page = 1;

        setContentView(R.layout.activity_tag_manager);

        mNewTagEditText = findViewById(R.id.et_tag_manager_new_tag);
        mTagAdapter = new TagAdapter(this);
        mTagListEmpty = findViewById(R.id.tv_tag_manager_empty);
        PullToRefreshGridView lv_tag_manager_list = findViewById(R.id.lv_tag_manager_list);
        // The empty view shows the loading or no-tags text that loadTagList sets.
        lv_tag_manager_list.setEmptyView(mTagListEmpty);

        lv_tag_manager_list.setAdapter(mTagAdapter);
        lv_tag_manager_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_tag_manager_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadTagList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadTagList(m_page + 1);
            }
        });
        lv_tag_manager_list.setOnItemClickListener((parent, view, position, id) -> {
            TagAdapter adapter = mTagAdapter;
            // Clears every other item and toggles the clicked one, so at most one tag is selected.
            // For example, tapping the already selected tag at position 3 deselects it, empties
            // the text field and disables OK.
            for (int i = 0; i < adapter.getCount(); ++i) {
                JSONObject item = adapter.getItem(i);
                if (i == position) {
                    boolean selected = !item.getBooleanValue("_selected");
                    item.put("_selected", selected);
                    mNewTagEditText.setText(selected ? item.getString("TagName") : "");
                    // This is the only place in the class that enables OK, so a typed name is
                    // accepted only after a tag has been selected.
                    mOkButton.setEnabled(selected);
                } else {
                    item.put("_selected", false);
                }
            }
            adapter.notifyDataSetChanged();
        });

        mOkButton = findViewById(R.id.btn_tag_manager_ok);
        mOkButton.setEnabled(false);
        mOkButton.setOnClickListener(v -> {
            Intent i = getIntent();
            // Returns the field's current text, which differs from the selected tag's name if the
            // user edited it after selecting.
            i.putExtra(EXTRA_OUT_SELECTED_TAG_NAME, mNewTagEditText.getText().toString());
            setResult(RESULT_OK, i);
            finish();
        });

        // Preset so that leaving without OK reports RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);

        loadTagList(1);
    }

    private void loadTagList(int page) {
        mTagListEmpty.setText("正在加载...");
        Map<String, String> params = new HashMap<>();
        params.put("module", "" + m_moduleId);
        params.put("dataId", "" + m_dataId);
        params.put("page", "" + page);
        // A fixed page size of 20 tags per request.
        params.put("pageSize", "" + 20);
        NetManager task = new NetManager(this);
        task.post("", "/Tag/LoadTags/", params, new StringCallback() {
            @Override
            public void onFinish() {
                mTagListEmpty.setText("暂无标签");
                // The grid was only a local in onCreate, so it is looked up again here.
                PullToRefreshGridView lv_tag_manager_list = findViewById(R.id.lv_tag_manager_list);
                lv_tag_manager_list.onRefreshComplete();
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONArray mytag = JSON.parseObject(response.body()).getJSONArray("mytag");
                // Page 1 replaces the list, while later pages append to it.
                if (page == 1) {
                    m_page = page;
                    mTagAdapter.clear();
                }
                // An empty page leaves m_page unchanged. For example, with m_page 2, a pull-up
                // requests page 3; if that page is empty, the next pull-up asks for page 3 again.
                if (mytag.size() == 0) {
                    mTagAdapter.notifyDataSetChanged();
                    return;
                }
                m_page = page;
                for (int i = 0; i < mytag.size(); ++i) {
                    JSONObject jsonObject = mytag.getJSONObject(i);
                    // Marks tags whose name equals the current text as selected, so a selection
                    // survives a reload.
                    jsonObject.put("_selected", jsonObject.getString("TagName").equals(mNewTagEditText.getText().toString()));
                    mTagAdapter.add(jsonObject);
                }
                mTagAdapter.notifyDataSetChanged();
            }
        });
    }
}
