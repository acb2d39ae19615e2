/*
 * Shows a paged, filterable list of consultations for the signed-in user in one of two directions
 * chosen by the fast value, with a horizontal strip of experts above it. onCreate reads the launch
 * extras, and initView wires the views and starts the first list load. Each onResume re-checks the
 * expert flag, which then loads the expert strip, and the add permission; these answers show or
 * hide the setting and add icons. Every list load goes through loadConsultListTast, which builds
 * its query from the Form filter, the search keyword and the shared page and noMore counters, then
 * replaces or appends adapter rows. Pull-down, search, the filter popup and the tag picker result
 * all reset page and noMore before loading, so the next response starts the list again from page
 * one.
 */
package com.cms.peixun.modules.consult.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.tag.TagsEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.consult.adapter.ConsultListAdapter;
import com.cms.peixun.modules.consult.adapter.ExpertRecyclerViewAdapter;
import com.cms.peixun.modules.experts.activity.ExpertListActivity;
import com.cms.peixun.modules.search.SearchByTagActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.SearchView;
import com.cms.peixun.widget.TitleBarView;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 咨询列表
 */
public class ConsultListActivity extends BaseFragmentActivity implements View.OnClickListener {

    Context context = this;

    TitleBarView titleBarView;

    ComplexPopup mComplexPopup;

    SearchView searchView;

    ImageView iv_setting;
    ImageView iv_add;
    TextView tv_ExpertsList;

    PullToRefreshScrollView pullToRefreshScrollView;

    NoScrollListView consultListView;

    RecyclerView rv_experts;
    ExpertRecyclerViewAdapter expertListAdapter;

    TextView tv_noreuslt, tv_consult;
    LinearLayout rootview;
    LinearLayout ll_expertList;

    /**
     * Only ever set to true, by _requestIsCanConsultation when the server code is 1; it gates the
     * "按列表类型" popup entry and keeps the setting icon visible.
     */
    boolean isCanConsultation = false;//专家身份

    /**
     * Overwritten from the launch extra in onCreate, where it defaults to 0, so any value other
     * than 1 takes the "others consulted me" path; popup choices later change form.fast, not this
     * field.
     */
    int fast = 1;//1:我向他人的;2:他人向我的
    /**
     * Set only to true, by _getIsCanAddPower on a positive code; nothing resets it, so once
     * granted the add icon stays visible while this activity lives.
     */
    boolean isCreat = false;//有添加的权限
    /**
     * When true, loadConsultListTast sends the assistant form of the query, and the title and
     * setting icon follow different rules.
     */
    boolean isAssistant = false;//是不是他人咨询我的;
    boolean isOnlyFast = false;//是不是只有一个选项（其他人向你的;）

    String realname = "";
    int userid;

    //专家列表
    List<KeTeacherInfoModel> expertsList = new ArrayList<>();

    /**
     * Current filter sent with each list query; see Form for its defaults and reset rules.
     */
    Form form = new Form();
    /**
     * Logged-in user id from stored preferences, 0 when none is stored; read in the field
     * initializer, before onCreate runs, and used by _getIsCanAddPower only when no userid extra
     * was given.
     */
    int myid = SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue();
    List<ConsultInfoEntity> consultList = new ArrayList<>();
    ConsultListAdapter consultListAdapter;
    /**
     * Next page to request, 1-based; advanced only after a response that still leaves rows to
     * fetch.
     */
    int page = 1;
    int size = 10;
    /**
     * Set once the adapter holds at least the server's record count; while true,
     * loadConsultListTast sends no request.
     */
    boolean noMore = false;

    /**
     * Last tag picked in the tag search screen, set in onActivityResult.
     */
    TagsEntity tag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_list);

        // The extras must be read before initView, which picks the list direction, title, expert
        // strip and first query from them.
        isAssistant = getIntent().getBooleanExtra("isAssistant", false);
        fast = getIntent().getIntExtra("fast", 0);
        realname = getIntent().getStringExtra("realname");
        userid = getIntent().getIntExtra("userid", 0);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both checks run on every resume, so returning from another screen re-queries them; they
        // are separate async requests whose responses may arrive in either order.
        _requestIsCanConsultation();

        _getIsCanAddPower();
    }


    private void initView() {

        rootview = (LinearLayout) findViewById(R.id.rootview);

        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(this);

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);

        tv_ExpertsList = (TextView) findViewById(R.id.tv_ExpertsList);
        tv_ExpertsList.setOnClickListener(this);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down, which reloads from page one, and pull-up, which fetches the next
        // page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                int keepFast = form.fast;
                // reset also sets fast back to 1, so the current direction is saved before it and
                // restored after, while tag, status and type are cleared.
                form.reset();
                form.fast = keepFast;
                page = 1;
                noMore = false;
                loadConsultListTast();
            }

            // Pull-up keeps the current page and filter; if noMore is already set, the call only
            // closes the refresh indicator.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //上拉加载更多
                loadConsultListTast();
            }
        });


        titleBarView = (TitleBarView) findViewById(R.id.title_bar);

        searchView = (SearchView) findViewById(R.id.search_view);

        searchView.setHintText("请输入编号/标题关键字");
        //设置高级选项;
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void search(String keyword) {
                //这里说明是搜索
                View view = getWindow().peekDecorView();
                // peekDecorView can return null before the window is set up, so the keyboard is
                // hidden only when a decor view exists.
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The keyword is not stored here, because loadConsultListTast reads it from the
                // search view; the Form filters stay as they are.
                page = 1;
                noMore = false;
                loadConsultListTast();
            }

            @Override
            public void searchAdv() {
                //高级选项,打开筛选框;
                searchPopWindow(0);
            }
        });

        ll_expertList = (LinearLayout) findViewById(R.id.ll_expertList);
        // The adapter starts with the original expertsList instance, and _requestTeacherData later
        // reassigns the field.
        expertListAdapter = new ExpertRecyclerViewAdapter(context, expertsList);
        expertListAdapter.setOnItemClickListener(new ExpertRecyclerViewAdapter.OnRecycleViewItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setClass(context, UserDetailActivity.class);
                // Looks up the position in the expertsList field, which each successful teacher
                // load replaces with the parsed list it also adds to the adapter.
                KeTeacherInfoModel info = expertsList.get(position);
                intent.putExtra("realName", info.RealName);
                intent.putExtra("avatar", info.Avatar);
                intent.putExtra("userId", info.UserId);
                startActivity(intent);
            }
        });
        rv_experts = (RecyclerView) findViewById(R.id.rv_experts);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Horizontal layout makes the experts a side-scrolling strip.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_experts.setLayoutManager(lm);
        rv_experts.setAdapter(expertListAdapter);
        if (fast == 1) {
            ll_expertList.setVisibility(View.VISIBLE);
            form.reset();
            form.fast = 1;
            page = 1;
            noMore = false;
            if (!TextUtils.isEmpty(realname))
                titleBarView.setTitle("我咨询" + realname + "的");
            else
                titleBarView.setTitle("我咨询别人的");
            ll_expertList.setVisibility(View.VISIBLE);
            loadConsultListTast();
        } else {
            ll_expertList.setVisibility(View.GONE);
            form.reset();
            form.fast = 2;
            page = 1;
            noMore = false;
            if (!TextUtils.isEmpty(realname))
                titleBarView.setTitle(realname + "咨询我的");
            else
                titleBarView.setTitle("别人咨询我的");
            ll_expertList.setVisibility(View.GONE);
            loadConsultListTast();
        }

        // This check decides the strip's final visibility over both branches above: it shows only
        // when fast is 1 and no realname was passed, so fast 1 with realname "A" hides it.
        if (fast == 1 && TextUtils.isEmpty(realname)) {
            ll_expertList.setVisibility(View.VISIBLE);
        } else {
            ll_expertList.setVisibility(View.GONE);
        }

        consultListView = (NoScrollListView) findViewById(R.id.consultListView);

        // setTitleBarView overwrites the titles set in the branch above, so its rules decide the
        // title shown at start.
        setTitleBarView();

        consultListAdapter = new ConsultListAdapter(context, consultList);
        consultListView.setAdapter(consultListAdapter);

        consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, ConsultDetailActivity.class);
                // Reads the row from the adapter, not consultList, because consultList holds only
                // the last page parsed.
                intent.putExtra("consultid", consultListAdapter.getItem(position).ConsultId);
                startActivity(intent);
            }
        });

        // These two views are first used by response callbacks and onActivityResult.
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);

        tv_consult = (TextView) findViewById(R.id.tv_consult);
    }


    /**
     * 加载列表
     */
    private void loadConsultListTast() {
        //判断是否更多
        if (noMore) {
            // No request is sent here, so onFinish never runs to close the pull indicator; it is
            // closed after a one-second delay instead.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 1000);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Two query shapes. The normal one sends toUserId as the userid extra plus the form's
        // type, status and fast. The assistant one sends status 0 and toUserId 0 and adds
        // lookUserId as the userid extra. Both use the page size of 10 and the search view's
        // keyword.
        if (!isAssistant) {
            params.put("pagesize", "" + size);
            params.put("page", "" + page);
            params.put("toUserId", (!isAssistant ? userid : 0) + "");
            params.put("keyword", searchView.getKeyword());
            params.put("tagid", "" + form.tag);
            params.put("consulttype", "" + form.consulttype);
            params.put("status", "" + form.status);
            params.put("fast", "" + form.fast);
        } else {
            // Forced on every assistant load, so the assistant query is always fast 2 whatever the
            // popup chose.
            form.fast = 2;
            //如果这个是他人资讯我
            params.put("pagesize", "" + size);
            params.put("page", "" + page);
            params.put("status", "0");
            params.put("fast", "" + form.fast);
            params.put("lookUserId", "" + userid);
            params.put("toUserId", (!isAssistant ? userid : 0) + "");
            params.put("keyword", searchView.getKeyword());
            params.put("tagid", "" + form.tag);

        }
        new NetManager(context).get("", "/Api/Consult/GetConsultListJson", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // Any non-negative code counts as success; a negative code leaves the rows,
                    // page and noMore untouched.
                    if (object.getInteger("code") >= 0) {
                        //处理数据
                        int total = object.getInteger("recoedCount");
                        // Page one replaces the rows, and later pages append to them.
                        if (page == 1) {
                            consultListAdapter.clear();
                            consultListAdapter.notifyDataSetChanged();
                        }
                        // consultList is reassigned to this page's rows only; the full set lives
                        // in the adapter.
                        consultList = JSON.parseArray(object.getJSONArray("PageData").toJSONString(),
                                ConsultInfoEntity.class);
                        consultListAdapter.addAll(consultList);
                        consultListAdapter.notifyDataSetChanged();
                        // With total 25 and size 10, pages 1 and 2 leave 10 and 20 rows and move
                        // page to 2 and then 3; page 3 brings 25 >= 25, so noMore is set and page
                        // stays 3. A result with total 0 sets noMore at once and shows
                        // tv_noreuslt.
                        if (consultListAdapter.getCount() >= total) {
                            noMore = true;
                        } else {
                            page++;
                        }
                        if (consultListAdapter.getCount() == 0) {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        } else {
                            tv_noreuslt.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, missing fields or a missing code are only printed, and the
                    // rows stay as they were.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the pull indicator is closed whenever
                // a request ends.
                pullToRefreshScrollView.onRefreshComplete();

            }
        });

    }


    /**
     * 高级选项弹出框;
     *
     * @param chose 0:第一层;1:列表类型;2:状态类型
     */
    private void searchPopWindow(final int chose) {
        // Each NamePair value is the code handled in onItemClick below, and -1 is cancel; layer 0
        // offers the list-type layer only to experts.
        final List<NamePair> optList = new ArrayList<>();
        if (chose == 0) {
            optList.add(new NamePair("全部", 0));
            if (isCanConsultation) {
                optList.add(new NamePair("按列表类型", 1));
            }
            optList.add(new NamePair("按状态类型", 2));
            optList.add(new NamePair("按标签", 3));
            optList.add(new NamePair("取消", -1));
        } else if (chose == 1) {
            if (isCanConsultation) {
                optList.add(new NamePair("别人咨询我的", 21));
                optList.add(new NamePair("我咨询别人的", 22));
            } else {
                optList.add(new NamePair("我咨询别人的", 22));
            }
            optList.add(new NamePair("取消", -1));
        } else if (chose == 2) {
            optList.add(new NamePair("等待接收的", 10));
            optList.add(new NamePair("已经接收的", 11));
            optList.add(new NamePair("已被拒绝的", 12));
            optList.add(new NamePair("已经结束的", 13));
            optList.add(new NamePair("取消", -1));
        }

        // Each call replaces mComplexPopup; the listener dismisses the popup that was clicked
        // before a sub-layer call builds the next one.
        mComplexPopup = ComplexPopup.create(context, optList, new ComplexPopup.OnItemClickListener() {

            @Override
            public void onItemClick(int value) {
                // Dismissal runs for every value; -1 matches no branch, so cancel only closes the
                // popup.
                mComplexPopup.dismiss();
                // "全部" clears only the status filter; tag and direction are kept.
                if (value == 0) {
                    form.status = 0;
                    page = 1;
                    noMore = false;
                    loadConsultListTast();
                } else if (value == 1) {
                    //列表类型
                    searchPopWindow(1);
                } else if (value == 2) {
                    //状态类型
                    searchPopWindow(2);
                } else if (value == 3) {
                    //按标签
                    go2TagActivity();
                }
                //状态类型;
                else if (value == 10) {
                    // Choices 10 to 13 map to form.status 1 to 4, so 12 sends status 3; status 0
                    // means no status filter.
                    form.status = 1;
                    page = 1;
                    noMore = false;


                    loadConsultListTast();
                } else if (value == 11) {
                    form.status = 2;
                    page = 1;
                    noMore = false;

                    loadConsultListTast();

                } else if (value == 12) {
                    form.status = 3;
                    page = 1;
                    noMore = false;

                    loadConsultListTast();
                } else if (value == 13) {
                    form.status = 4;
                    page = 1;
                    noMore = false;

                    loadConsultListTast();
                }
                //列表类型;
                else if (value == 21) {
                    //别人咨询我的;
                    form.reset();
                    // Choices 21 and 22 clear every filter, including the tag, then set direction,
                    // title and strip visibility before reloading from page one.
                    form.fast = 2;
                    page = 1;
                    noMore = false;
                    if (!TextUtils.isEmpty(realname))
                        titleBarView.setTitle(realname + "咨询我的");
                    else
                        titleBarView.setTitle("别人咨询我的");
                    ll_expertList.setVisibility(View.GONE);
                    loadConsultListTast();
                } else if (value == 22) {
                    //我咨询别人的;
                    form.reset();
                    form.fast = 1;
                    page = 1;
                    noMore = false;
                    if (!TextUtils.isEmpty(realname))
                        titleBarView.setTitle("我咨询" + realname + "的");
                    else
                        titleBarView.setTitle("我咨询别人的");
                    ll_expertList.setVisibility(View.VISIBLE);
                    loadConsultListTast();
                }


            }
        }).setDimView(rootview).apply();
        // Anchored at the bottom edge of the root layout.
        mComplexPopup.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the tag picker started with request code 1000 is handled here; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            String tagStr = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tagStr)) {
                // TagId is cast to int for the form, and an empty tag string clears the tag filter
                // and restores the heading; either way the list reloads from page one with the
                // other filters kept.
                tag = JSON.parseObject(tagStr, TagsEntity.class);
                //执行搜索;
                form.tag = (int) tag.TagId;
                tv_consult.setText("资讯列表 (与 " + tag.TagName + " 相关的咨询)");
            } else {
                form.tag = 0;
                tv_consult.setText("咨询列表");
            }
            page = 1;
            noMore = false;
            loadConsultListTast();
        }
    }

    /**
     * 进入标签搜索activity
     */
    private void go2TagActivity() {
        Intent intent = new Intent();
        intent.setClass(context, SearchByTagActivity.class);
        intent.putExtra("module", 8);
        intent.putExtra("advance", false);
        // The picked tag comes back in onActivityResult under request code 1000.
        startActivityForResult(intent, 1000);
    }

    /**
     * 判断是否是专家身份
     */
    private void _requestIsCanConsultation() {
        // Sends no parameters; a parsed response updates the icons and then chains
        // _requestTeacherData, so the expert strip loads only after this response parses without
        // error.
        HashMap<String, String> params = new HashMap<>();
        new NetManager(context).get("", "/api/Consult/IsCanConsultationAccept", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // Only code 1 marks the user as an expert; other codes leave the flag as it
                    // was, never clearing it.
                    if (object.getInteger("code") == 1) {
                        isCanConsultation = true;
                    }

                    // The setting icon shows for experts or assistants and is hidden otherwise.
                    if (!isCanConsultation) {
                        if (isAssistant) {
                            iv_setting.setVisibility(View.VISIBLE);
                        } else {
                            iv_setting.setVisibility(View.GONE);
                        }
                    } else {
                        iv_setting.setVisibility(View.VISIBLE);
                    }
                    // Uses isCreat as it stands now, which reflects the add-power answer only if
                    // that request finished first; _getIsCanAddPower sets the icon itself too.
                    if (isCreat) {
                        iv_add.setVisibility(View.VISIBLE);
                    } else {
                        iv_add.setVisibility(View.GONE);
                    }
                    //判断完成是否是老师再开始请求老师咨询数据
                    _requestTeacherData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * 获取老师的数据
     */
    private void _requestTeacherData() {
        // The strip is cleared before the request, so it stays empty if the request fails or
        // Result is not positive.
        expertListAdapter.clear();
        expertListAdapter.notifyDataSetChanged();
        HashMap<String, String> params = new HashMap<>();
        params.put("rootid", Company.rootid(context));
        new NetManager(context).get("", "/api/ke/getindexinfo", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    int result = object.getInteger("Result");
                    // A positive Result counts as success; the field is replaced with the parsed
                    // teachers, which are added to the cleared adapter.
                    if (result > 0) {
                        expertsList = JSON.parseArray(object.getJSONArray("TeacherList").toJSONString(),
                                KeTeacherInfoModel.class);
                        expertListAdapter.addAll(expertsList);
                        expertListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * 获取是否可以添加咨询;
     */
    private void _getIsCanAddPower() {
        // Target user is the userid extra when it is nonzero, else myid; for example, userid 0 and
        // myid 57 send toUserId 57.
        int id = userid == 0 ? (myid == 0 ? 0 : myid) : userid;
        HashMap<String, String> params = new HashMap<>();
        params.put("toUserId", "" + id);
        new NetManager(context).post("", "/consult/IsCanAddPower", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = JSON.parseObject(response.body());
                    // Only a positive code grants the add permission, and the flag is never
                    // cleared.
                    if (object.getInteger("code") > 0) {
                        isCreat = true;
                    }
                    if (isCreat) {
                        iv_add.setVisibility(View.VISIBLE);
                    } else {
                        iv_add.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    private void setTitleBarView() {

        // The title rules run in order, each later one overwriting the last. Fast 1 with realname
        // "A" ends with "我咨询A的咨询". Fast 2 as assistant with no realname gives "我的咨询", and an
        // assistant with a realname always ends with "<realname>的咨询".
        if (!TextUtils.isEmpty(realname)) {
            titleBarView.setTitle(realname + "的咨询");
        }


        if (fast == 1) {
            if (!TextUtils.isEmpty(realname))
                titleBarView.setTitle("我咨询" + realname + "的咨询");
            else
                titleBarView.setTitle("我咨询别人的");
        } else {
            if (isAssistant) {
                titleBarView.setTitle("我的咨询");
            } else {
                if (!TextUtils.isEmpty(realname))
                    titleBarView.setTitle(realname + "咨询我的");
                else
                    titleBarView.setTitle("别人咨询我的");
            }

        }

        if (isAssistant && !TextUtils.isEmpty(realname)) {
            titleBarView.setTitle(realname + "的咨询");
        }

    }

    /**
     * 跳转到设置界面;
     */
    private void go2ConsultSettingActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ConsultSettingActivity.class);
        startActivity(intent);
    }

    /**
     * 添加咨询，跳转到添加咨询界面;
     */
    private void addConsult() {
        Intent intent = new Intent();
        intent.setClass(context, ConsultCreateActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到老师列表界面;
     */
    private void go2ExpertListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ExpertListActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        // Handles the three views given this listener in initView.
        switch (view.getId()) {
            case R.id.iv_setting:
                go2ConsultSettingActivity();
                break;
            case R.id.iv_add:
                addConsult();
                break;
            case R.id.tv_ExpertsList:
                go2ExpertListActivity();
                break;
        }
    }

    /**
     * Filter state for list queries: loadConsultListTast sends tag, consulttype, status and fast,
     * and reads the keyword from the search view.
     */
    static class Form {
        String keyword = "";
        int tag = 0;
        String tagName = "";
        int consulttype = 0;//通过列表类型选取
        String consultTypeName = "";
        int fast = 1;//1:我向他人的;2:他人向我的
        /**
         * 0 means no status filter, and 1 to 4 come from popup choices 10 to 13.
         */
        int status = 0;

        /**
         * reset also sets fast back to 1, so a caller that must keep the direction saves and
         * restores it, as the pull-down handler does.
         */
        public void reset() {
            keyword = "";
            tag = 0;
            tagName = "";
            consulttype = 0;//通过列表类型选取
            consultTypeName = "";
            fast = 1;//1:我向他人的;2:他人向我的
            status = 0;
        }
    }
}
