/*
 * Shows one article with its like, forward, favorite and comment lists in a pull-to-refresh list,
 * and lets the user like, favorite, forward or comment on it. onCreate reads the article id and
 * calls loadArticleDetail. That call stores the server's article object in m_articleDetail and
 * updates the four counter views along the bottom. It then either loads comment page 1, which
 * rebuilds the whole list, or refreshes only the summary rows at the top. Like and favorite change
 * m_articleDetail before their request is sent. finish() sends the resulting counts back to the
 * caller.
 */
package com.cms.peixun.activity.StudentCircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StudentCircleMyStudentArticleCommentActivity extends BaseFragmentActivity {

    /**
     * Result extras that finish() writes for the caller. EXTRA_ARTICLE_ID is also read from the
     * incoming intent and passed on to the forward and comment screens.
     */
    public static final String EXTRA_ARTICLE_NEW_ADMIRE_COUNT = "newAdmireCount";
    public static final String EXTRA_ARTICLE_NEW_FORWARD_COUNT = "newForwardCount";
    public static final String EXTRA_ARTICLE_NEW_FAVORITE_COUNT = "newFavoriteCount";
    public static final String EXTRA_ARTICLE_NEW_COMMENT_COUNT = "newCommentCount";
    public static final String EXTRA_ARTICLE_IS_ADMIRE = "isAdmire";
    public static final String EXTRA_ARTICLE_IS_FAVORITE = "isFavorite";
    public static final String EXTRA_ARTICLE_ID = "articleId";
    public static final String EXTRA_ARTICLE_POSITION = "position";
    /**
     * Request codes that onActivityResult uses to tell the comment screen's result from the
     * forward screen's.
     */
    private static final int REQUEST_CODE_DO_COMMENT = 2;
    private static final int REQUEST_CODE_DO_FORWARD = 1;

    private ArticleCommentAdapter mArticleCommentAdapter;
    /**
     * Article id from the launching intent. Values below 1, including the default 0 when the extra
     * is absent, close the screen at once.
     */
    private int m_ArticleId;
    /**
     * Last comment page that returned rows. Pull-up asks for m_page + 1, and loadArticleComments
     * advances this only when that page is non-empty.
     */
    private int m_page;
    private PullToRefreshListView mArticleCommentListView;
    /**
     * Server "Data" object for the article. It stays null until the first successful detail load.
     * doAdmire, doForward, doFavorite and doComment return early while it is null, and finish()
     * uses it to choose between RESULT_OK and RESULT_CANCELED.
     */
    private JSONObject m_articleDetail;
    private TextView mTextViewAdmires;
    private TextView mTextViewForward;
    private TextView mTextViewComment;
    private TextView mTextViewFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_circle_my_student_article_comment);
        m_page = 1;
        m_ArticleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, 0);
        mArticleCommentAdapter = new ArticleCommentAdapter(this);
        mArticleCommentListView = (PullToRefreshListView) findViewById(R.id.ptrlv_student_circle_detail_my_student_article_comment_list);
        mArticleCommentListView.getRefreshableView().setSelector(R.color.transparent);
        // BOTH enables both gestures: pulling down reloads the detail and comment page 1, and
        // pulling up appends the next comment page.
        mArticleCommentListView.setMode(PullToRefreshBase.Mode.BOTH);
        mArticleCommentListView.setAdapter(mArticleCommentAdapter);
        mArticleCommentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing true chains into loadArticleComments(1, true) on success, which clears
                // the list and rebuilds it from scratch.
                loadArticleDetail(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadArticleComments(m_page + 1, false);
            }
        });
        mArticleCommentListView.setOnItemClickListener((parent, view, position, id) -> {
            // The click position is shifted down by one before the adapter lookup, so list
            // position 1 maps to adapter item 0.
            final JSONObject select = mArticleCommentAdapter.getItem(position - 1);
            // Only top-level comment rows open the menu. Detail, summary and child-reply rows are
            // ignored.
            if (select.getIntValue("VIEW_TYPE") != ArticleCommentAdapter.VIEW_TYPE_COMMENT) {
                return;
            }
            // The comment's UserId is compared with the stored login user id, which defaults to 0
            // when it was never saved.
            int userId = SharedPreferencesUtils.getInstance(this).getParam("LOGIN_USER_ID", 0).intValue();
            int commentId = select.getIntValue("CommentId");
            final int toUserId = select.getIntValue("UserId");
            final String toUserName = select.getString("RealName");
            List<DialogUtils.Menu> menuList = new ArrayList<>();
            // The user's own comment offers menu ids 1 (edit) and 2 (delete); anyone else's offers
            // 3 (reply). Id 4 (cancel) is always appended last. The dialog callback below
            // dispatches on these ids.
            if (toUserId == userId) {
                menuList.add(new DialogUtils.Menu(1, "修改", 0xFF000000, 0, 20, 0, 0));
                menuList.add(new DialogUtils.Menu(2, "删除", 0xFF000000, 0, 20, 0, 0));
            } else {
                menuList.add(new DialogUtils.Menu(3, "回复", 0xFF000000, 0, 20, 0, 0));
            }
            menuList.add(new DialogUtils.Menu(4, "取消", 0xFF888888, 0, 20, 0, 0));
            DialogUtils.showPopupMenuFromBottom(this, menuList, (which, menu) -> {
                if (menu.id == 4) {
                    return;
                }
                if (menu.id == 3) {
                    // A reply passes the clicked comment's id and its author, so the compose
                    // screen knows which comment and person it answers.
                    doComment(CommentAction.Reply, commentId, toUserId, toUserName);
                } else if (menu.id == 2) {
                    doComment(CommentAction.Delete, commentId, 0, null);
                } else if (menu.id == 1) {
                    doComment(CommentAction.Edit, commentId, 0, null);
                }
            });
        });

        mTextViewAdmires = (TextView) findViewById(R.id.tv_student_circle_detail_my_student_article_comment_admires);
        mTextViewAdmires.setOnClickListener(v -> doAdmire());
        mTextViewForward = (TextView) findViewById(R.id.tv_student_circle_detail_my_student_article_comment_forwards);
        mTextViewForward.setOnClickListener(v -> doForward());
        mTextViewComment = (TextView) findViewById(R.id.tv_student_circle_detail_my_student_article_comment_comments);
        mTextViewComment.setOnClickListener(v -> doComment(CommentAction.New, 0, 0, null));
        mTextViewFavorite = (TextView) findViewById(R.id.tv_student_circle_detail_my_student_article_comment_favorites);
        mTextViewFavorite.setOnClickListener(v -> doFavorite());

        // finish is posted with zero delay rather than called directly, so it runs after onCreate
        // returns. m_articleDetail is still null at that point, so the result is RESULT_CANCELED.
        if (m_ArticleId < 1) {
            mArticleCommentListView.postDelayed(this::finish, 0);
        } else {
            loadArticleDetail(true);
        }
    }

    @Override
    public void finish() {
        // The counts are written into the launching intent itself, so any extras the caller put
        // there travel back along with them. If no detail was ever loaded, the caller gets
        // RESULT_CANCELED with no new counts.
        if (m_articleDetail != null) {

            Intent intent = getIntent();
            intent.putExtra(EXTRA_ARTICLE_NEW_ADMIRE_COUNT, m_articleDetail.getIntValue("PraiseCount"));
            intent.putExtra(EXTRA_ARTICLE_NEW_FORWARD_COUNT, m_articleDetail.getIntValue("TransCount"));
            intent.putExtra(EXTRA_ARTICLE_NEW_FAVORITE_COUNT, m_articleDetail.getIntValue("CollectCount"));
            intent.putExtra(EXTRA_ARTICLE_NEW_COMMENT_COUNT, m_articleDetail.getIntValue("CommentCount"));
            intent.putExtra(EXTRA_ARTICLE_IS_ADMIRE, m_articleDetail.getBooleanValue("IsPraise"));
            intent.putExtra(EXTRA_ARTICLE_IS_FAVORITE, m_articleDetail.getBooleanValue("IsCollect"));
            setResult(RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished forward is counted locally instead of reloading: for example, TransCount 3
        // becomes 4 and the counter view shows "4". A null data intent returns without any change.
        if (requestCode == REQUEST_CODE_DO_FORWARD) {
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                int transCount = m_articleDetail.getIntValue("TransCount");
                transCount++;
                m_articleDetail.put("TransCount", transCount);
                mTextViewForward.setText(String.format("%d", transCount));
            }
        } else if (requestCode == REQUEST_CODE_DO_COMMENT) {
            if (data == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // A successful comment reloads the detail and then comment page 1, so the new
                // comment and the new CommentCount both appear.
                loadArticleDetail(true);
            }
        }
    }

    /**
     * Toggles the like state before the request is sent. For example, PraiseCount 5 with IsPraise
     * false becomes 6 and true, and the icon turns highlighted. Liking again takes it back to 5
     * and false.
     */
    private void doAdmire() {
        if (m_articleDetail == null) {
            return;
        }

        int praiseCount = m_articleDetail.getIntValue("PraiseCount");
        boolean isAdmire = m_articleDetail.getBooleanValue("IsPraise");
        m_articleDetail.put("PraiseCount", praiseCount + (isAdmire ? (-1) : 1));
        m_articleDetail.put("IsPraise", !isAdmire);
        mTextViewAdmires.setText(String.format("%d", praiseCount + (isAdmire ? (-1) : 1)));
        if (!isAdmire) {
            mTextViewAdmires.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_praise_highlighted, 0, 0, 0);
        } else {
            mTextViewAdmires.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_praise, 0, 0, 0);
        }

        HashMap<String, String> mapPostData = new HashMap<>();
        mapPostData.put("ArticleId", m_articleDetail.getIntValue("ArticleId") + "");
        // The same request, carrying only ArticleId, is sent for both like and unlike. A Result of
        // 0 or more reloads the detail without comments, which refreshes only the summary rows so
        // the liker names update. A negative Result returns without reloading.
        new NetManager(this).post("onArticleAdmire", "/Article/Praise", mapPostData, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                JSONObject json = JSON.parseObject(response.body());
                int result = json.getIntValue("Result");
                if (result < 0) {
                    return;
                }

                loadArticleDetail(false);

            }

        });
    }

    private void doForward() {

        if (m_articleDetail == null) {
            return;
        }

        Intent i = new Intent();
        i.setClass(this, StudentCircleMyStudentArticleDoForwardActivity.class);
        i.putExtra(EXTRA_ARTICLE_ID, m_articleDetail.getIntValue("ArticleId"));
        startActivityForResult(i, REQUEST_CODE_DO_FORWARD);

    }

    /**
     * Toggles the favorite state before the request is sent. isFavorite holds the state before the
     * flip, and it decides both the new count and which endpoint is called. For example,
     * CollectCount 2 with IsCollect true becomes 1 and false, and the delete endpoint is used.
     */
    private void doFavorite() {

        if (m_articleDetail == null) {
            return;
        }

        int collectCount = m_articleDetail.getIntValue("CollectCount");
        boolean isFavorite = m_articleDetail.getBooleanValue("IsCollect");
        m_articleDetail.put("CollectCount", collectCount + (isFavorite ? (-1) : 1));
        m_articleDetail.put("IsCollect", !isFavorite);
        mTextViewFavorite.setText(String.format("%d", m_articleDetail.getIntValue("CollectCount")));
        if (!isFavorite) {
            mTextViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_collection_highlighted, 0, 0, 0);
        } else {
            mTextViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_collection_nor, 0, 0, 0);
        }

        HashMap<String, String> mapPostData2 = new HashMap<>();
        String url = "";
        if (isFavorite) {
            mapPostData2.put("dataId", m_articleDetail.getIntValue("ArticleId") + "");
            url = "/Enshrine/DelEnshrineData/7";
        } else {
            mapPostData2.put("Model", "7");
            mapPostData2.put("ModuleId", m_articleDetail.getIntValue("ArticleId") + "");
            url = "/Enshrine/AddEnshrine";
        }
        // The detail is reloaded, with only the summary rows rebuilt, whatever the response body
        // contains.
        new NetManager(this).post("", url, mapPostData2, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                loadArticleDetail(false);
            }

        });

    }

    private enum CommentAction {
        New,
        Reply,
        Edit,
        Delete
    }

    /**
     * New and Reply open the compose screen under REQUEST_CODE_DO_COMMENT, and onActivityResult
     * reloads the list when it returns RESULT_OK. Reply also sends the target comment id, its
     * author's id and the author's name.
     */
    private void doComment(CommentAction action, int toCommentId, int toUserId, String toUserName) {

        if (m_articleDetail == null) {
            return;
        }

        if (action == CommentAction.New) {
            Intent i = new Intent();
            i.setClass(this, StudentCircleMyStudentArticleDoCommentActivity.class);
            i.putExtra(EXTRA_ARTICLE_ID, m_articleDetail.getIntValue("ArticleId"));
            startActivityForResult(i, REQUEST_CODE_DO_COMMENT);
        } else if (action == CommentAction.Reply) {
            Intent i = new Intent();
            i.setClass(this, StudentCircleMyStudentArticleDoCommentActivity.class);
            i.putExtra(EXTRA_ARTICLE_ID, m_articleDetail.getIntValue("ArticleId"));
            i.putExtra("toCommentId", toCommentId);
            i.putExtra("toUserId", toUserId);
            i.putExtra("toUserName", toUserName);
            startActivityForResult(i, REQUEST_CODE_DO_COMMENT);
        } else if (action == CommentAction.Edit) {

        } else if (action == CommentAction.Delete) {

        }
    }

    /**
     * Holds one flat list of JSONObjects, each tagged with a "VIEW_TYPE" key. The add methods keep
     * this order: detail first, then the like, forward and favorite summary rows, then each
     * comment directly followed by its child replies.
     */
    private static class ArticleCommentAdapter
            extends BaseAdapter<JSONObject, ArticleCommentAdapter.ArticleCommentAdapterHolder> {

        private static final int VIEW_TYPE_DETAIL = 1;
        private static final int VIEW_TYPE_ADMIRES = 2;
        private static final int VIEW_TYPE_FORWARD = 3;
        private static final int VIEW_TYPE_FAVORITE = 4;
        private static final int VIEW_TYPE_COMMENT = 5;
        private static final int VIEW_TYPE_COMMENT_CHILD = 6;

        /**
         * getItemViewType returns the tag values 1 to 6, and ListView requires every returned type
         * to be below getViewTypeCount.
         */
        private static final int VIEW_TYPE_COUNT = 6;

        private final String host;
        private final String port;


        public ArticleCommentAdapter(Context context) {
            super(context);
            // Host and port are read once, when the adapter is built. fillView prefixes them to
            // each relative "Avatar" path to form an http address on that host and port.
            this.host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "");
            this.port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");

        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getIntValue("VIEW_TYPE");
        }

        /**
         * Copies every key into a new object tagged DETAIL, so the shared m_articleDetail itself
         * never gets a VIEW_TYPE. Any older detail row is dropped, the new one goes first, and all
         * other rows keep their order after it.
         */
        public void addDetail(JSONObject data) {
            JSONObject json = new JSONObject();
            json.put("VIEW_TYPE", VIEW_TYPE_DETAIL);
            for (final String key : data.keySet()) {
                json.put(key, data.get(key));
            }
            List<JSONObject> allList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") != VIEW_TYPE_DETAIL) {
                    allList.add(getItem(i));
                }
            }
            clear();
            add(json);
            addAll(allList);
        }

        /**
         * Rebuilds the list with the new like row placed directly after the detail row, and drops
         * any old like row so only one exists. For example, [detail, like, comment, reply] becomes
         * [detail, newLike, comment, reply]. Any row other than a detail or like row goes after
         * it.
         */
        public void addAdmires(JSONObject article) {
            JSONObject json = new JSONObject();
            json.put("VIEW_TYPE", VIEW_TYPE_ADMIRES);
            for (final String key : article.keySet()) {
                json.put(key, article.get(key));
            }
            List<JSONObject> beforeList = new ArrayList<>();
            List<JSONObject> afterList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_DETAIL) {
                    beforeList.add(getItem(i));
                } else if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_ADMIRES) {
                    // 已经有点赞,不重复添加
                } else {
                    afterList.add(getItem(i));
                }
            }
            clear();
            addAll(beforeList);
            add(json);
            addAll(afterList);
        }

        /**
         * Removes the first like row found. The add methods keep at most one, so one removal is
         * enough.
         */
        public void removeAdmires() {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_ADMIRES) {
                    remove(i);
                    return;
                }
            }
        }

        /**
         * Same rebuild as addAdmires, but the detail and like rows both stay ahead of the new
         * forward row, and any old forward row is dropped.
         */
        public void addForward(JSONObject article) {
            JSONObject json = new JSONObject();
            json.put("VIEW_TYPE", VIEW_TYPE_FORWARD);
            for (final String key : article.keySet()) {
                json.put(key, article.get(key));
            }
            List<JSONObject> beforeList = new ArrayList<>();
            List<JSONObject> afterList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_DETAIL || getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_ADMIRES) {
                    beforeList.add(getItem(i));
                } else if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_FORWARD) {

                } else {
                    afterList.add(getItem(i));
                }
            }
            clear();
            addAll(beforeList);
            add(json);
            addAll(afterList);
        }

        public void removeForward() {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_FORWARD) {
                    remove(i);
                    return;
                }
            }
        }

        /**
         * Keeps the detail, like and forward rows ahead of the new favorite row and drops any old
         * favorite row. This completes the fixed order of the summary rows.
         */
        public void addFavorite(JSONObject article) {
            JSONObject json = new JSONObject();
            json.put("VIEW_TYPE", VIEW_TYPE_FAVORITE);
            for (final String key : article.keySet()) {
                json.put(key, article.get(key));
            }
            List<JSONObject> beforeList = new ArrayList<>();
            List<JSONObject> afterList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_DETAIL || getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_ADMIRES || getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_FORWARD) {
                    beforeList.add(getItem(i));
                } else if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_FAVORITE) {

                } else {
                    afterList.add(getItem(i));
                }
            }
            clear();
            addAll(beforeList);
            add(json);
            addAll(afterList);
        }

        public void removeFavorite() {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getIntValue("VIEW_TYPE") == VIEW_TYPE_FAVORITE) {
                    remove(i);
                    return;
                }
            }
        }

        /**
         * Unlike the summary rows, the given object is tagged in place and appended, not copied.
         * The item click handler later reads CommentId, UserId and RealName from this same object.
         */
        public void addComment(JSONObject json) {
            json.put("VIEW_TYPE", VIEW_TYPE_COMMENT);
            this.add(json);
        }

        public void addCommentChild(JSONObject json) {
            json.put("VIEW_TYPE", VIEW_TYPE_COMMENT_CHILD);
            this.add(json);
        }

        /**
         * Builds a fresh view for the row's type. The like, forward and favorite rows are plain
         * padded TextViews, not inflated layouts. The holder is stored as the view's tag.
         */
        @Override
        protected View getView(int position) {
            int viewType = getItemViewType(position);
            View view;
            if (viewType == VIEW_TYPE_DETAIL) {
                view = mInflater.inflate(R.layout.activity_student_circle_my_student_article_comment_detail, null);
            } else if (viewType == VIEW_TYPE_ADMIRES || viewType == VIEW_TYPE_FORWARD || viewType == VIEW_TYPE_FAVORITE) {
                view = new TextView(mContext);
                view.setPadding(10, 10, 10, 10);
            } else if (viewType == VIEW_TYPE_COMMENT) {
                view = mInflater.inflate(R.layout.activity_student_circle_my_student_article_comment_item, null);
            } else {
                view = mInflater.inflate(R.layout.activity_student_circle_my_student_article_comment_item_child_item, null);
            }
            view.setTag(new ArticleCommentAdapterHolder(view, viewType));
            return view;
        }

        @Override
        protected void fillView(ArticleCommentAdapterHolder holder, JSONObject data, int position) {
            holder.fillView(data);
        }

        /**
         * Only the view fields for m_view_type are looked up; all others stay null. fillView
         * branches on the same type, so it touches only the fields that were set.
         */
        public class ArticleCommentAdapterHolder {

            private ImageView m_detail_avatar;
            private TextView m_detail_name;
            private TextView m_detail_time;
            private TextView m_detail_title;
            private TextView m_detail_content;
            private TextView m_admires;
            private TextView m_forwards;
            private TextView m_favorites;
            private ImageView m_comment_avatar;
            private TextView m_comment_name;
            private TextView m_comment_time;
            private TextView m_comment_content;
            private final int m_view_type;
            private TextView m_comment_child_title;
            private TextView m_comment_child_content;

            public ArticleCommentAdapterHolder(View v, int view_type) {
                m_view_type = view_type;
                if (m_view_type == VIEW_TYPE_DETAIL) {
                    m_detail_avatar = (ImageView) v.findViewById(R.id.iv_student_circle_my_student_article_item_avatar);
                    m_detail_name = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_item_name);
                    m_detail_time = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_item_date_time);
                    m_detail_title = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_item_title);
                    m_detail_content = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_item_content);
                } else if (m_view_type == VIEW_TYPE_ADMIRES) {
                    m_admires = (TextView) v;
                } else if (m_view_type == VIEW_TYPE_FORWARD) {
                    m_forwards = (TextView) v;
                } else if (m_view_type == VIEW_TYPE_FAVORITE) {
                    m_favorites = (TextView) v;
                } else if (m_view_type == VIEW_TYPE_COMMENT) {
                    m_comment_avatar = (ImageView) v.findViewById(R.id.iv_student_circle_my_student_article_comment_item_avatar);
                    m_comment_name = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_comment_item_name);
                    m_comment_time = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_comment_item_date_time);
                    m_comment_content = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_comment_item_content);
                } else {
                    m_comment_child_title = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_comment_item_child_item_title);
                    m_comment_child_content = (TextView) v.findViewById(R.id.tv_student_circle_my_student_article_comment_item_child_item_content);
                }
            }

            public void fillView(JSONObject data) {
                if (m_view_type == VIEW_TYPE_DETAIL) {
                    // The avatar address is the http scheme, host, ":" and port followed by the
                    // server's Avatar path. ImageLoader loads the image into the view.
                    String url = "http://" + host + ":" + port + data.getString("Avatar");
                    ImageLoader.getInstance().displayImage(url, m_detail_avatar);
                    m_detail_name.setText(data.getString("UserName"));
                    m_detail_time.setText(data.getString("UpdateTime"));
                    m_detail_title.setText(data.getString("Title"));
                    m_detail_content.setText(data.getString("MobileContent"));
                } else if (m_view_type == VIEW_TYPE_ADMIRES) {
                    m_admires.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_dianzan_ed, 0, 0, 0);
                    // Joins the names with commas and then deletes the trailing comma: ["A", "B"]
                    // gives "A,B," and then "A,B". This needs a non-empty list; both callers add
                    // this row only when PraiseList has at least one entry.
                    JSONArray admireList = data.getJSONArray("PraiseList");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < admireList.size(); i++) {
                        sb.append(admireList.getJSONObject(i).getString("UserName"));
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    m_admires.setText(sb);
                } else if (m_view_type == VIEW_TYPE_FORWARD) {
                    m_forwards.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_zhuanfa_ed, 0, 0, 0);
                    // Builds the same comma-joined list of UserName values from TransList, again
                    // relying on the caller's non-empty check.
                    JSONArray transList = data.getJSONArray("TransList");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < transList.size(); i++) {
                        sb.append(transList.getJSONObject(i).getString("UserName"));
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    m_forwards.setText(sb);
                } else if (m_view_type == VIEW_TYPE_FAVORITE) {
                    m_favorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_shoucang_ed, 0, 0, 0);
                    // The favorite row joins RealName values, where the like and forward rows use
                    // UserName.
                    JSONArray collectList = data.getJSONArray("CollectList");
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < collectList.size(); i++) {
                        sb.append(collectList.getJSONObject(i).getString("RealName"));
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    m_favorites.setText(sb);
                } else if (m_view_type == VIEW_TYPE_COMMENT) {
                    String url = "http://" + host + ":" + port + data.getString("Avatar");
                    ImageLoader.getInstance().displayImage(url, m_comment_avatar);
                    m_comment_name.setText(data.getString("RealName"));
                    m_comment_time.setText(data.getString("CreateDateStr"));
                    m_comment_content.setText(data.getString("CommentContent"));
                } else if (m_view_type == VIEW_TYPE_COMMENT_CHILD) {
                    // Child reply title, in the form "<replier> 回复 <target>:". 回复 means "reply".
                    m_comment_child_title.setText(String.format("%s 回复 %s:", data.getString("RealName"), data.getString("ToUserName")));
                    m_comment_child_content.setText(data.getString("CommentContent"));
                }
            }
        }
    }

    /**
     * Fetches the article. Any Result below 1 counts as failure. isLoadComment chooses between a
     * full rebuild through comment page 1 (true) and an in-place refresh of only the detail and
     * summary rows (false), which keeps the loaded comments. onFinish ends the refresh animation
     * whether the call succeeds or fails.
     */
    private void loadArticleDetail(boolean isLoadComment) {
        HashMap<String, String> mapPostData = new HashMap<>();
        mapPostData.put("articleId", m_ArticleId + "");
        new NetManager(this).post("loadArticleDetail", "/Article/GetArticleJson", mapPostData, new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                mArticleCommentListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                onLoadFailure();
            }

            @Override
            public void onSuccess(Response<String> response) {

                JSONObject json = JSON.parseObject(response.body());
                int result = json.getIntValue("Result");
                if (result < 1) {
                    onLoadFailure();
                } else {
                    // Replaces the shared detail object with the server's copy, dropping the
                    // changes that doAdmire and doFavorite made locally.
                    m_articleDetail = json.getJSONObject("Data");

                    mTextViewAdmires.setCompoundDrawablesWithIntrinsicBounds(m_articleDetail.getBooleanValue("IsPraise") ? R.drawable.abc_ic_praise_highlighted : R.drawable.abc_ic_praise, 0, 0, 0);
                    mTextViewFavorite.setCompoundDrawablesWithIntrinsicBounds(m_articleDetail.getBooleanValue("IsCollect") ? R.drawable.abc_ic_collection_highlighted : R.drawable.abc_ic_collection_nor, 0, 0, 0);
                    mTextViewAdmires.setText(String.format("%d", m_articleDetail.getIntValue("PraiseCount")));
                    mTextViewForward.setText(String.format("%d", m_articleDetail.getIntValue("TransCount")));
                    mTextViewFavorite.setText(String.format("%d", m_articleDetail.getIntValue("CollectCount")));
                    mTextViewComment.setText(String.format("%d", m_articleDetail.getIntValue("CommentCount")));

                    // The refresh-only path also removes a summary row when its list has become
                    // empty, such as after the last unlike. The page-1 path doesn't need this,
                    // because it clears the list first.
                    if (isLoadComment) {
                        loadArticleComments(1, true);
                    } else {
                        mArticleCommentAdapter.addDetail(m_articleDetail);
                        if (m_articleDetail.getJSONArray("PraiseList").size() > 0) {
                            mArticleCommentAdapter.addAdmires(m_articleDetail);
                        } else {
                            mArticleCommentAdapter.removeAdmires();
                        }
                        if (m_articleDetail.getJSONArray("TransList").size() > 0) {
                            mArticleCommentAdapter.addForward(m_articleDetail);
                        } else {
                            mArticleCommentAdapter.removeForward();
                        }
                        if (m_articleDetail.getJSONArray("CollectList").size() > 0) {
                            mArticleCommentAdapter.addFavorite(m_articleDetail);
                        } else {
                            mArticleCommentAdapter.removeFavorite();
                        }
                        mArticleCommentAdapter.notifyDataSetChanged();
                    }
                }

            }


        });
    }

    /**
     * Loads one page of ten top-level comments. isLoadDetail chooses how a network error is
     * reported: the delayed article-failure toast, or an immediate comment-failure toast for a
     * pull-up.
     */
    private void loadArticleComments(int page, boolean isLoadDetail) {
        HashMap<String, String> mapPostData = new HashMap<>();
        mapPostData.put("articleId", m_ArticleId + "");
        mapPostData.put("page", page + "");
        mapPostData.put("pageSize", "10");
        new NetManager(this).post("", "/Article/GetArticleCommentsListJson", mapPostData, new StringCallback() {

            @Override
            public void onFinish() {
                super.onFinish();
                mArticleCommentListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                if (isLoadDetail) {
                    onLoadFailure();
                } else {
                    Toast.makeText(StudentCircleMyStudentArticleCommentActivity.this, "评论加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {

                // Page 1 is requested only from loadArticleDetail's success path, because pull-up
                // always asks for m_page + 1, which is 2 or more. So m_articleDetail is set
                // whenever this rebuild runs.
                if (page == 1) {
                    mArticleCommentAdapter.clear();
                    mArticleCommentAdapter.addDetail(m_articleDetail);
                    if (m_articleDetail.getJSONArray("PraiseList").size() > 0) {
                        mArticleCommentAdapter.addAdmires(m_articleDetail);
                    }
                    if (m_articleDetail.getJSONArray("TransList").size() > 0) {
                        mArticleCommentAdapter.addForward(m_articleDetail);
                    }
                    if (m_articleDetail.getJSONArray("CollectList").size() > 0) {
                        mArticleCommentAdapter.addFavorite(m_articleDetail);
                    }
                }

                JSONObject json = JSON.parseObject(response.body());
                JSONArray pageData = json.getJSONArray("PageData");
                // m_page changes only when rows come back. For example, if m_page is 2 and page 3
                // is empty, m_page stays 2, and the next pull-up asks for page 3 again.
                if (pageData.size() > 0) {
                    m_page = page;
                    for (int i = 0; i < pageData.size(); i++) {
                        JSONObject comment = pageData.getJSONObject(i);
                        mArticleCommentAdapter.addComment(comment);
                        JSONArray childComments = comment.getJSONArray("ChildCommentsList");
                        // Child replies are appended right after their parent, which gives the
                        // parent-then-replies order the adapter displays.
                        for (int j = 0; j < childComments.size(); j++) {
                            mArticleCommentAdapter.addCommentChild(childComments.getJSONObject(j));
                        }
                    }
                }

                mArticleCommentAdapter.notifyDataSetChanged();

            }

        });
    }

    /**
     * Shows the article-failure toast two seconds after it is called, through a Handler, instead
     * of at once.
     */
    private void onLoadFailure() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(StudentCircleMyStudentArticleCommentActivity.this, "文章加载失败,请检查网络", Toast.LENGTH_SHORT).show();
            }

        }, 2000);
    }

}
