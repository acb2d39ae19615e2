/*
 * Shows one user's profile page in a fragment that loads lazily. The page has the avatar and name,
 * a button to that user's meetings, a mark-as-known row, a business-card exchange row, and a paged
 * pull-to-refresh list of the user's articles. The arguments bundle carries the user id, name,
 * avatar path and two flags; onCreate copies them into fields, and onLazyLoad then wires the views
 * and loads page 1. The card and know actions call GET endpoints through NetManager; on success
 * they flip the shared flag and rerun the matching review_ method to restyle the row. Articles
 * live as JSONObjects in ArticleAdapter, and both local toggles and onActivityResult write counts
 * back into those same objects.
 */
package com.cms.peixun.activity.User;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.fragmentdialog.DialogAlertDialog;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.CardNew.activity.EditCardActivity;
import com.cms.peixun.activity.CardNew.activity.MyCardActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleMyStudentArticleCommentActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleMyStudentArticleDoForwardActivity;
import com.cms.peixun.activity.meeting.activity.MeetingListActivity;
import com.cms.peixun.adapter.BaseAdapter;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Fragment for one user's profile. It depends on the arguments bundle that the constructors build,
 * so it must not be shown before onCreate has read them.
 */
@SuppressWarnings("ALL")
public class UserDetailStudentFragment extends BasePageTitleLazyFragment {

    /**
     * Request codes are shared by the fragment and its adapter. Both launch screens with them, and
     * onActivityResult uses them to choose how to read the returned extras.
     */
    public static final int REQUEST_CODE_DO_FORWARD = 1;
    public static final int REQUEST_CODE_COMMENT = 2;

    /**
     * The profile values come from the arguments in onCreate. m_userId is used in every request
     * URL and in the article list's "id" parameter.
     */
    private int m_userId;
    private String m_realName;
    private String m_avatar;
    /**
     * m_page is the last page that loaded successfully. Failures leave it unchanged, so the next
     * pull-up asks for the same page again.
     */
    private int m_page;
    /**
     * m_loading is true from the start of loadArticleList until the request's onFinish. It only
     * blocks page loads other than page 1.
     */
    private boolean m_loading;

    private TextView mArticleEmpty;
    private PullToRefreshListView mArticleListView;
    private ArticleAdapter mArticleAdapter;

    private RelativeLayout rl_exchange_mingpian, rl_know_ta;
    private TextView tv_exchange_mingpian, tv_know_ta;
    /**
     * isknow and ishavecard drive the labels set by review_know_ta and review_ishavecard. The
     * network callbacks set them to true.
     */
    private boolean isknow, ishavecard;

    /**
     * Convenience constructor that starts with both flags false, so the know row stays clickable
     * and the card row offers an exchange.
     */
    @SuppressLint("ValidFragment")
    public UserDetailStudentFragment(int userId, String realName, String avatar) {
        this(userId, realName, avatar, false, false);
    }

    /**
     * No-argument constructor for the framework when it recreates the fragment. The state then
     * comes only from the saved arguments, which requireArguments reads in onCreate.
     */
    public UserDetailStudentFragment() {
        super("");
    }

    /**
     * Stores every value in the arguments bundle instead of in fields. onCreate reads them back,
     * so they survive recreation by the fragment manager.
     */
    @SuppressLint("ValidFragment")
    public UserDetailStudentFragment(int userId, String realName, String avatar, boolean isknow, boolean ishavecard) {
        super("");
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putString("realName", realName);
        args.putString("avatar", avatar);
        args.putBoolean("isknow", isknow);
        args.putBoolean("ishavecard", ishavecard);
        setArguments(args);
    }

    /**
     * The user and the two flags come from the arguments, which the fragment manager keeps when it
     * makes the page again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_userId = requireArguments().getInt("userId");
        m_realName = requireArguments().getString("realName");
        m_avatar = requireArguments().getString("avatar");
        isknow = requireArguments().getBoolean("isknow");
        ishavecard = requireArguments().getBoolean("ishavecard");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_detail_student_fragment, null);
    }

    @Override
    public void onLazyLoad() {
        // A fresh lazy load starts from page 1. The loadArticleList(1) call at the end of this
        // method resets the list to the first page.
        m_page = 1;

        View v = getView();

        final ImageView iv_avatar = v.findViewById(R.id.iv_user_detail_avatar);
        String host = SharedPreferencesUtils.getInstance(getContext()).getParam("HOST", "");
        String port = SharedPreferencesUtils.getInstance(getContext()).getParam("HTTP_PORT", "80");
        String url = (new StringBuilder()).append("http://").append(host).append(":").append(port).append(m_avatar).toString();
        ImageLoader.getInstance().displayImage(url, iv_avatar);

        final TextView tv_real_name = v.findViewById(R.id.tv_user_detail_real_name);
        tv_real_name.setText(m_realName);

        final Button btn_meeting = v.findViewById(R.id.btn_user_detail_student_meeting);
        btn_meeting.setOnClickListener(v1 -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MeetingListActivity.class);
            // The meeting list gets the rootid stored in preferences, defaulting to 0, together
            // with this page's user id and name.
            intent.putExtra("rootid", SharedPreferencesUtils.getInstance(getActivity()).
                    getParam("rootid", 0));
            intent.putExtra("userId", m_userId);
            intent.putExtra("realname", m_realName);
            startActivity(intent);
        });

        final Button btn_learning_exchange = v.findViewById(R.id.btn_user_detail_student_learning_exchange);
        btn_learning_exchange.setOnClickListener(v12 -> {
            Toast.makeText(getContext(), "打开学习交流页面", Toast.LENGTH_SHORT).show();
        });

        rl_know_ta = v.findViewById(R.id.rl_know_ta);
        rl_exchange_mingpian = v.findViewById(R.id.rl_exchange_mingpian);

        tv_know_ta = v.findViewById(R.id.tv_know_ta);
        tv_exchange_mingpian = v.findViewById(R.id.tv_exchange_mingpian);

        // Both labels are drawn from the flags read in onCreate before the click listeners are
        // attached, so the first frame already shows the right state.
        review_know_ta();
        review_ishavecard();

        rl_know_ta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // review_know_ta already makes the row unclickable once known. This check also
                // stops a second request if a tap arrives before that takes effect.
                if(!isknow){
                    knowTa();
                }
            }
        });

        rl_exchange_mingpian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same row either opens the card or asks for one, depending on ishavecard at
                // tap time.
                bindCardTap();
            }
        });

        mArticleEmpty = v.findViewById(R.id.tv_user_detail_student_article_empty);

        mArticleAdapter = new ArticleAdapter(getContext());

        mArticleListView = v.findViewById(R.id.lv_user_detail_student_article_list);
        // The selector is transparent so tapping a row does not highlight it.
        mArticleListView.getRefreshableView().setSelector(R.color.transparent);
        mArticleListView.setEmptyView(mArticleEmpty);
        mArticleListView.setAdapter(mArticleAdapter);
        mArticleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads page 1. loadArticleList lets page 1 through even while
                // another load is running, so a refresh is never dropped.
                mArticleListView.setRefreshing();
                loadArticleList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mArticleListView.setRefreshing();
                // Pull-up and reaching the last item both request m_page + 1. After page 2 has
                // loaded, they ask for page 3, and m_loading stops a duplicate while that is in
                // flight.
                loadArticleList(m_page + 1);
            }
        });
        mArticleListView.setOnLastItemVisibleListener(() -> loadArticleList(m_page + 1));
        mArticleListView.setOnItemClickListener((parent, view, position, id) -> {
            // The item click subtracts one from the position to get the adapter index, because the
            // list has one row ahead of the adapter's items. visibleHolder adds the same offset
            // back.
            JSONObject article = mArticleAdapter.getItem(position - 1);
            ArticleAdapter.ArticleAdapterHolder holder = (ArticleAdapter.ArticleAdapterHolder) view.getTag();
            Intent intent = new Intent();
            intent.setClass(getContext(), StudentCircleMyStudentArticleCommentActivity.class);
            intent.putExtra("articleId", article.getIntValue("ArticleId"));
            // The holder's position goes to the comment screen, which returns it as "position".
            // onActivityResult uses it to find the article to update.
            intent.putExtra("position", holder.position);
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        });
        loadArticleList(1);
    }

    /**
     * With a card on record, this opens the card screen for this user. Otherwise it asks the
     * server to exchange cards.
     */
    private void bindCardTap() {
        if (ishavecard) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MyCardActivity.class);
            intent.putExtra("userid", m_userId);
            intent.putExtra("username", m_realName);
            startActivity(intent);
        } else {
            _askforcard();
        }
    }

    private void _askforcard() {
        // GET request with an empty parameter map. The user id is part of the path.
        String url = "/api/leader/card/" + m_userId + "/askforcard";
        HashMap<String, String> hashMap = new HashMap<>();


        NetManager netManager = new NetManager(getActivity());


        netManager.get("", url, hashMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {


                try {

                    JSONObject jSONObject = JSON.parseObject(response.body());
                    // Only a positive "code" is handled. If "code" or "data" is missing, unboxing
                    // the null Integer throws and ends up in the catch below.
                    if (jSONObject.getInteger("code") > 0) {

                        int card = jSONObject.getInteger("data");
                        String message = "";
                        // The "data" value chooses the outcome. -1 and any other value except -2
                        // and 1 only show a toast. 1 also marks the card as held.
                        if (card == -1) {
                            message = "对方还没有名片，您已经提醒他去创建名片";
                        } else if (card == -2) {
                            // the user must create an own card before exchanging

                            DialogAlertDialog.getInstance("提示", "您需要先上传自己的名片，才能与他人交换名片！", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), EditCardActivity.class);
                                    startActivity(intent);
                                }
                            }).show(getFragmentManager(), "");
                            // Returns before the shared toast, because the dialog already tells
                            // the user what to do. Its submit button opens EditCardActivity so the
                            // user can create a card first.
                            return;
                        } else if (card == 1) {
                            //1代表交换合并成功
                            message = "交换成功";
                            //改变是否有名片状态
                            ishavecard = true;
                            // After a successful exchange, the flag and the label are updated
                            // together, so the next tap on the row opens the card instead of
                            // asking again.
                            review_ishavecard();

                        } else {
                            message = "等待对方同意";
                        }

                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    // The activity is checked before the toast because the response may arrive
                    // after the fragment has been detached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });


    }

    /**
     * Restyles the know row from isknow. Once known, the text changes, the icon is removed and the
     * row stops taking taps. Otherwise the icon and clickability come back.
     */
    private void review_know_ta(){
        if(isknow) {
            tv_know_ta.setText("已认识TA");
            tv_know_ta.setCompoundDrawables(null,null,null,null);
            rl_know_ta.setClickable(false);
        }else{
            tv_know_ta.setText("认识TA");
            Drawable drawable = getResources().getDrawable(R.mipmap.ico_renshita);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to the
            // intrinsic size first. Without that the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tv_know_ta.setCompoundDrawables(drawable,null,null,null);
            rl_know_ta.setClickable(true);
        }
    }

    /**
     * Sets only the label text. The click handler reads ishavecard itself at tap time.
     */
    private void review_ishavecard(){
        if(ishavecard) {
            tv_exchange_mingpian.setText("TA的名片");
        }else{
            tv_exchange_mingpian.setText("向TA交换名片");
        }
    }

    private void knowTa(){
        // GET request that marks this user as known. The user id is in the path and no parameters
        // are sent.
        String url = "/api/leader/users/know/"+m_userId+"/add";
        HashMap<String, String> hashMap = new HashMap<>();


        NetManager netManager = new NetManager(getActivity());


        netManager.get("", url, hashMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {


                try {
                    JSONObject jSONObject = JSON.parseObject(response.body());
                    // On a positive "code", the flag is set and the row restyled, which also makes
                    // it unclickable. A parse failure or a missing "code" is caught and ignored,
                    // so the row stays as it was.
                    if (jSONObject.getInteger("code") > 0) {
                        Toast.makeText(getActivity(), "已标记成功", Toast.LENGTH_SHORT).show();
                        //修改状态
                        isknow = true;

                        //重新审核是否标记，修改button样式
                        review_know_ta();
                    }

                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Returns the holder of the row that shows adapter position p, or null when that row is off
     * screen. The child index is 1 + p minus the first visible position. For example, with the
     * first visible position at 3, p = 5 maps to child 3.
     */
    private ArticleAdapter.ArticleAdapterHolder visibleHolder(int position) {
        ListView list = mArticleListView.getRefreshableView();
        View row = list.getChildAt(1 + position - list.getFirstVisiblePosition());
        return row == null ? null : (ArticleAdapter.ArticleAdapterHolder) row.getTag();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result from the forward screen. It comes back with the position that onArticleForward
        // put under "article_position".
        if (requestCode == REQUEST_CODE_DO_FORWARD) {
            if (data == null) {
                return;
            }
            int position = data.getIntExtra("article_position", -1);
            if (position < 0) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                // The adapter's JSONObject is changed before the on-screen check. A row scrolled
                // out of view still shows the new count when it is bound again.
                JSONObject article = mArticleAdapter.getItem(position);
                ArticleAdapter.ArticleAdapterHolder holder = visibleHolder(position);
                // The forward count is only incremented locally. For example, TransCount 4 becomes
                // 5, with no value taken from the result.
                int forwardCount = article.getIntValue("TransCount");
                forwardCount = forwardCount + 1;
                article.put("TransCount", forwardCount);
                if (holder == null) {
                    return;
                }
                holder.tv_forwards.setText(String.format("%d", forwardCount));
            }
        } else if (requestCode == REQUEST_CODE_COMMENT) {
            if (data == null) {
                return;
            }
            int position = data.getIntExtra("position", -1);
            if (position < 0) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                JSONObject article = mArticleAdapter.getItem(position);
                ArticleAdapter.ArticleAdapterHolder holder = visibleHolder(position);
                int newAdmireCount = data.getIntExtra("newAdmireCount", 0);
                int newForwardCount = data.getIntExtra("newForwardCount", 0);
                int newFavoriteCount = data.getIntExtra("newFavoriteCount", 0);
                int newCommentCount = data.getIntExtra("newCommentCount", 0);
                boolean isAdmire = data.getBooleanExtra("isAdmire", false);
                boolean isFavorite = data.getBooleanExtra("isFavorite", false);

                // Every count and flag is written back into the item, so later rebinding through
                // fillView matches what the comment screen reported.
                article.put("PraiseCount", newAdmireCount);
                article.put("IsPraise", isAdmire);
                article.put("TransCount", newForwardCount);
                article.put("CollectCount", newFavoriteCount);
                article.put("IsCollect", isFavorite);
                article.put("CommentCount", newCommentCount);

                if (holder == null) {
                    return;
                }
                holder.tv_admires.setText(String.format("%d", newAdmireCount));
                // The drawable arguments are left, top, right, bottom. The right-hand divider
                // stays fixed and only the left icon follows the praise state.
                holder.tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                        isAdmire ? R.drawable.abc_ic_dianzan_ed : R.drawable.abc_ic_zan,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
                holder.tv_forwards.setText(String.format("%d", newForwardCount));
                holder.tv_favorites.setText(String.format("%d", newFavoriteCount));
                holder.tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                        isFavorite ? R.drawable.abc_ic_shoucang_ed2 : R.drawable.abc_ic_shoucang_no,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
                holder.tv_comments.setText(String.format("%d", newCommentCount));
            }
        }
    }

    /**
     * Loads one page of ten articles for this user and shows them in the adapter.
     */
    private void loadArticleList(int page) {
        // Page 1 is always allowed so that pull-down refresh works. Later pages are skipped while
        // a load is running, which stops the last-item listener from firing duplicates.
        if (m_loading && page != 1) {
            return;
        }
        m_loading = true;
        // The requested page is captured so that m_page is updated only after a successful
        // response, never on error.
        final int currentPage = page;

        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "10");
        params.put("page", "" + currentPage);
        params.put("isMe", "0");
        params.put("keyword", "");
        params.put("id", "" + m_userId);

        NetManager netManager = new NetManager(getContext());
        // POST request with the paging parameters, isMe "0", an empty keyword and this user's id.
        netManager.post("loadArticleList", "/Article/GetArticleListJson", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The empty view doubles as a status line: loading text now, then error or empty
                // text depending on the outcome.
                mArticleEmpty.setText(R.string.loading);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs for both success and error, so the loading guard is always
                // released and the refresh spinner always stops.
                m_loading = false;
                mArticleListView.onRefreshComplete();
            }

            @Override
            public void onError(Response<String> response) {
                mArticleEmpty.setText(R.string.loading_error);
            }

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject result_json = JSON.parseObject(response.body());

                int result = result_json.getIntValue("Result");
                // A negative "Result" leaves the list and m_page unchanged and only shows a toast.
                if (result < 0) {
                    Toast.makeText(getContext(), "个人心得加载失败,请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONArray articles = result_json.getJSONArray("PageData");

                m_page = currentPage;

                // Page 1 replaces the list and later pages are appended. For example, after page 1
                // holds ten items, page 2 with four items gives fourteen.
                if (m_page == 1) {
                    mArticleAdapter.clear();
                }

                for (int i = 0; i < articles.size(); i++) {
                    mArticleAdapter.add(articles.getJSONObject(i));
                }

                // The empty text is only set when no item has been loaded at all. A later page
                // with no items keeps the existing rows.
                if (mArticleAdapter.getCount() == 0) {
                    mArticleEmpty.setText(R.string.loading_empty);
                }

                mArticleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter for the article rows. It is also the click listener for each row's four counters,
     * and uses the row holder, stored as the tag on each counter, to find the article that was
     * tapped.
     */
    private static class ArticleAdapter extends BaseAdapter<JSONObject, ArticleAdapter.ArticleAdapterHolder>
            implements View.OnClickListener {

        private final String host;
        private final String port;

        public ArticleAdapter(Context context) {
            super(context);

            // Host and port are read once when the adapter is built. fillView uses them in every
            // row's avatar URL.
            host = SharedPreferencesUtils.getInstance(context).
                    getParam("HOST", "");
            port = SharedPreferencesUtils.getInstance(context).
                    getParam("HTTP_PORT", "80");
        }

        @SuppressLint("InflateParams")
        @Override
        protected View getView(int position) {
            // Inflates a new row and stores its holder as the row's tag. The item-click handler in
            // the fragment reads that tag back.
            View v = mInflater.inflate(R.layout.activity_student_circle_my_student_article_item, null);
            ArticleAdapterHolder holder = new ArticleAdapterHolder(v, this);
            v.setTag(holder);
            return v;
        }

        @Override
        protected void fillView(ArticleAdapterHolder holder, JSONObject item, int position) {
            holder.fillView(item, position);
        }

        /**
         * Each counter view's tag is its row holder, and holder.position is set in fillView. The
         * view's id then chooses the action for that row's article.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            ArticleAdapterHolder holder = (ArticleAdapterHolder) v.getTag();
            JSONObject article = getItem(holder.position);
            switch (id) {
                case R.id.tv_student_circle_my_student_article_item_admires:
                    onArticleAdmire(holder, article);
                    break;
                case R.id.tv_student_circle_my_student_article_item_favorites:
                    onArticleFavorite(holder, article);
                    break;
                case R.id.tv_student_circle_my_student_article_item_forwards:
                    onArticleForward(holder, article);
                    break;
                case R.id.tv_student_circle_my_student_article_item_comments:
                    onArticleComment(holder, article);
                    break;
            }
        }

        /**
         * Copies the server's counts and flags into the item and redraws all four counters from
         * them. The server's values replace any local guess.
         */
        private void updateArticleState(ArticleAdapterHolder holder, JSONObject article, JSONObject info) {
            article.put("PraiseCount", info.getIntValue("PraiseCount"));
            article.put("IsPraise", info.getBooleanValue("IsPraise"));
            article.put("TransCount", info.getIntValue("TransCount"));
            article.put("CollectCount", info.getIntValue("CollectCount"));
            article.put("IsCollect", info.getBooleanValue("IsCollect"));
            article.put("CommentCount", info.getIntValue("CommentCount"));

            holder.tv_admires.setText(String.format("%d", info.getIntValue("PraiseCount")));
            if (info.getBooleanValue("IsPraise")) {
                holder.tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_dianzan_ed,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            } else {
                holder.tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_zan,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            }
            holder.tv_forwards.setText(String.format("%d", info.getIntValue("TransCount")));
            holder.tv_favorites.setText(String.format("%d", info.getIntValue("CollectCount")));
            if (info.getBooleanValue("IsCollect")) {
                holder.tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_shoucang_ed2,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            } else {
                holder.tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_shoucang_no,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            }
            holder.tv_comments.setText(String.format("%d", info.getIntValue("CommentCount")));
        }

        /**
         * Toggles praise at once and then confirms it with the server. For example, PraiseCount 4
         * with IsPraise false becomes 5 and true before the request is sent.
         */
        private void onArticleAdmire(final ArticleAdapterHolder holder, final JSONObject article) {
            int admireCount = article.getIntValue("PraiseCount");
            boolean isAdmire = article.getBooleanValue("IsPraise");
            admireCount = isAdmire ? (admireCount - 1) : (admireCount + 1);
            article.put("PraiseCount", admireCount);
            article.put("IsPraise", !isAdmire);
            holder.tv_admires.setText(String.format("%d", admireCount));
            if (!isAdmire) {
                holder.tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_dianzan_ed,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            } else {
                holder.tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_zan,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("ArticleId", "" + article.getIntValue("ArticleId"));

            NetManager netManager = new NetManager(mContext);
            netManager.post("onArticleAdmire", "/Article/Praise", params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    JSONObject result_json = JSON.parseObject(response.body());

                    int result = result_json.getIntValue("Result");
                    // When "Result" is below 1, the local toggle stays as it is. Only a confirmed
                    // response replaces the item's counts with the server's.
                    if (result < 1) {
                        return;
                    }
                    updateArticleState(holder, article, result_json);
                }
            });
        }

        /**
         * Launches through the adapter's context, so that context must be an Activity. The result
         * goes to that Activity's onActivityResult under REQUEST_CODE_DO_FORWARD.
         */
        private void onArticleForward(final ArticleAdapterHolder holder, JSONObject article) {
            Intent intent = new Intent();
            intent.setClass(mContext, StudentCircleMyStudentArticleDoForwardActivity.class);
            intent.putExtra("articleId", article.getIntValue("ArticleId"));
            intent.putExtra("article_position", holder.position);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_DO_FORWARD);
        }

        /**
         * Toggles the favorite mark locally. The request depends on the state before the toggle:
         * removing sends dataId, adding sends Model and ModuleId.
         */
        private void onArticleFavorite(final ArticleAdapterHolder holder, final JSONObject article) {
            int favoriteCount = article.getIntValue("CollectCount");
            boolean isFavorite = article.getBooleanValue("IsCollect");

            favoriteCount = isFavorite ? (favoriteCount - 1) : (favoriteCount + 1);

            article.put("CollectCount", favoriteCount);
            article.put("IsCollect", !isFavorite);

            holder.tv_favorites.setText(String.format("%d", article.getIntValue("CollectCount")));
            if (!isFavorite) {
                holder.tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_shoucang_ed2,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            } else {
                holder.tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abc_ic_shoucang_no,
                        0,
                        R.drawable.shape_line_vertical,
                        0);
            }

            HashMap<String, String> params = new HashMap<>();
            String url;
            if (isFavorite) {
                params.put("dataId", "" + article.getIntValue("ArticleId"));
                url = "/Enshrine/DelEnshrineData/" + 7;
            } else {
                params.put("Model", "7");
                params.put("ModuleId", "" + article.getIntValue("ArticleId"));
                url = "/Enshrine/AddEnshrine";
            }

            NetManager netManager = new NetManager(mContext);
            // The response is not read, so the local toggle stands whatever the server returns.
            netManager.post("", url, params, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                }
            });
        }

        /**
         * Opens the comment screen with the row position. The returned counts are applied under
         * REQUEST_CODE_COMMENT.
         */
        private void onArticleComment(final ArticleAdapterHolder holder, JSONObject article) {
            Intent intent = new Intent();
            intent.setClass(mContext, StudentCircleMyStudentArticleCommentActivity.class);
            intent.putExtra("articleId", article.getIntValue("ArticleId"));
            intent.putExtra("position", holder.position);
            ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }

        /**
         * Holds the views of one article row. Each counter is tagged with the holder so that
         * clicks can find the row's position.
         */
        public class ArticleAdapterHolder {

            /**
             * Set on every fillView call, so it always names the adapter position last bound to
             * this row.
             */
            public int position;

            public final ImageView iv_avatar;
            public final TextView tv_name;
            public final TextView tv_date_time;
            public final TextView tv_title;
            public final TextView tv_content;
            public final TextView tv_admires;
            public final TextView tv_forwards;
            public final TextView tv_favorites;
            public final TextView tv_comments;

            /**
             * Wires the four counters to the shared listener, which is the adapter, and tags each
             * one with this holder.
             */
            public ArticleAdapterHolder(View v, View.OnClickListener listener) {
                iv_avatar = v.findViewById(R.id.iv_student_circle_my_student_article_item_avatar);
                tv_name = v.findViewById(R.id.tv_student_circle_my_student_article_item_name);
                tv_date_time = v.findViewById(R.id.tv_student_circle_my_student_article_item_date_time);
                tv_title = v.findViewById(R.id.tv_student_circle_my_student_article_item_title);
                tv_content = v.findViewById(R.id.tv_student_circle_my_student_article_item_content);

                tv_admires = v.findViewById(R.id.tv_student_circle_my_student_article_item_admires);
                tv_admires.setOnClickListener(listener);
                tv_admires.setTag(this);

                tv_forwards = v.findViewById(R.id.tv_student_circle_my_student_article_item_forwards);
                tv_forwards.setOnClickListener(listener);
                tv_forwards.setTag(this);

                tv_favorites = v.findViewById(R.id.tv_student_circle_my_student_article_item_favorites);
                tv_favorites.setOnClickListener(listener);
                tv_favorites.setTag(this);

                tv_comments = v.findViewById(R.id.tv_student_circle_my_student_article_item_comments);
                tv_comments.setOnClickListener(listener);
                tv_comments.setTag(this);
            }

            @SuppressLint("SetTextI18n")
            public void fillView(JSONObject article, int position) {
                this.position = position;

                // The avatar URL is built the same way as the profile avatar: http, host, port,
                // then the article's "Avatar" path.
                String avatar = "http://" + host + ":" + port + article.getString("Avatar");
                ImageLoader.getInstance().displayImage(avatar, iv_avatar);

                tv_name.setText(article.getString("RealName"));
                tv_date_time.setText(article.getString("CreateDateStr"));
                tv_title.setText(article.getString("Title"));
                tv_content.setText(article.getString("MobileContent"));

                // Missing counts read as 0 and missing flags as false, so a sparse item still
                // draws every counter.
                tv_admires.setText(String.format("%d", article.getIntValue("PraiseCount")));
                if (article.getBooleanValue("IsPraise")) {
                    tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.abc_ic_dianzan_ed,
                            0,
                            R.drawable.shape_line_vertical,
                            0);
                } else {
                    tv_admires.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.abc_ic_zan,
                            0,
                            R.drawable.shape_line_vertical,
                            0);
                }
                tv_forwards.setText(String.format("%d", article.getIntValue("TransCount")));
                tv_favorites.setText(String.format("%d", article.getIntValue("CollectCount")));
                if (article.getBooleanValue("IsCollect")) {
                    tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.abc_ic_shoucang_ed2,
                            0,
                            R.drawable.shape_line_vertical,
                            0);
                } else {
                    tv_favorites.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.abc_ic_shoucang_no,
                            0,
                            R.drawable.shape_line_vertical,
                            0);
                }
                tv_comments.setText(String.format("%d", article.getIntValue("CommentCount")));
            }
        }
    }
}
