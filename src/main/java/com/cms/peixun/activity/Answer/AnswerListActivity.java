/*
 * Fetches a list of question-answer contacts for a company name and shows each one's title.
 * onCreate reads the current user's avatar and gender from the intent, sets up the adapter and tap
 * handling, then calls LoadAnswerList. That method sends a GET request, and on success it appends
 * every element of the returned JSON array to the adapter. Tapping a row opens AnswerChatActivity
 * with that row's JSON item, the avatar and the gender.
 */
package com.cms.peixun.activity.Answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class AnswerListActivity extends BaseFragmentActivity {

    private ListView lv_answerList;
    private AnswerListAdapter m_adapter;
    private String m_me_avatar;
    /**
     * Defaults to 0 when the "me_gender" extra is absent.
     */
    private int m_me_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list);

        m_me_avatar = getIntent().getStringExtra("me_avatar");
        m_me_gender = getIntent().getIntExtra("me_gender", 0);

        m_adapter = new AnswerListAdapter(this);
        lv_answerList = (ListView)findViewById(R.id.listview);
        lv_answerList.setAdapter(m_adapter);
        lv_answerList.setOnItemClickListener((parent, view, position, id) -> {
            // This plain ListView uses the position directly as the adapter index.
            JSONObject item = m_adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(this, AnswerChatActivity.class);
            intent.putExtra("user", item);
            intent.putExtra("me_avatar", m_me_avatar);
            intent.putExtra("me_gender", m_me_gender);
            startActivity(intent);
        });
        String companyName = getIntent().getStringExtra("companyName");
        // When companyName is null or empty, the request uses the fixed name "electricitysaas".
        if(companyName == null || companyName.isEmpty()) companyName = "electricitysaas";
        LoadAnswerList(companyName);
    }

    private void LoadAnswerList(String companyName){
        Map<String, String> params = new HashMap<String, String>();//请求参数
        params.put("companyName", companyName);
        // Only onSuccess is overridden, so the adapter is changed only when the request succeeds.
        new NetManager(this).get("load_answer_list",
                "/api/leader/users/get/questionanswer/personlist",// 请求网址
                params, // 请求参数
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body must parse as a JSON array; each element is cast to JSONObject
                        // and appended to whatever the adapter already holds.
                        for(Object item : JSON.parseArray(response.body()))
                            m_adapter.add((JSONObject) item);
                        m_adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Rows are inflated in getView, and fillView hands each JSON item to the row's holder, which
     * writes its "title" value.
     */
    private class AnswerListAdapter extends BaseAdapter<JSONObject, AnswerListAdapter.AnswerListAdapterHolder> {

        public AnswerListAdapter(Context context) {
            super(context);
        }

        @Override
        protected View getView(int position) {
            View view = mInflater.inflate(R.layout.activity_answer_list_item, null);
            view.setTag(new AnswerListAdapterHolder(view));
            return view;
        }

        @Override
        protected void fillView(AnswerListAdapterHolder holder, JSONObject item, int position) {
            holder.fillView(item);
        }

        public class AnswerListAdapterHolder {
            private ImageView iv_icon;
            private TextView tv_answer_title;

            /**
             * Only the title view is looked up here, so the holder never assigns iv_icon.
             */
            public AnswerListAdapterHolder(View view){
                tv_answer_title = (TextView)view.findViewById(R.id.tv_answer_title);
            }

            public void fillView(JSONObject item){
                tv_answer_title.setText(item.getString("title"));
            }
        }
    }
}
