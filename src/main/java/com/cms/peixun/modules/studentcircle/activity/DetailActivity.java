/*
 * Shows one exchange thread. It reads the exchange id and title from the launching intent, hosts a
 * ReplyListFragment for the replies, and loads the exchange's details from the server to fill the
 * heading and the participant id list. Replies typed in the bottom bar, or returned from the full
 * reply screen, go to the fragment through onUserInputConfirm. Date or user search results open
 * SearchDetailActivity with the exchange id and the participant ids fetched earlier. The more link
 * opens UserIndexActivity for this exchange.
 */
package com.cms.peixun.modules.studentcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.exchange.ExchangeShow;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.modules.studentcircle.fragment.ReplyListFragment;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener{


    Context context = this;

    FragmentManager fm;

    TitleBarView title_bar;

    /**
     * Id of the shown exchange. It is 0 when the intent carries none, and it is still used as is
     * in the URL and in every intent this screen sends.
     */
    long exchangeId;

    ReplyListFragment replyListFragment;

    ReplyBarView2 replyBarView;
    TextView tv_class_title;
    TextView tv_more;

    ExchangeShow exchangeInfo = null;
    /**
     * Title from the launching intent, or null if the extra is absent. It sets the title bar and
     * also decides which heading the server response fills in.
     */
    String title = "";
    /**
     * Participant ids as the server returns them. This stays empty until getExchangeInfo succeeds,
     * so a search started before then passes an empty string.
     */
    String exchangeUserIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameclass_studentcircle_detail);

        exchangeId = getIntent().getLongExtra("exchangeId", 0);
        title = getIntent().getStringExtra("title");

        // initView runs before the request so that tv_class_title exists when the response
        // arrives.
        initView();

        getExchangeInfo();
    }

    private void initView() {
        tv_class_title = findViewById(R.id.tv_class_title);
        tv_more = findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        replyBarView = findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String content) {
                // Wraps the typed text in an intent under the content key, so the fragment
                // receives the same shape it gets from a result intent.
                Intent backIntent = new Intent();
                backIntent.putExtra("content", content);
                replyListFragment.onUserInputConfirm(backIntent);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                Intent intent = new Intent();
                intent.setClass(context, ReplyActivity.class);
                intent.putExtra("content_tip", "回复内容");
                intent.putExtra("title", "回复");
                startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });

        title_bar = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            title_bar.setTitle(title);
        }

        // Looks for a fragment already in the container first, such as one restored after the
        // activity was recreated, so that a second copy is not added.
        if (replyListFragment == null) {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            replyListFragment = (ReplyListFragment) fm.findFragmentById(R.id.rl_container);
        }
        if (replyListFragment == null) {
            replyListFragment = ReplyListFragment.getInstance(exchangeId);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.rl_container, replyListFragment);
            transaction.commit();
            // Runs the add at once, so the fragment is attached before any send or result reaches
            // it.
            fm.executePendingTransactions();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results not marked OK are dropped, so a cancelled screen leaves this one unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_reply) {
                // Passes the reply screen's result intent straight to the fragment, which is the
                // same call the send bar makes.
                replyListFragment.onUserInputConfirm(data);
            } else if (requestCode == Constants.REQUEST_search_date) {
                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");

                Intent intent = new Intent();
                intent.setClass(context, SearchDetailActivity.class);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("exchangeId", exchangeId);
                intent.putExtra("exchangeUserIds", exchangeUserIds);
                startActivity(intent);
            } else if (requestCode == Constants.REQUEST_selectuser) {
                //user
                String users = data.getStringExtra("selectUsers");
                if (!TextUtils.isEmpty(users)) {
                    // Only the first chosen user is forwarded, serialized back to JSON for
                    // SearchDetailActivity to parse.
                    List<GraduallyUsersEntity> list = JSON.parseArray(users, GraduallyUsersEntity.class);
                    if (list != null && list.size() > 0) {
                        Intent intent = new Intent();
                        intent.setClass(context, SearchDetailActivity.class);
                        intent.putExtra("selectUser", JSON.toJSONString(list.get(0)));
                        intent.putExtra("exchangeId", exchangeId);
                        intent.putExtra("exchangeUserIds", exchangeUserIds);
                        startActivity(intent);
                    }
                }

            }
        }
    }


    private void getExchangeInfo(){
        String apiUrl = "/Exchange/GetExchangeInfo/" + exchangeId;

        HashMap<String, String> params = new HashMap<>();
        NetManager netManager = new NetManager(context);
        netManager.post("", apiUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // A missing Result or ExchangeInfo key, or a body that is not JSON, throws
                    // inside the try. The catch only prints the error, so the heading and
                    // exchangeUserIds keep their earlier values.
                    int Result = jsonObject.getInteger("Result");
                    if (Result > 0) {
                        JSONObject object = jsonObject.getJSONObject("ExchangeInfo");
                        exchangeInfo = JSON.parseObject(object.toJSONString(), ExchangeShow.class);

                        if(exchangeInfo != null){
                            // Any title other than the fixed label shows the server's title. A
                            // null title, or that exact label, shows the label itself.
                            if (title != null && !title.equals("师徒交流")) {
                                tv_class_title.setText(exchangeInfo.Title);
                            } else {
                                tv_class_title.setText("师徒交流");
                            }
                        }

                        // This is read whenever Result is positive, even if ExchangeInfo did not
                        // parse to an object.
                        exchangeUserIds = jsonObject.getString("ExchangeUserIds");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_more) {
            Intent intent = new Intent();
            intent.setClass(context, UserIndexActivity.class);
            intent.putExtra("exchangeId", exchangeId);
            startActivity(intent);
        }
    }
}
