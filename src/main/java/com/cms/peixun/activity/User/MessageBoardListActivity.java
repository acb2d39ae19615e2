/*
 * Lists the message-board feedback entries for one teacher user id, ten per page, with keyword
 * search. The listed entries come from a personal endpoint or a general one, depending on an
 * intent flag. loadMessageBoardList is the only loader. A search or a pull-down asks for page 1
 * and replaces the list. A pull-up, or reaching the last item, asks for m_page + 1 and appends.
 * m_page only moves forward when a page returns rows. Tapping an entry opens
 * MessageBoardDetailActivity with its FeedbackId.
 */
package com.cms.peixun.activity.User;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.StringDesignUtil;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter2;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class MessageBoardListActivity extends BaseFragmentActivity {
    /**
     * Required: a missing or non-positive teacher id closes the activity before any layout is set.
     */
    public static final String EXTRA_TEACHER_USERID = "teacherUserId";
    /**
     * When true, the list loads from GetMyNewFeedBackPager instead of GetNewFeedBackPager.
     */
    public static final String EXTRA_IS_MY_OWNER_MESSAGE = "isMyOwnerMessage";
    private int m_teacherUserId;
    private boolean m_is_my_message_board;
    private MessageBoardListAdapter mMessageBoardListAdapter;
    private PullToRefreshListView mMessageBoardListView;
    private EditText mKeywordEditView;
    /**
     * Highest page whose rows are in the adapter. It is reset to 1 on a page-1 load, and it is the
     * base for the next-page request.
     */
    private int m_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_teacherUserId = intent.getIntExtra(EXTRA_TEACHER_USERID, -1);
        if (m_teacherUserId <= 0) {
            finish();
            return;
        }

        m_is_my_message_board = intent.getBooleanExtra(EXTRA_IS_MY_OWNER_MESSAGE, false);

        setContentView(R.layout.activity_user_detail_message_board_list);

        mKeywordEditView = findViewById(R.id.et_user_detail_message_board_keyword);
        // The search key reloads page 1 with the typed keyword and hides the keyboard. Returning
        // true consumes the action, while other editor actions fall through.
        mKeywordEditView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadMessageBoardList(1, textView.getText().toString());
                KeyboardUtil.hideKeyboard(textView);
                return true;
            }
            return false;
        });

        TextView emptyView = findViewById(R.id.tv_user_detail_no_message_board);

        mMessageBoardListAdapter = new MessageBoardListAdapter(this);
        mMessageBoardListView = findViewById(R.id.lv_user_detail_message_board);
        mMessageBoardListView.setAdapter(mMessageBoardListAdapter);
        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        mMessageBoardListView.setMode(PullToRefreshBase.Mode.BOTH);
        mMessageBoardListView.setEmptyView(emptyView);
        mMessageBoardListView.setOnItemClickListener((adapterView, view, position, l) -> {
            // List positions are one ahead of adapter indices, so position 1 opens adapter item 0.
            JSONObject message = mMessageBoardListAdapter.getItem(position - 1);
            Intent intent1 = new Intent();
            intent1.setClass(MessageBoardListActivity.this, MessageBoardDetailActivity.class);
            intent1.putExtra("messageId", message.getIntValue("FeedbackId"));
            startActivity(intent1);
        });
        mMessageBoardListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessageBoardList(1, mKeywordEditView.getText().toString());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessageBoardList(m_page + 1, mKeywordEditView.getText().toString());
            }
        });
        // This can request the same next page as a pull-up; the duplicate check in onSuccess drops
        // the repeated response.
        mMessageBoardListView.setOnLastItemVisibleListener(() -> {
            loadMessageBoardList(m_page + 1, mKeywordEditView.getText().toString());
        });


        loadMessageBoardList(1, "");
    }

    private void loadMessageBoardList(final int page, String keyword) {
        // startTime, endTime and status are always sent as empty strings, so only teacher, keyword
        // and page narrow the query.
        String url = m_is_my_message_board ? "/api/bug/GetMyNewFeedBackPager" : "/api/bug/GetNewFeedBackPager";
        HashMap<String, String> args = new HashMap<>();
        args.put("size", "10");
        args.put("startTime", "");
        args.put("endTime", "");
        args.put("teacherUserId", m_teacherUserId + "");
        args.put("status", "");
        args.put("keyword", keyword);
        args.put("page", page + "");

        new NetManager(this).get("loadMessageBoardList", url, args, new StringCallback() {
            @Override
            public void onFinish() {
                // The refresh spinner is cleared after every request, whether it succeeded or
                // failed.
                mMessageBoardListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                Toast.makeText(MessageBoardListActivity.this, "留言加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int result = jsonObject.getIntValue("code");
                // Any code below 1 is treated as a failure, and the server's msg is shown as a
                // toast.
                if (result < 1) {
                    Toast.makeText(MessageBoardListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A later page that has already been appended is skipped.
                if (page > 1 && page <= m_page) {
                    return;
                }

                // A page-1 response replaces the list: m_page goes back to 1 and the old rows are
                // cleared before appending.
                if (page == 1) {
                    m_page = page;
                    mMessageBoardListAdapter.clear();
                }

                JSONArray data = jsonObject.getJSONArray("data");
                // An empty page notifies the adapter (so a cleared page-1 list shows the empty
                // view) but leaves m_page alone, so the next pull-up asks for the same page again.
                if (data.size() == 0) {
                    mMessageBoardListAdapter.notifyDataSetChanged();
                    return;
                }
                // For example, with m_page 2, a page-3 response sets m_page to 3 and appends its
                // rows. A second page-3 response is then dropped by the check above.
                m_page = page;
                for (int i = 0; i < data.size(); i++) {
                    JSONObject message = data.getJSONObject(i);
                    mMessageBoardListAdapter.add(message);
                }
                mMessageBoardListAdapter.notifyDataSetChanged();
            }
        });
    }

    private static class MessageBoardListAdapter extends BaseAdapter2<JSONObject, MessageBoardListAdapter.Holder> {

        public MessageBoardListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_user_detail_message_board_item, null);
            view.setTag(new Holder(view));
            return view;
        }

        @Override
        protected void fillView(Holder holder, JSONObject itemData, int position) {
            holder.fillView(itemData);

        }

        public static class Holder {
            private final TextView tv_content;
            private final TextView tv_userName;
            private final TextView tv_time;

            public Holder(View view) {
                tv_content = view.findViewById(R.id.tv_user_detail_message_board_item_content);
                tv_userName = view.findViewById(R.id.tv_user_detail_message_board_item_username);
                tv_time = view.findViewById(R.id.tv_user_detail_message_board_item_time);
            }

            public void fillView(JSONObject itemData) {
                int status = itemData.getIntValue("Status");
                // The content is prefixed with a bracketed reply label: "[已回复]" when status is 3,
                // "[未回复]" otherwise.
                String text = String.format("[%s]%s", status == 3 ? "已回复" : "未回复", itemData.getString("FeedContent"));

                // Offsets 1 to 4 bracket the three-character label between "[" and "]", coloring
                // it green when replied and red when not.
                SpannableStringBuilder builder = StringDesignUtil.getSpannableStringBuilder(text, status == 3 ? Color.GREEN : Color.RED, 1, 4);

                tv_content.setText(builder);
                tv_userName.setText(itemData.getString("RealName"));
                tv_time.setText(itemData.getString("CreateTime"));
            }
        }
    }
}
