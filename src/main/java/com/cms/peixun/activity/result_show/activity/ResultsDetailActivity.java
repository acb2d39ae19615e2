/*
 * Shows one harvest entry as two swipeable pages: details at index 0 and its reply list at index
 * 1. Tab clicks and page swipes both update tabindex, and through it the reply bar, which shows
 * only on the reply page. Short text and audio replies from the bar post straight to the reply
 * endpoint and, on a positive code, notify the reply list fragment through sendReply. The advanced
 * button opens ReplyActivity for a fuller editor. Its result carries a type that
 * onUserInputConfirm maps to an endpoint and parameters before handing the request to the reply
 * list fragment.
 */
package com.cms.peixun.activity.result_show.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.result_show.fragment.ResultsDetailFragment;
import com.cms.peixun.activity.result_show.fragment.ResultsReplyListFragment;
import com.cms.peixun.common.Constants;
import com.cms.peixun.fragment.adapter.FragmentAdapter;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.NoScrollViewPager;
import com.cms.peixun.widget.TabView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultsDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    Context  context  = this;
    TabView  tabView;
    TextView tv_go;

    NoScrollViewPager                   viewPager;
    private FragmentManager             fm;
    FragmentAdapter                     adapter;
    private List<BasePageTitleLazyFragment> fragmentList     = new ArrayList<>();
    ReplyBarView2                       replyBarView;
    /**
     * Both ids come from the intent with default 0. harvestId keys every request sent from here;
     * rootId goes only to the detail fragment.
     */
    int harvestId;
    int rootId;
    /**
     * Current page, 0 for details and 1 for replies; kept in step by tab clicks and page-change
     * callbacks, and read by showReplyBarView.
     */
    int                                 tabindex             = 0;
    /**
     * Master switch for the reply bar: when false, the bar stays hidden on every page.
     */
    boolean                             show_replyBarView    = true;
    ResultsDetailFragment               detailFragment;
    ResultsReplyListFragment            replyListFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results_detail);

        this.harvestId = getIntent().getIntExtra("harvestId", 0);
        this.rootId = getIntent().getIntExtra("rootId", 0);
        initView();
    }

    private void initView() {
        tabView = findViewById(R.id.tabView);
        tabView.setOnTabClickListener(new TabView.OnTabClickListener() {
            @Override public void onLeftClickListener() {
                tabindex = 0;
                changeFragment(tabindex);
            }

            @Override public void onRightClickListener() {
                tabindex = 1;
                changeFragment(tabindex);
            }
        });

        fm = getSupportFragmentManager();
        // Fragments are added in this order so list positions match tabindex: detail at 0, reply
        // list at 1. The null checks stop a second initView call from adding duplicates.
        if (this.detailFragment == null) {
            detailFragment = ResultsDetailFragment.getInstance(this.harvestId, this.rootId);
            fragmentList.add(detailFragment);
        }

        if (replyListFragment == null) {
            replyListFragment = ResultsReplyListFragment.getInstance(this.harvestId);
            fragmentList.add(replyListFragment);
        }
        adapter = new FragmentAdapter(fm, fragmentList);

        viewPager = findViewById(R.id.view_pager);
        //是否可以滚动
        viewPager.setNoScroll(false);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, two here, so neither page is destroyed when the other
        // is shown and replyListFragment stays usable for the callbacks that post replies.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Fires for swipes as well as for setCurrentItem, so the reply bar follows page
            // changes made either way.
            @Override public void onPageSelected(int position) {
                tabindex = position;
                showReplyBarView();
            }
        });

        replyBarView = (ReplyBarView2) findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String content) {
                // Empty text is dropped without a request; the audio path below has no such check.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                bindInputSendReply(content);
            }
        });
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String attIds) {
                bindInputAudioSendReply(attIds);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                Intent intent = new Intent();
                intent.setClass(context, ReplyActivity.class);
                intent.putExtra("content_tip", "回复内容");
                intent.putExtra("title", "回复");
                // The result comes back through onActivityResult under the same request code.
                startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });

        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);

        showReplyBarView();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so only a confirmed editor result reaches
        // onUserInputConfirm.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode){
            case Constants.REQUEST_reply:
                onUserInputConfirm(data);
                break;
        }
    }

    /**
     * Chooses endpoint and parameters from the editor's type extra: reference posts to ReplyRef,
     * add to ReplyComment, editReply to ReplyEdit, and editComment to CommentEdit with the id in
     * the path. A missing type, or any other value, goes to the plain Reply endpoint. Key spelling
     * differs per endpoint (replyid, replyId, harvestid) and is sent as written. replyId is 0 when
     * the extra is absent.
     */
    private void onUserInputConfirm(Intent data) {
        Bundle bundle =  data.getExtras();
        if (bundle == null){
            return;
        }
        String attachmentIds = bundle.getString("attachmentIds");
        String content = bundle.getString("content");
        String type = bundle.getString("type");
        long   replyId = bundle.getLong("replyId");
        String url =null;
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(type) && type.equals("reference")) {//引用评论
            params.put("attachmentIds", attachmentIds);
            params.put("contents", content);
            params.put("harvestId", "" + this.harvestId);
            params.put("replyid", "" + replyId);
            url = "/Api/Harvest/ReplyRef/";
        } else if (!TextUtils.isEmpty(type)&&type.equals("add")){//新增评论
            params.put("replyid", "" + replyId);
            params.put("harvestId", "" + this.harvestId);
            params.put("attachmentIds", attachmentIds);
            params.put("contents", content);
            url = "/Api/Harvest/ReplyComment/";
        } else if (!TextUtils.isEmpty(type)&&type.equals("editReply")){//编辑回复
            params.put("harvestId", "" + this.harvestId);
            params.put("attachmentIds", attachmentIds);
            params.put("contents", content);
            params.put("replyId", "" + replyId);
            url = "/Api/Harvest/ReplyEdit/";
        } else if (!TextUtils.isEmpty(type)&&type.equals("editComment")){//编辑评论
            // commentId is read from the intent's extras, default 0. With 15 the URL becomes
            // /Api/Harvest/CommentEdit/15, and the same id is also sent as a parameter.
            int commentId = data.getIntExtra("commentId",0);
            url = "/Api/Harvest/CommentEdit/" +commentId;
            params.put("harvestId", "" + this.harvestId);
            params.put("replyId", "" + replyId);
            params.put("commentId", "" + commentId);
            params.put("attachmentIds", attachmentIds);
            params.put("contents", content);
        } else{
            params.put("attachmentIds", attachmentIds);
            params.put("contents", content);
            params.put("harvestid", "" + this.harvestId);
            url = "/Api/Harvest/Reply/";
        }
        // The reply list fragment performs the request itself, so this path depends on that
        // fragment having been created in initView.
        replyListFragment._requestResultsReply(url, params);
    }


    //查看是否展示回复输入框
    private void showReplyBarView() {
        // Visible only when the switch is on and the reply page (index 1) is current. Every other
        // case uses GONE, so the bar takes no layout space.
        if (show_replyBarView){
            if(tabindex==1){
                replyBarView.setVisibility(View.VISIBLE);
            }else {
                replyBarView.setVisibility(View.GONE);
            }
        }else {
            replyBarView.setVisibility(View.GONE);
        }
    }

    /**
     * An audio reply posts its attachment ids with an empty contents string to the same endpoint
     * as text replies.
     */
    private void bindInputAudioSendReply(String attIds) {

        HashMap<String, String> params = new HashMap<>();
        params.put("attachmentIds", attIds);
        params.put("harvestId", "" + this.harvestId);
        params.put("contents", "");

        NetManager netManager = new NetManager(this.context);
        netManager.post("", "/Api/Harvest/Reply/", params, new StringCallback() {
            @Override public void onSuccess(Response<String> response) {

                try {
                    JSONObject res = JSON.parseObject(response.body());
                    // A code above 0 counts as success: the reply list is notified through
                    // sendReply, then IsShowAlert chooses between a dialog with AlertMessage and a
                    // toast with msg. A code of 0 or less only shows msg in a toast. If code or
                    // IsShowAlert is missing, unboxing throws and the catch prints the trace, so
                    // nothing is shown.
                    if (res.getInteger("code").intValue() > 0) {
                        replyListFragment.sendReply();

                        if (res.getBoolean("IsShowAlert")) {

                            String msg = res.getString("AlertMessage");
                            DialogUtils.showSingleButtonAlterDialog(context, "操作提示", msg, null);
                        } else {
                            String msg = res.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = res.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Text-only reply: delegates with an empty attachment-id string.
     */
    private void bindInputSendReply(String content) {
        bindInputSendReply(content, "");
    }

    private void bindInputSendReply(String content, String attIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("attachmentIds", attIds);
        params.put("contents", content);
        params.put("harvestId", "" + this.harvestId);

        NetManager netManager = new NetManager(this.context);
        netManager.post("", "/Api/Harvest/Reply/", params, new StringCallback() {
            @Override public void onSuccess(Response<String> response) {

                try {
                    JSONObject res = JSON.parseObject(response.body());
                    // Same response handling as the audio path: a code above 0 refreshes through
                    // sendReply and shows either the alert dialog or a toast; otherwise msg
                    // appears in a toast.
                    if (res.getInteger("code").intValue() > 0) {
                        replyListFragment.sendReply();

                        if (res.getBoolean("IsShowAlert")) {

                            String msg = res.getString("AlertMessage");
                            DialogUtils.showSingleButtonAlterDialog(context, "操作提示", msg, null);
                        } else {
                            String msg = res.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg = res.getString("msg");
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override public void onClick(View v) {
    }

    /**
     * setCurrentItem does not fire onPageSelected when the page is already current, so the reply
     * bar is also refreshed here directly.
     */
    public void changeFragment(int position) {
        viewPager.setCurrentItem(position);
        showReplyBarView();
    }
}
