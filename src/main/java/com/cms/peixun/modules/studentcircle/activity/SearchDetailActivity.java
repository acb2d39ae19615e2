/*
 * Searches the replies of one exchange by keyword, date range and one chosen user. Results show in
 * a ReplyListFragment, or a quick search panel takes its place when no filter is set. The starting
 * filters, exchange id and participant ids come from the launching intent. The date and user
 * buttons open SearchDateActivity and SelectUserActivity, and their results update the fields and
 * call setParams on the fragment. Every handler shares startTime, endTime and selectUser, so each
 * search combines the current keyword with whatever was chosen before.
 */
package com.cms.peixun.modules.studentcircle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.common.Constants;
import com.cms.peixun.modules.studentcircle.fragment.ReplyListFragment;

import java.util.List;

/**
 * 搜索列表
 */
public class SearchDetailActivity extends BaseFragmentActivity implements View.OnClickListener{


    Context context = this;

    FragmentManager fm;

    ReplyListFragment replyListFragment;

    TextView tv_search_user;
    TextView tv_search_date;
    TextView tv_reset;
    LinearLayout ll_quick_search;
    RelativeLayout rl_container;
    EditText et_search;

    /**
     * May be null when the launching intent has no such extra. The TextUtils.isEmpty checks treat
     * null and empty the same way.
     */
    String startTime;
    String endTime;
    GraduallyUsersEntity selectUser;
    long exchangeId = 0;

    /**
     * Passed on as the userIds extra when the user picker is opened.
     */
    String exchangeUserIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sameclass_studentcircle_searchdetail);

        // The selected user arrives as the JSON of one user, which is the form DetailActivity
        // sends.
        String userStr = getIntent().getStringExtra("selectUser");
        exchangeId = getIntent().getLongExtra("exchangeId", 0);

        if (!TextUtils.isEmpty(userStr)) {
            selectUser = JSON.parseObject(userStr, GraduallyUsersEntity.class);
        }

        exchangeUserIds = getIntent().getStringExtra("exchangeUserIds");

        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");

        initView();
    }

    /**
     * Returns 0 when no user is chosen, so setParams always receives a number.
     */
    private int getSelectedUserId() {
        if (selectUser == null) {
            return 0;
        }
        return selectUser.UserId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_search_date) {
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                // Clearing both dates hides the results and shows the quick panel without calling
                // setParams, even if a user or keyword is set.
                if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                    showQuickView(true);
                } else {
                    showQuickView(false);
                    replyListFragment.setParams(et_search.getText().toString(), startTime, endTime, getSelectedUserId());
                }
            } else if (requestCode == Constants.REQUEST_selectuser) {
                //user
                String users = data.getStringExtra("selectUsers");
                if (!TextUtils.isEmpty(users)) {
                    List<GraduallyUsersEntity> list = JSON.parseArray(users, GraduallyUsersEntity.class);
                    // Only the first chosen user is kept. An empty list shows the quick panel,
                    // while an empty or missing string changes nothing.
                    if (list != null && list.size() > 0) {
                        selectUser = list.get(0);
                        showQuickView(false);
                        replyListFragment.setParams(et_search.getText().toString(), startTime, endTime, getSelectedUserId());
                    } else {
                        showQuickView(true);
                    }
                }
            }
        }
    }

    private void initView() {
        tv_search_user = findViewById(R.id.tv_search_user);
        tv_search_date = findViewById(R.id.tv_search_date);
        tv_search_user.setOnClickListener(this);
        tv_search_date.setOnClickListener(this);

        tv_reset = findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(this);

        ll_quick_search = findViewById(R.id.ll_quick_search);
        rl_container = findViewById(R.id.rl_container);

        // ll_quick_search and rl_container are looked up just above because showQuickView uses
        // them. Results show at once if the intent carried any filter.
        if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime) && selectUser == null) {
            showQuickView(true);
        } else {
            showQuickView(false);
        }
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // A keyboard search always shows the results, even with no filters and an
                    // empty keyword.
                    ll_quick_search.setVisibility(View.GONE);
                    rl_container.setVisibility(View.VISIBLE);

                    // Same user value as getSelectedUserId(): 0 when no user is chosen.
                    replyListFragment.setParams(et_search.getText().toString(),startTime,endTime,selectUser!=null?selectUser.UserId:0);

                    handled = true;
                }
                return handled;
            }
        });

        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        // Reuses a fragment already in the container, such as one restored after recreation, so
        // the intent's filters only seed a newly created fragment.
        replyListFragment = (ReplyListFragment) fm.findFragmentById(R.id.rl_container);
        if (replyListFragment == null) {
            // The user id goes in as text here, or an empty string when no user is set, while
            // setParams later takes it as a number.
            replyListFragment = ReplyListFragment.getInstance(exchangeId, startTime, endTime, selectUser != null ? "" + selectUser.UserId : "");
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.rl_container, replyListFragment);
            transaction.commit();
            // Runs the add at once, so the fragment is in place before any result or search calls
            // setParams.
            fm.executePendingTransactions();
        }
    }

    private void showQuickView(boolean isShow) {
        if (isShow) {
            ll_quick_search.setVisibility(View.VISIBLE);
            rl_container.setVisibility(View.GONE);
        } else {
            ll_quick_search.setVisibility(View.GONE);
            rl_container.setVisibility(View.VISIBLE);
        }
    }

    private void searchDate() {
        Intent intent = new Intent();
        intent.setClass(context, SearchDateActivity.class);
        startActivityForResult(intent, Constants.REQUEST_search_date);
    }

    private void searchUser() {
        Intent intent = new Intent();
        intent.setClass(context, SelectUserActivity.class);
        intent.putExtra("userIds", exchangeUserIds);
        startActivityForResult(intent, Constants.REQUEST_selectuser);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_user:
                searchUser();
                break;
            case R.id.tv_search_date:
                searchDate();
                break;
            // Clears every filter and the keyword and shows the quick panel. The fragment keeps
            // its last parameters until the next search sends the cleared values.
            case R.id.tv_reset:
                startTime = "";
                endTime = "";
                selectUser = null;
                et_search.setText("");
                ll_quick_search.setVisibility(View.VISIBLE);
                rl_container.setVisibility(View.GONE);
                break;
        }
    }
}
