/*
 * Message list page that loads the user's message records from the server into chatListAdapter and
 * lets the user filter them on the device. onLazyLoad triggers the first load; a pull-down clears
 * the adapter and reloads, and onFinish ends the refresh animation. A keyboard search splits
 * matching loaded records into a contacts list (RecordType 1) and a group list (RecordType 2),
 * shown in place of the main list, while an empty keyword brings the main list back. Search works
 * only on records already held by chatListAdapter and makes no network call.
 */
package com.cms.peixun.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.ChatUtils;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.adapter.chat.ChatListAdapter;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表
 */
public class FragmentChatList extends BasePageTitleLazyFragment {
    View view;
    PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * The two lists shown in search mode; listview_messages holds the full record list.
     */
    NoScrollListView listview_contacts,listview_group;
    NoScrollListView listview_messages;
    ChatListAdapter chatListAdapter,contactsAdapter,groupAdapter;
    EditText et_search;
    TextView tv_noresult_contacts,tv_noresult_group;
    LinearLayout ll_search_view;
    /**
     * The last submitted search text.
     */
    String keyword = "";
    /**
     * Logged-in user id from SharedPreferences (default 0), passed to ChatUtils.getChatMessage
     * when records are matched.
     */
    int myid = 0;

    public FragmentChatList(String Tag) {
        super(Tag);
    }
    @Override
    public void onLazyLoad() {
        // Needs chatListAdapter and pullToRefreshScrollView, which initView creates.
        loadChatList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        myid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0);
        initView();
        return view;
    }

    private void initView(){
        ll_search_view = view.findViewById(R.id.ll_search_view);
        pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
        // Only pull-down is enabled, which is why onPullUpToRefresh does nothing.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // loadChatList appends with addAll, so the adapter must be cleared first or each
                // refresh would duplicate every record.
                chatListAdapter.clear();
                chatListAdapter.notifyDataSetChanged();
                loadChatList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        et_search = view.findViewById(R.id.et_search);
        // Only IME_ACTION_SEARCH is handled and returns true; other actions return false so the
        // default editor handling still runs.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //收起键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 软键盘回车
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    keyword = et_search.getText().toString();
                    // An empty keyword leaves search mode and shows the full list again.
                    if(TextUtils.isEmpty(keyword)){
                        ll_search_view.setVisibility(View.GONE);
                        listview_messages.setVisibility(View.VISIBLE);
                    }else{
                        ll_search_view.setVisibility(View.VISIBLE);
                        listview_messages.setVisibility(View.GONE);
                        // Both result adapters are emptied first so repeated searches do not pile
                        // up results.
                        contactsAdapter.clear();
                        groupAdapter.clear();
                        List<MessageRecordEntity> list = chatListAdapter.getList();
                        List<MessageRecordEntity> contacts = new ArrayList<>();
                        List<MessageRecordEntity> groups = new ArrayList<>();
                        for (int i = 0;i<list.size();i++){
                            // A record matches if its Name or its message text contains the
                            // keyword, a case-sensitive String.contains. Example: keyword "ab"
                            // with Name "abc" and RecordType 2 goes into groups. Matches with any
                            // other RecordType are dropped.
                            if(list.get(i).Name.contains(keyword) || ChatUtils.getChatMessage(list.get(i),myid).contains(keyword)){
                                if (list.get(i).RecordType == 2) {
                                    groups.add(list.get(i));
                                } else if(list.get(i).RecordType == 1) {
                                    contacts.add(list.get(i));
                                }
                            }
                        }
                        // Each section shows its own no-result label when it has no matches.
                        if(contacts.size()==0){
                            tv_noresult_contacts.setVisibility(View.VISIBLE);
                        }else{
                            tv_noresult_contacts.setVisibility(View.GONE);
                        }
                        if(groups.size()==0){
                            tv_noresult_group.setVisibility(View.VISIBLE);
                        }else{
                            tv_noresult_group.setVisibility(View.GONE);
                        }
                        contactsAdapter.addAll(contacts);
                        groupAdapter.addAll(groups);
                        contactsAdapter.notifyDataSetChanged();
                        groupAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });
        listview_messages = view.findViewById(R.id.listview_messages);

        listview_contacts = view.findViewById(R.id.listview_contacts);
        listview_group = view.findViewById(R.id.listview_group);
        // One adapter per list; search results are copied from chatListAdapter into the other two.
        chatListAdapter = new ChatListAdapter(getActivity());
        contactsAdapter= new ChatListAdapter(getActivity());
        groupAdapter = new ChatListAdapter(getActivity());
        listview_contacts.setAdapter(contactsAdapter);
        listview_group.setAdapter(groupAdapter);
        listview_messages.setAdapter(chatListAdapter);
        tv_noresult_contacts = view.findViewById(R.id.tv_noresult_contacts);
        tv_noresult_group = view.findViewById(R.id.tv_noresult_group);
    }

    private void loadChatList(){
        String BASE_URL = "";
        HashMap<String, String> httpParams = new HashMap<>();
        NetManager netManager = new NetManager(getActivity());
        netManager.get(BASE_URL, "/Message/GetMessageRecords", httpParams, new StringCallback() {
            @Override
            public void onSuccess(Response<String> data) {
                JSONObject json = null;
                int successed = 0;
                try {
                    json = JSON.parseObject(data.body());
                    // A "Result" greater than 0 means success. The "Data" array is re-serialized
                    // and parsed into MessageRecordEntity objects, which are appended to the main
                    // list.
                    successed = json.getInteger("Result");
                    if (successed > 0) {
                        List<MessageRecordEntity> list = JSON.parseArray(json.getJSONArray("Data").toJSONString(),MessageRecordEntity.class);
                        chatListAdapter.addAll(list);
                        chatListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates the fragment with the fixed tag "chatlist".
     */
    public static FragmentChatList getInstance() {
        String Tag = "chatlist";
        FragmentChatList fragment = new FragmentChatList(Tag);
        return fragment;
    }
}
