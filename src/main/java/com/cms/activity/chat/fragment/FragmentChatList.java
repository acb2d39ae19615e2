/*
 * Shows the user's chat records in one list, with a keyword search that splits matches into a
 * contacts list and a groups list, and a pull-down refresh that reloads from the server. Records
 * come from GET /Message/GetMessageRecords into chatListAdapter, which feeds both the main list
 * and the search; contactsAdapter and groupAdapter only hold filtered copies of it. A refresh,
 * whether pulled or triggered by an EventBus message, clears chatListAdapter before reloading
 * because loadChatList appends. Tapping a row in any list opens ChatActivity with the record as
 * JSON, flagged as a group chat for record type 2.
 */
package com.cms.activity.chat.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.chat.activity.ChatActivity;
import com.cms.activity.chat.activity.ChatCreateActivity;
import com.cms.base.widget.NoScrollListView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.common.ChatUtils;
import com.cms.common.eventbus.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentChatList extends BasePageTitleLazyFragment{



    NoScrollListView listview_contacts;
    NoScrollListView listview_group;

    LinearLayout ll_search_view;
    EditText et_search;
    ImageView iv_add_chat;
    NoScrollListView listview_messages;
    /**
     * chatListAdapter holds every loaded record, while contactsAdapter and groupAdapter are
     * cleared and refilled from it on each non-empty search.
     */
    ChatListAdapter chatListAdapter,contactsAdapter,groupAdapter;

    PullToRefreshScrollView pullToRefreshScrollView;

    TextView tv_noresult_contacts,tv_noresult_group;

    View view;
    /**
     * Last submitted search text; when it is empty the plain message list is shown instead of the
     * search sections.
     */
    String keyword = "";
    /**
     * Logged-in user id from SharedPreferences, 0 when the key is unset; the search passes it to
     * ChatUtils.getChatMessage when matching message text.
     */
    int myid=0;
    @SuppressLint("ValidFragment")
    public FragmentChatList(String title){
        super(title);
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

        // This registration pairs with the unregister in onDestroyView; EventBus throws if the
        // same subscriber registers twice, so both calls must stay balanced when the view is
        // recreated.
        EventBus.getDefault().register(this);

        return view;
    }


    /**
     * Runs on the main thread because it touches the adapter. Only the exact refresh message
     * triggers a reload, and any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event){
        String message = event.getMessage();
        if(!TextUtils.isEmpty(message) && message.equals("Message_ChatListFragment_refresh")){
            // Clears first because loadChatList appends to the adapter; without this, each refresh
            // would duplicate every row.
            chatListAdapter.clear();
            chatListAdapter.notifyDataSetChanged();
            loadChatList();
        }

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView(){

        iv_add_chat = (ImageView)view.findViewById(R.id.iv_add_chat);
        iv_add_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChatCreateActivity.class);
                startActivity(intent);
            }
        });

        ll_search_view = (LinearLayout)view.findViewById(R.id.ll_search_view);
        pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pullToRefreshScrollView) ;
        // Only pull-from-start mode is set, so the pull-up callback below is not expected to run.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                chatListAdapter.clear();
                chatListAdapter.notifyDataSetChanged();
                loadChatList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        et_search = (EditText)view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){

                    // Hides the soft keyboard through the decor view's window token. peekDecorView
                    // returns null when the window has no view yet, hence the check.
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    keyword = et_search.getText().toString();

                    // An empty submission restores the full message list and hides the search
                    // sections.
                    if(TextUtils.isEmpty(keyword)){
                        ll_search_view.setVisibility(View.GONE);
                        listview_messages.setVisibility(View.VISIBLE);
                    }else{
                        ll_search_view.setVisibility(View.VISIBLE);
                        listview_messages.setVisibility(View.GONE);
                        contactsAdapter.clear();
                        groupAdapter.clear();

                        // The search runs locally over the records already loaded and sends no
                        // server query, so chats that arrived since the last load appear only
                        // after a refresh.
                        List<MessageRecordEntity> list = chatListAdapter.getList();
                        List<MessageRecordEntity> listContacts = new ArrayList<>();
                        List<MessageRecordEntity> listGroup = new ArrayList<>();

                        if(TextUtils.isEmpty(keyword)){
                            Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_SHORT).show();
                            return true;
                        }

                        // Split matching records into groups (type 2) and contacts (type 1)
                        for (int i=0; i<list.size(); i++){
                            if( list.get(i).Name.contains(keyword) ||
                            ChatUtils.getChatMessage(list.get(i),myid).contains(keyword)){

                                // A matching record whose RecordType is neither 1 nor 2 lands in
                                // neither list. For example, keyword "an" matches Name "Dan", and
                                // with type 1 that record goes to contacts.
                                if(list.get(i).RecordType == 2){
                                    listGroup.add(list.get(i));
                                }else if(list.get(i).RecordType == 1){
                                    listContacts.add(list.get(i));
                                }
                            }
                        }

                        // Each empty-result label follows its own list, so one section can show
                        // its no-result text while the other shows matches.
                        if(listContacts.size() == 0 ){
                            tv_noresult_contacts.setVisibility(View.VISIBLE);
                        }else{
                            tv_noresult_contacts.setVisibility(View.GONE);
                        }

                        if(listGroup.size() == 0 ){
                            tv_noresult_group.setVisibility(View.VISIBLE);
                        }else{
                            tv_noresult_group.setVisibility(View.GONE);
                        }

                        contactsAdapter.addAll(listContacts);
                        groupAdapter.addAll(listGroup);
                        contactsAdapter.notifyDataSetChanged();
                        groupAdapter.notifyDataSetChanged();
                    }

                    return true;
                }
                return false;
            }
        });

        listview_messages = (NoScrollListView)view.findViewById(R.id.listview_messages);
        listview_contacts = (NoScrollListView)view.findViewById(R.id.listview_contacts);
        listview_group = (NoScrollListView)view.findViewById(R.id.listview_group);

        // All three adapters are created before the EventBus registration in onCreateView, whose
        // handler clears and reloads chatListAdapter.
        chatListAdapter = new ChatListAdapter(getActivity());
        contactsAdapter = new ChatListAdapter(getActivity());
        groupAdapter = new ChatListAdapter(getActivity());

        listview_contacts.setAdapter(contactsAdapter);
        listview_group.setAdapter(groupAdapter);

        listview_messages.setAdapter(chatListAdapter);
        tv_noresult_contacts = (TextView)view.findViewById(R.id.tv_noresult_contacts);
        tv_noresult_group = (TextView)view.findViewById(R.id.tv_noresult_group);

        // None of the three lists has header views, so the clicked position indexes the list's
        // own adapter.
        AdapterView.OnItemClickListener openChat = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                go2ChatActivity((MessageRecordEntity) parent.getItemAtPosition(position));
            }
        };
        listview_messages.setOnItemClickListener(openChat);
        listview_contacts.setOnItemClickListener(openChat);
        listview_group.setOnItemClickListener(openChat);
    }


    private void go2ChatActivity(MessageRecordEntity item){

        // A record whose message text starts with this marker shows a toast and opens nothing.
        if(item.MessageText.startsWith("@@.@@DelGroup")){
            Toast.makeText(getActivity(),"该群已解散",Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = null;

        // Type 1 opens a one-to-one chat, and type 2 opens the same activity with isGroup set. Any
        // other type builds no intent, so the tap does nothing.
        if( item.RecordType == 1 ){
            intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);

        }else if( item.RecordType == 2 ){

            intent = new Intent();
            intent.setClass(getActivity(), ChatActivity.class);

            intent.putExtra("isGroup", true);

        }

        if(intent != null){
            // The whole record is passed as a JSON string under the chatRecord extra, and request
            // code 100 marks the result.
            intent.putExtra("chatRecord", JSON.toJSONString(item));
            startActivityForResult(intent,100);
        }

    }

    private void loadChatList(){
        HashMap<String,String> params = new HashMap<>();
        NetManager nm = new NetManager(getActivity());
        // Results are appended without clearing, so any caller that refreshes must clear
        // chatListAdapter first.
        nm.get("","/Message/GetMessageRecords",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A Result of 0 or less leaves the list unchanged. A missing Result or Data
                    // field throws, and the catch below only prints the error, so the list also
                    // stays as it was.
                    if(jsonObject.getInteger("Result") > 0){
                        List<MessageRecordEntity> list = JSON.parseArray(jsonObject.getJSONArray("Data").toJSONString(),MessageRecordEntity.class);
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
                // Stops the pull indicator once the request ends, including when parsing above
                // threw.
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Factory that passes the fixed title "chatlist" to the base fragment.
     */
    public static FragmentChatList getInstance(){
        return new FragmentChatList("chatlist");
    }


    /**
     * The first load calls loadChatList without clearing, so it relies on chatListAdapter still
     * being empty at that point.
     */
    @Override
    public void onLazyLoad() {
        loadChatList();
    }

}
