/*
 * Shows one consultation in two tabs, details and replies, which share one container and are
 * switched by showing one fragment and hiding the other. Replies can come from the text bar, an
 * audio attachment, or the full ReplyActivity screen. All three post to /Api/Consult/Reply/, and a
 * successful post refreshes the reply list fragment. The detail fragment reports the status list
 * through a listener, and that list decides whether the reply bar stays hidden and whether
 * ReplyActivity gets must=false. onCreate must read consultid before initView, because the
 * fragments are built from it.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.fragmentdialog.DialogGo;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.ConsultStatusEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.fragment.FragmentConsultDetail;
import com.cms.peixun.modules.consult.fragment.FragmentConsultReplyList;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.cms.peixun.widget.TabView;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 咨询详情
 * */
public class ConsultDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds the activity itself and is reused for preferences, intents, the network manager,
     * dialogs and toasts.
     */
    Context context = this;
    TitleBarView titleBarView;
    TabView tabView;
    ReplyBarView2 replyBarView;
    FragmentManager fm;
    List<Fragment> fragmentList = new ArrayList<>();
    FragmentConsultDetail fragmentConsultDetail;
    FragmentConsultReplyList fragmentConsultReplyList;
    /**
     * Stays 0 when the intent has no "consultid" extra; it is sent as a string in every reply
     * request and passed to both fragments.
     */
    int consultid = 0;
    /**
     * 0 means the detail tab and 1 the reply tab; showReplyBarView reads it to decide the bar's
     * visibility.
     */
    int tabindex = 0;
    int myid = 0;
    /**
     * Once this class sets it to false (status listener or showReplyBar(false)), nothing here sets
     * it back to true, so the reply bar stays hidden on both tabs from then on.
     */
    boolean show_replyBarView = true;
    /**
     * Replaced wholesale by the detail fragment's listener; only its last element is read, as the
     * current status.
     */
    List<ConsultStatusEntity> statusList = new ArrayList<>();
    TextView tv_go;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_detail);
        // Must come before initView, since createFragment hands consultid to both fragment
        // factories.
        consultid = getIntent().getIntExtra("consultid", 0);
        // Defaults to 0 when no user id is stored; it is compared with ToUserId of the loaded
        // consultation.
        myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
        this.fm = getSupportFragmentManager();
        initView();
    }

    private void initView() {
        titleBarView = (TitleBarView) findViewById(R.id.title_bar);
        titleBarView.setTitle("咨询");
        tabView = (TabView) findViewById(R.id.tabView);
        // Each tab click stores the index first so showReplyBarView sees the new tab during
        // changeFragment.
        tabView.setOnTabClickListener(new TabView.OnTabClickListener() {
            @Override
            public void onLeftClickListener() {
                tabindex = 0;
                changeFragment(tabindex);
            }

            @Override
            public void onRightClickListener() {
                tabindex = 1;
                changeFragment(tabindex);
            }
        });
        replyBarView = (ReplyBarView2) findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String msg) {
                // Empty text is dropped without any request.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                bindInputSendReply(msg);
            }
        });
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String attachmentIds) {
                // Voice replies carry only attachment ids; the text body is sent empty.
                bindInputAudioSendReply(attachmentIds);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                Intent intent = new Intent();
                intent.setClass(context, ReplyActivity.class);
                // Only the latest status is checked; for ConsultType 3 or 4 the extra must=false
                // is added, otherwise no "must" extra is sent at all.
                if (statusList != null && statusList.size() > 0) {
                    int size = statusList.size();
                    int consultType = statusList.get(size - 1).ConsultType;
                    if (consultType == 3 || consultType == 4) {
                        intent.putExtra("must", false);
                    }
                }

                intent.putExtra("content_tip", "回复内容");
                intent.putExtra("title", "回复");
                // The result comes back in onActivityResult under Constants.REQUEST_reply.
                startActivityForResult(intent, Constants.REQUEST_reply);
            }
        });
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        createFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the one used when opening ReplyActivity from the advanced button.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_reply) {
            // The content and attachment ids returned by ReplyActivity go to the two-argument
            // send, so text and files travel in one request.
            String atts = data.getStringExtra("attachmentIds");
            String reply = data.getStringExtra("content");
            bindInputSendReply(reply, atts);
        }
    }

    /**
     * Posts an audio reply for the current consultId with type "0".
     */
    private void bindInputAudioSendReply(String attachmentIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("attachmentIds", attachmentIds);
        params.put("consultId", consultid + "");
        params.put("contents", "");//回复空内容
        params.put("type", "0");
        NetManager taskManager = new NetManager(context);
        // The path has no base prefix argument here; the first argument is an empty string.
        taskManager.post("", "/Api/Consult/Reply/", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject data = JSON.parseObject(response.body());
                    //code>0成功
                    int code = data.getInteger("code");
                    // For example, a body of {"code":1,"IsShowAlert":false,"msg":"ok"} refreshes
                    // the list and toasts "ok". A missing code or IsShowAlert fails on unboxing,
                    // and that failure is caught and only printed.
                    if (code > 0) {
                        fragmentConsultReplyList.sendReply();//发送完成之后刷新
                        //判断是否是弹窗
                        if (data.getBoolean("IsShowAlert")) {//需要弹窗提示用户的
                            String msg = data.getString("AlertMessage");
                            DialogUtils.showSingleButtonAlterDialog(context, "操作提示", msg, null);
                        } else {//提示用户一个比较简短的Toast信息应该就可以了
                            String msg = data.getString("msg");
                            Toast.makeText(ConsultDetailActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        //回复失败
                        String msg = data.getString("msg");
                        Toast.makeText(ConsultDetailActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Posts text plus optional attachment ids. It handles the response exactly like the audio
     * variant: the list is refreshed on code > 0, then either an alert dialog or a toast is shown.
     */
    private void bindInputSendReply(String msg, String attachmentIds) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("attachmentIds", attachmentIds);
        params.put("contents", msg);
        params.put("consultId", consultid + "");
        params.put("type", "0");
        NetManager taskManager = new NetManager(context);
        taskManager.post("", "/Api/Consult/Reply/", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject data = JSON.parseObject(response.body());
                    //code>0成功
                    int code = data.getInteger("code");
                    if (code > 0) {
                        fragmentConsultReplyList.sendReply();//发送完成之后刷新
                        //判断是否是弹窗
                        if (data.getBoolean("IsShowAlert")) {//需要弹窗提示用户的
                            String msg = data.getString("AlertMessage");
                            DialogUtils.showSingleButtonAlterDialog(context, "操作提示", msg, null);
                        } else {//提示用户一个比较简短的Toast信息应该就可以了
                            String msg = data.getString("msg");
                            Toast.makeText(ConsultDetailActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        //回复失败
                        String msg = data.getString("msg");
                        Toast.makeText(ConsultDetailActivity.this.context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Plain text reply from the bar, sent with an empty attachment list.
     */
    private void bindInputSendReply(String msg) {
        bindInputSendReply(msg, "");
    }

    private void createFragment() {
        if (fragmentConsultDetail == null) {
            // After recreation the fragment manager may already hold the fragment under this tag;
            // reusing it avoids adding a second copy.
            Fragment restoredDetail = fm.findFragmentByTag("consult_detail");
            fragmentConsultDetail = restoredDetail != null ? (FragmentConsultDetail) restoredDetail : FragmentConsultDetail.getInstance(consultid);
            fragmentConsultDetail.setGetConsultInfoListener(new FragmentConsultDetail.GetConsultInfoListener() {
                @Override
                public void getInfo(ConsultInfoEntity info, List<ConsultStatusEntity> statusLists) {
                    statusList = statusLists;
                    // Hides the bar only when the viewer is not the consultation's ToUserId and
                    // the latest ConsultType is 1 or 2. For example, ToUserId 5, myid 7 and last
                    // type 2 hides it, while myid 5 keeps it.
                    if (info.ToUserId != myid && statusList != null && statusList.size() > 0) {
                        int size = statusList.size();
                        int consultType = statusList.get(size - 1).ConsultType;
                        if (consultType == 1 || consultType == 2) {
                            boolean lastshow = show_replyBarView;
                            show_replyBarView = false;
                            showReplyBarView();
                        }
                    }
                }
            });
            fragmentList.add(fragmentConsultDetail);
        }
        if (fragmentConsultReplyList == null) {
            Fragment restoredReplyList = fm.findFragmentByTag("consult_reply_list");
            // A restored reply list keeps its own arguments, so consultid is only used when a new
            // instance is built.
            fragmentConsultReplyList = restoredReplyList != null ? (FragmentConsultReplyList) restoredReplyList : FragmentConsultReplyList.getInstance(consultid);
            fragmentList.add(fragmentConsultReplyList);
        }
        // Both fragments are added to the same container once, unless already restored, detail first and reply list second;
        // changeFragment relies on this order, with index 0 as detail and index 1 as replies.
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragmentList.get(0).isAdded()) {
            ft.add(R.id.container, fragmentList.get(0), "consult_detail");
        }
        if (!fragmentList.get(1).isAdded()) {
            ft.add(R.id.container, fragmentList.get(1), "consult_reply_list");
        }
        ft.show(fragmentList.get(0)).hide(fragmentList.get(1)).commitAllowingStateLoss();
    }

    //    根据状态显示与隐藏回复对话框
    private void showReplyBarView() {
        // The bar shows only when replies are allowed and the reply tab is active; a true flag on
        // tab 0 still gives GONE.
        if (show_replyBarView) {
            if (tabindex == 1) {//回复页
                replyBarView.setVisibility(View.VISIBLE);
            } else {
                replyBarView.setVisibility(View.GONE);
            }
        } else {
            replyBarView.setVisibility(View.GONE);
        }
    }

    private void changeFragment(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        if (index == 0) {
            ft.show(fragmentList.get(0)).hide(fragmentList.get(1)).commitAllowingStateLoss();
            // The detail tab hides both the reply bar and the jump button.
            replyBarView.setVisibility(View.GONE);
            tv_go.setVisibility(View.GONE);
        } else {
            ft.show(fragmentList.get(1)).hide(fragmentList.get(0)).commitAllowingStateLoss();
            // The bar is made visible first, and the later showReplyBarView call has the final say
            // and may hide it again.
            replyBarView.setVisibility(View.VISIBLE);
            show_replyBarView = show_replyBarView;
            showReplyBarView();
            // The jump button only appears on the reply tab, since it drives the reply list.
            tv_go.setVisibility(View.VISIBLE);
        }

    }

    private void loadDatasByGlobalNo(String globalno) {
        // Delegates to the reply list fragment, which must already exist from createFragment.
        fragmentConsultReplyList.loadDatasByGlobalNo(globalno);
    }

    private void showGoView() {
        // The text entered in the dialog is passed unchanged to the reply list loader.
        DialogGo dialog = DialogGo.getInstance(new DialogGo.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(String content) {
                loadDatasByGlobalNo(content);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }


    /**
     * Public entry for hiding the bar from outside. Passing true leaves the flag as it is, so it
     * cannot undo an earlier false.
     */
    public void showReplyBar(boolean show_reply_bar) {
        if (show_reply_bar) {
            show_replyBarView = show_replyBarView;
        } else {
            boolean lastshow = show_replyBarView;
            show_replyBarView = false;
        }
        showReplyBarView();
    }

    @Override
    public void onClick(View view) {
        // tv_go is the only view registered with this listener, so other ids fall through without
        // action.
        switch (view.getId()) {
            case R.id.tv_go:
                showGoView();
                break;
        }
    }
}
