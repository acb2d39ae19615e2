/*
 * Shows a paged feed of articles in a pull-to-refresh list, lets the user post new articles,
 * praise or collect them, and read and write comments in a popup. Articles can be posted three
 * ways: text from the reply bar, audio keys from the reply bar, or a titled article returned by
 * ReplyActivity under request code 1000. Every server reply is a JSON body parsed with fastjson.
 * After a successful post or comment, the matching paging state goes back to page 1 and the list
 * is reloaded. The article list uses page and noMore, and the comment popup uses comments_page and
 * noMoreComments. The first load waits for onLazyLoad.
 */
package com.cms.peixun.activity.organization.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.UICommentPopwindow;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView2;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.adapter.workcircle.WorkcircleListAdapter;
import com.cms.peixun.bean.article.ArticleCommentEntity;
import com.cms.peixun.bean.article.ArticlesEntity;
import com.cms.peixun.common.utils.KeyboardUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * 师生圈
 */
public class WorkcircleFragment extends BasePageTitleLazyFragment {
    /**
     * Inflated root. initView looks up child views in it, and it anchors the comment popup and
     * keyboard hiding.
     */
    View view;
    ReplyBarView2 replyBarView;
    PullToRefreshListView pullToRefreshListView;
    TextView tv_noreuslt;
    WorkcircleListAdapter adapter;

    /**
     * Passes the same fixed title that the no-argument constructor uses.
     */
    public static WorkcircleFragment newInstance() {
        return new WorkcircleFragment("师生圈");
    }

    public WorkcircleFragment(String title) {
        super(title);
    }

    /**
     * Used by the system when the fragment is recreated.
     */
    public WorkcircleFragment() {
        super("师生圈");
    }


    /**
     * Read from shared preferences when the view is created, with 0 when no LOGIN_USER_ID is
     * stored.
     */
    int userid = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_org_workcircle, container, false);
        userid = SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0).intValue();
        // Must run after inflation, because initView looks up every widget inside view.
        initView();
        return view;
    }

    private void initView() {


        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        replyBarView = (ReplyBarView2) view.findViewById(R.id.reply_bar);
        replyBarView.setOnSendClickListener(new ReplyBarView2.OnSendClickListener() {
            @Override
            public void onSendClickListener(String edit_post) {
                // Blank text sends no request.
                if (TextUtils.isEmpty(edit_post))
                    return;
                // Text-only post: title and attachment ids go out as empty strings.
                addArticles(edit_post);
            }
        });
        replyBarView.setOnAdvenceButtonClickListener(new ReplyBarView2.OnAdvenceButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Opens the full editor with a required title input; its result comes back through
                // onActivityResult under request code 1000.
                Intent intent = new Intent();
                intent.setClass(getActivity(), ReplyActivity.class);
                intent.putExtra("showTitleInput", true);
                intent.putExtra("content_tip", "内容");
                intent.putExtra("must", true);
                intent.putExtra("title", "发布文章");
                startActivityForResult(intent, 1000);
            }
        });
        replyBarView.setOnAudioSendListener(new ReplyBarView2.OnAudioSendListener() {
            @Override
            public void onAudioSendListener(String audioFileKeys) {
                // An audio post sends the audio keys as attIds, with an empty title and empty
                // content.
                addArticles("", "", audioFileKeys);
            }
        });

        // The adapter holds ArticlesEntity items. The praise, collect and comment handlers change
        // these items in place, then call notifyDataSetChanged.
        adapter = new WorkcircleListAdapter(getActivity());
        adapter.setOnOptionsClickListener(new WorkcircleListAdapter.OnOptionsClickListener() {
            @Override
            public void onPraiseClick(int position, ArticlesEntity articlesEntity) {
                bindPraiseTap(position, articlesEntity);
            }

            @Override
            public void onCollectClick(int position, ArticlesEntity articlesEntity) {
                bindCollectTap(position, articlesEntity);
            }

            @Override
            public void onCommentClick(int position, ArticlesEntity articlesEntity) {
                bindShowCommentTap(articlesEntity);
            }
        });

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up load-more.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes _getArticleList clear the adapter before adding, so a
                // pull-down replaces the list instead of appending.
                page = 1;
                noMore = false;
                _getArticleList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the current page number. If noMore is already set, it only ends the
                // refresh animation after 500 ms.
                _getArticleList();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's OK result is handled; its content, attachmentIds and title extras map
        // onto the three-argument addArticles.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            String content = data.getStringExtra("content");
            String attIds = data.getStringExtra("attachmentIds");
            String title = data.getStringExtra("title");
            addArticles(title, content, attIds);
        }
    }

    private void addArticles(String content) {
        addArticles("", content, "");
    }

    /**
     * The same content is sent under both contents and contentext. The server's Message is always
     * toasted, and a Result above 0 counts as success and reloads the feed from page 1.
     */
    private void addArticles(String title, String content, String attIds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("attIds", attIds);
        params.put("title", title);
        params.put("contents", content);
        params.put("contentext", content);

        new NetManager(getActivity()).post("", "/Article/AddArticleJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    Toast.makeText(getActivity(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    // getInteger returns an Integer, so a missing Result throws on unboxing; the
                    // catch below swallows it and no reload happens.
                    int Result = jsonObject.getInteger("Result");
                    if (Result > 0) {
                        page = 1;
                        noMore = false;
                        _getArticleList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The most recently opened popup. The comment loaders push updates to it only while it is
     * showing.
     */
    UICommentPopwindow popwindow = null;

    /**
     * Each tap builds a new popup seeded with the article's cached CommentList. The listeners
     * capture the article, so send and pull actions always use its ArticleId.
     */
    private void bindShowCommentTap(final ArticlesEntity articlesEntity) {
        popwindow = new UICommentPopwindow(getActivity(), articlesEntity.CommentList);

        popwindow.setOnEventListener(new UICommentPopwindow.OnClickListener() {
            @Override
            public void onSendClick(String editTextSd) {

                if (TextUtils.isEmpty(editTextSd)) {
                    Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The comment goes to the article the popup was opened for.
                bindReplyTap(articlesEntity.ArticleId, editTextSd);
            }

            @Override
            public void onCloseClick() {
                KeyboardUtil.hideKeyboard(view);
                replyBarView.clearFocus();
                // Closing resets comment paging. These counters are shared by all articles, so the
                // next popup, for any article, starts at page 1.
                noMoreComments = false;
                comments_page = 1;
            }

            @Override
            public void onPullListDown() {
                comments_page = 1;
                noMoreComments = false;
                _getArticleCommentsList(articlesEntity.ArticleId);
            }

            @Override
            public void onPullListUp() {
                _getArticleCommentsList(articlesEntity.ArticleId);
            }
        });
        popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void bindReplyTap(long ArticleId, String replyContent) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", ArticleId + "");
        params.put("content", replyContent);
        // The client field is sent as the fixed value "7".
        params.put("client", "7");

        // The post itself goes through _operationComment, which reloads this article's comments
        // from the first page.
        _operationComment(ArticleId, "/Article/Comment", params, "comments");
    }

    /**
     * Any successful HTTP response, whatever its Result, toasts the Message and reloads comments
     * from page 1 so a new comment shows up.
     */
    private void _operationComment(final long ArticleId, String postUrl, HashMap<String, String> params, final String tag) {
        new NetManager(getActivity()).post("", postUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    String Message = jsonObject.getString("Message");


                    Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                    comments_page = 1;
                    noMoreComments = false;
                    _getArticleCommentsList(ArticleId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Comment paging state for whichever popup is open. It is reset on close, on pull-down and
     * after posting a comment.
     */
    int comments_page = 1;
    boolean noMoreComments = false;

    /**
     * 获取文章评论列表
     *
     * @param ArticleId
     */
    private void _getArticleCommentsList(final long ArticleId) {
        // When every comment is already loaded, no request is made. Only the popup's refresh
        // indicator is stopped after 500 ms, and only if the popup is still showing.
        if (noMoreComments) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (popwindow != null && popwindow.isShowing()) {
                        popwindow.setListviewOnRefreshComplete();
                    }
                }
            }, 500);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", ArticleId + "");
        params.put("page", comments_page + "");
        // Comments are fetched five per page.
        params.put("pagesize", "5");

        new NetManager(getActivity()).post("", "/Article/GetArticleCommentsListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = JSON.parseObject(response.body());
                    // Result is the article's total comment count. It is written into the
                    // article's CommentCount before the page is merged.
                    int Results = jsonObject.getInteger("Result");

                    reviewCommentsCount(ArticleId, Results);

                    // The first page wipes the cached list and the popup's list, so a reload does
                    // not duplicate comments.
                    if (comments_page == 1) {
                        clearArticleComments(ArticleId);
                    }

                    List<ArticleCommentEntity> datas = JSON.parseArray(jsonObject.getJSONArray("PageData").toJSONString(), ArticleCommentEntity.class);
                    addArticleComments(ArticleId, datas);

                    int CommentCount = getArticleCommentCount(ArticleId);

                    // Compares the cached count with the total. With Result 12: page 1 gives 5 <
                    // 12, so the next page is 2; page 2 gives 10 < 12, so the next page is 3; page
                    // 3 gives 12 ≥ 12, so noMoreComments is set.
                    if (CommentCount >= Results) {
                        noMoreComments = true;
                    } else {
                        comments_page++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear search by ArticleId that updates the first match only. An article not in the adapter
     * is left alone.
     */
    private void reviewCommentsCount(long articleId, int count) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (articleId == adapter.getItem(i).ArticleId) {
                adapter.getItem(i).CommentCount = count;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Empties only the first matching article, and clears the popup only while it is showing.
     */
    private void clearArticleComments(long articleId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (articleId == adapter.getItem(i).ArticleId) {
                adapter.getItem(i).CommentList.clear();
                adapter.notifyDataSetChanged();

                if (popwindow != null && popwindow.isShowing()) {
                    popwindow.clearComments();
                }
                break;
            }
        }
    }

    /**
     * Returns 0 when no item has this ArticleId, so the paging check then compares 0 with the
     * total.
     */
    private int getArticleCommentCount(long articleId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (articleId == adapter.getItem(i).ArticleId) {
                return adapter.getItem(i).CommentList.size();
            }
        }
        return 0;
    }

    private void addArticleComments(long articleId, List<ArticleCommentEntity> articleComments) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (articleId == adapter.getItem(i).ArticleId) {
                // Appends the page just parsed to the article's CommentList, and to the popup if
                // it is open.
                adapter.getItem(i).CommentList.addAll(articleComments);
                adapter.notifyDataSetChanged();

                if (popwindow != null && popwindow.isShowing()) {
                    popwindow.setComments(articleComments);
                }
                break;
            }
        }
    }

    /* 点赞操作 */
    private void bindPraiseTap(final int position, ArticlesEntity articlesEntity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("articleId", articlesEntity.ArticleId + "");

        new NetManager(getActivity()).post("", "/Article/Praise", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response.body());
                    boolean IsPraise = jsonObject.getBoolean("IsPraise");
                    int PraiseCount = jsonObject.getInteger("PraiseCount");

                    adapter.getItem(position).IsPraise = IsPraise;
                    adapter.getItem(position).PraiseCount = PraiseCount;
                    adapter.notifyDataSetChanged();
                    // The toast text follows the praise state the server returned.
                    if (IsPraise) {
                        Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "取消点赞", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks the remove or add endpoint from the article's current IsCollect. Model/module 7
     * appears in both the delete path and the add parameters.
     */
    private void bindCollectTap(final int position, final ArticlesEntity articlesEntity) {
        HashMap<String, String> params = new HashMap<>();
        String url = "";
        if (articlesEntity.IsCollect) {
            params.put("dataId", articlesEntity.ArticleId + "");
            url = "/Enshrine/DelEnshrineData/" + 7;
        } else {
            params.put("Model", "7");
            params.put("ModuleId", articlesEntity.ArticleId + "");
            url = "/Enshrine/AddEnshrine"; // POST
        }

        new NetManager(getActivity()).post("", url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The body is parsed only so that a non-JSON reply throws and skips the local
                    // toggle below.
                    JSON.parseObject(response.body());


                    // Branches on the captured entity's IsCollect value as it was before the
                    // request. The flag is flipped and CollectCount is moved by one locally,
                    // without server-supplied values.
                    if (articlesEntity.IsCollect) {
                        Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();

                        adapter.getItem(position).IsCollect = false;
                        adapter.getItem(position).CollectCount--;
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                        adapter.getItem(position).IsCollect = true;
                        adapter.getItem(position).CollectCount++;
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Feed paging state. page is the next page to request, and noMore stops further requests until
     * a pull-down or a successful post resets it.
     */
    int page = 1;
    boolean noMore = false;

    /*获取文章列表*/
    private void _getArticleList() {
        // Same short-circuit as the comment loader: no request, just end the refresh animation
        // after 500 ms.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // Ten articles per page, from all users (isMe 0), with praise lists included and read
        // state updated.
        params.put("pagesize", "10");
        params.put("id", "");
        params.put("isMe", "0");
        params.put("keyword", "");
        params.put("updateRead", "true");
        params.put("withPraiseList", "true");

        new NetManager(getActivity()).post("", "/Article/GetArticleListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {

                    JSONObject jsonObject = JSON.parseObject(response.body());
                    jsonObject.getInteger("needInit").intValue();
                    int Result = jsonObject.getInteger("Result");

                    // Page 1 clears the adapter first, so a refresh replaces the list instead of
                    // appending to it.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (Result > 0) {
                        tv_noreuslt.setVisibility(View.GONE);
                        List<ArticlesEntity> datas = JSON.parseArray(jsonObject.getJSONArray("PageData").toJSONString(), ArticlesEntity.class);
                        adapter.addAll(datas);
                        adapter.notifyDataSetChanged();


                        // Compares the cached count with the server total. With Result 25: after
                        // page 1 there are 10 items, so page becomes 2; after page 2 there are 20,
                        // so page becomes 3; after page 3 there are 25 ≥ 25, so noMore is set.
                        if (adapter.getCount() >= Result) {
                            noMore = true;
                        } else {
                            noMore = false;
                            page++;
                        }
                    } else {
                        // A Result of 0 or less shows the empty-state text. On page 1 the adapter
                        // has already been cleared.
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onLazyLoad() {
        _getArticleList();
    }

}
