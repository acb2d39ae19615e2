/*
 * Shows one public class as two swipeable pages, a detail fragment and a reply list fragment, both
 * built from the publicclassid extra and switched by the two tabs of a TabView2. When a reply
 * screen returns with RESULT_OK for Constants.REQUEST_reply, onUserInputConfirm picks an endpoint
 * path and form fields from the returned type. It then hands both to the reply list fragment,
 * which sends the request.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.common.Constants;
import com.cms.peixun.fragment.adapter.FragmentAdapter;
import com.cms.peixun.modules.publicclass.fragment.DetailFragment;
import com.cms.peixun.modules.publicclass.fragment.ReplyListFragment;
import com.cms.peixun.widget.NoScrollViewPager;
import com.cms.peixun.widget.TabView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicclassDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
    FragmentManager fm;
    Context context = this;
    DetailFragment detailFragment;
    ReplyListFragment replyListFragment;
    private List<BasePageTitleLazyFragment> fragmentList = new ArrayList<>();
    NoScrollViewPager viewPager;
    RelativeLayout rl_container;
    TabView2 tabView;
    FragmentAdapter adapter;
    /**
     * Id of the shown public class, 0 when the launching intent has no publicclassid extra; it is
     * also part of the ReplyEdit and Reply paths.
     */
    int publicclassid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_detail);
        this.publicclassid = getIntent().getIntExtra("publicclassid", 0);
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        viewPager = findViewById(R.id.view_pager);
        tabView = findViewById(R.id.tabView);
        // The left tab opens page 0 and the right tab page 1, which match the order the fragments
        // are added to fragmentList below.
        tabView.setOnTabClickListener(new TabView2.OnTabClickListener() {
            @Override
            public void onLeftClickListener() {
                viewPager.setCurrentItem(0);
            }

            @Override
            public void onRightClickListener() {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setNoScroll(false);
        rl_container = findViewById(R.id.rl_container);
        // The null checks create each fragment at most once per activity instance, and the add
        // order fixes which page each one is.
        if (detailFragment == null){
            detailFragment = DetailFragment.getInstance(publicclassid);
            fragmentList.add(detailFragment);
        }
        if (replyListFragment == null){
            replyListFragment = ReplyListFragment.getInstance(publicclassid);
            fragmentList.add(replyListFragment);
        }
        adapter = new FragmentAdapter(fm, fragmentList);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, 2 here, so neither fragment is torn down when
        // the user switches pages.
        viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount()); // 避免切换回来的时候从第一页开始loading;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == Constants.REQUEST_reply) {
            onUserInputConfirm(data);
        }
    }

    /**
     * The type extra picks the endpoint. reference posts to ReplyRef/replyId, add goes to
     * ReplyComment with replyid in the body, editReply goes to ReplyEdit/publicclassid and
     * editComment to CommentEdit/commentId. A null or any other type posts a new reply to
     * Reply/publicclassid; for example, type reference with replyId 42 gives
     * /PublicClass/ReplyRef/42.
     */
    private void onUserInputConfirm(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        String attachmentIds = bundle.getString("attachmentIds");
        String content = bundle.getString("content");
        String type = bundle.getString("type");
        // Bundle.getLong gives 0 when replyId is absent, so such a request carries 0 in its path
        // or body.
        long replyId = bundle.getLong("replyId");



        HashMap<String, String> _params = new HashMap<>();
        String path = "";
        if (!TextUtils.isEmpty(type) && type.equals("reference")) {
            path = "/PublicClass/ReplyRef/"+replyId;
            // Only this branch names the attachment field attachmentIds; every other branch sends
            // it as attach.
            _params.put("attachmentIds", attachmentIds);
            _params.put("replyHtml", content);
            _params.put("smsRemindReplyer", "false");
            _params.put("smsRemindUserIds", "");
        } else if (!TextUtils.isEmpty(type) && type.equals("add")) {
            path = "/PublicClass/ReplyComment/";
            _params.put("replyid", replyId + "");
            _params.put("attach", attachmentIds);
            _params.put("replyHtml", content);
            _params.put("smsRemindReplyer", "false");
            _params.put("smsRemindUserIds", "");
        } else if (!TextUtils.isEmpty(type) && type.equals("editReply")) {
            path = "/PublicClass/ReplyEdit/" + publicclassid;
            _params.put("attach", attachmentIds);
            _params.put("replyHtml", content);
            _params.put("replyId", replyId + "");
        } else if (!TextUtils.isEmpty(type) && type.equals("editComment")) {
            // commentId is read from the intent rather than the bundle and is 0 when absent.
            int commentId = data.getIntExtra("commentId", 0);
            path = "/PublicClass/CommentEdit/" + commentId;
            _params.put("replyId", replyId + "");
            _params.put("newComment", content);
            _params.put("replyHtml", content);
            _params.put("attach", attachmentIds);
        } else {
            path = "/PublicClass/Reply/" + publicclassid;
            _params.put("attach", attachmentIds);
            _params.put("replyHtml", content);
            _params.put("replyText", content);
            _params.put("smsRemindReplyer", "false");
            _params.put("smsRemindUserIds", "");
        }

        replyListFragment._requestResultsReply(path, _params);
    }

    @Override
    public void onClick(View v) {
    }
}
