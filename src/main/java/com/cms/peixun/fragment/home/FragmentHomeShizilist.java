/*
 * A home-screen fragment that shows a paged list of teachers, filtered by a tab strip of teacher
 * types, a keyword box, an advanced-filter popup and a sort popup, with pull-to-refresh in both
 * directions. Every trigger (tab, search, filter, sort, clear icon, pull) first adjusts the shared
 * fields page, noMore, type, selectNum and orderByType, then calls loadExpertsData. That method
 * picks the endpoint from selectNum, sends the request, and on success clears the adapter for page
 * 1. It then appends rows merged by analysisData and either advances page or sets noMore. Tapping
 * a teacher checks apprentice status, then opens either a join prompt or the teacher's detail
 * page.
 */
package com.cms.peixun.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.HomeSearchActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.user.UserBaseEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.adapter.HomeTeacherListAdapter;
import com.cms.peixun.modules.assistance.activity.AssistanceListActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A lazily loaded titled page that is also the click listener for the sort-clear icon and the
 * advanced-filter icon.
 */
public class FragmentHomeShizilist extends BasePageTitleLazyFragment implements View.OnClickListener {

    NoScrollListView listview;
    TextView tv_noMore, tv_noreuslt, tv_sort;
    ImageView iv_adv, iv_sort_del;
    EditText et_search;
    View view;
    HomeTeacherListAdapter adapter;
    LinearLayout ll_sort;
    PullToRefreshScrollView pullToRefreshScrollView;

    ComplexPopup mComplexPopup, mSortComplexPopup;
    List<Module> modules = new ArrayList<Module>();
    /**
     * page is the 1-based page to request next and grows only after a successful response that
     * leaves items still to fetch. pagesize is sent as "size". orderByType stays 0 until the sort
     * popup sets it.
     */
    int page = 1, pagesize = 10, orderByType = 0;
    /**
     * Selects the endpoint in loadExpertsData: 0 all teachers, 1 and 2 the two filtered lists, 3
     * the assistance screen. Only the advanced popup sets it above 0; tabs, the clear icon and the
     * in-list search reset it to 0.
     */
    int selectNum = 0;
    /**
     * Set once the adapter holds at least the server's total count. While it is true,
     * loadExpertsData only ends the refresh spinner. Every reset path clears it, but pull-up does
     * not.
     */
    boolean noMore = false;
    TabLayout tabLayout;
    /**
     * Chooses what the keyboard search action does: true reloads this list with the keyword, false
     * opens the separate search screen. Only setOnlySearchTeacher changes it.
     */
    boolean onlySearchTeacher = false;
    /**
     * Teacher type sent as the "type" parameter, taken from the selected tab's module id.
     */
    int type = 0;

    /**
     * Public no-argument constructor, as Android needs to recreate fragments; it delegates with an
     * empty title.
     */
    public FragmentHomeShizilist() {
        this("");
    }

    public FragmentHomeShizilist(String title) {
        super(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_shizilist, container, false);
        // initView must run first because showTabView and loadExpertsData use the views it looks
        // up.
        initView();
        // The tab listener is attached after the tabs are added, so TabLayout's automatic
        // selection of the first tab triggers no load. The explicit loadExpertsData call below
        // performs the first fetch.
        showTabView();
        // A recreated view always starts on page 1 of the unfiltered list with an empty keyword.
        // orderByType is kept.
        et_search.setText("");
        selectNum = 0;
        type = 0;
        page = 1;
        noMore = false;
        loadExpertsData(type);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        tv_noMore = (TextView) view.findViewById(R.id.tv_noMore);
        tv_noreuslt = (TextView) view.findViewById(R.id.tv_noreuslt);
        ll_sort = (LinearLayout) view.findViewById(R.id.ll_sort);
        tv_sort = (TextView) view.findViewById(R.id.tv_sort);
        iv_sort_del = (ImageView) view.findViewById(R.id.iv_sort_del);
        iv_sort_del.setOnClickListener(this);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    View view = getActivity().getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    //搜索功能
                    if (onlySearchTeacher) {
                        // Restarts from page 1 of the all-teachers list; the keyword is read from
                        // et_search inside loadExpertsData.
                        noMore = false;
                        selectNum = 0;
                        page = 1;
                        loadExpertsData(type);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HomeSearchActivity.class);
                        // The search screen receives type 0 and the raw text, which may be empty.
                        intent.putExtra("type", 0);
                        intent.putExtra("keyword", et_search.getText().toString());
                        startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        iv_adv = (ImageView) view.findViewById(R.id.iv_adv);
        iv_adv.setOnClickListener(this);

        listview = (NoScrollListView) view.findViewById(R.id.listview);
        adapter = new HomeTeacherListAdapter(getActivity());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored login id defaults to 0. Tapping your own entry switches the host's
                // fragment to index 2 instead of checking apprenticeship, and the cast requires
                // the host to be MainActivity.
                if (adapter.getItem(position).UserId != SharedPreferencesUtils.getInstance(getActivity()).getParam("LOGIN_USER_ID", 0)) {
                    _isapprentice(adapter.getItem(position));
                } else {
                    ((MainActivity) getActivity()).changeFragment(2);
                }
            }
        });

        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pullToRefreshScrollView);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which keeps page and
        // noMore, so a finished list just stops the spinner.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(com.cms.common.widget.pulltorefresh.PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                loadExpertsData(type);
            }

            @Override
            public void onPullUpToRefresh(com.cms.common.widget.pulltorefresh.PullToRefreshBase<ScrollView> refreshView) {
                loadExpertsData(type);
            }
        });
    }


    /**
     * Asks the server whether the current user is an apprentice of this teacher. A code above 0
     * with status 2, or a code of 0 or below, shows the join dialog. Status 1 or 0 opens the
     * detail page, and any other status does nothing. Any parse error, including a missing field
     * unboxed from a null Integer, is swallowed, so the tap has no effect.
     */
    private void _isapprentice(final KeTeacherModel teacher) {
        if (teacher == null) return;
        // The teacher's UserId is the path segment, e.g. id 42 gives /api/ke/42/apprentice/get.
        final String url = "/api/ke/" + teacher.UserId + "/apprentice/get";
        new NetManager(getActivity()).get("",url, new HashMap<>(), new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    if (code > 0) {
                        JSONObject data = json.getJSONObject("data");
                        int status = data.getInteger("status");
                        if (status == 2) {
                            //并未加入老师门下
                            DialogAlertDialog.getInstance("提示", "您还没有加入" + teacher.username + "的师门，这些功能还不能使用呢！", "拜师入门", "稍后再说", new DialogAlertDialog.OnSubmitClickListener() {
                                @Override
                                public void onSubmitClick() {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), FromMasterActivity.class);
                                    intent.putExtra("teacherUserId", teacher.UserId);
                                    startActivity(intent);
                                }
                            }, new DialogAlertDialog.OnCancleClickListener() {
                                @Override
                                public void onCancleClick() {
                                    userHomePage(teacher, false);
                                }
                            }).show(getFragmentManager(), "");
                        } else if (status == 1) {
                            userHomePage(teacher, true);
                        } else if (status == 0) {
                            userHomePage(teacher, false);
                        }
                    } else {
                        //并未加入老师门下
                        DialogAlertDialog.getInstance("提示", "您还没有加入" + teacher.username + "的师门，这些功能还不能使用呢！", "拜师入门", "稍后再说", new DialogAlertDialog.OnSubmitClickListener() {
                            @Override
                            public void onSubmitClick() {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), FromMasterActivity.class);
                                intent.putExtra("teacherUserId", teacher.UserId);
                                startActivity(intent);
                            }
                        }, new DialogAlertDialog.OnCancleClickListener() {
                            @Override
                            public void onCancleClick() {
                                userHomePage(teacher, false);
                            }
                        }).show(getFragmentManager(), "");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Opens the user detail screen using the id, plus the name and avatar that analysisData copied
     * into the model from the "data2" records.
     */
    private void userHomePage(final KeTeacherModel teacher, boolean isApprentice) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserDetailActivity.class);
        intent.putExtra("userId", teacher.UserId);
        intent.putExtra("realName", teacher.username);
        intent.putExtra("avatar", teacher.avatar);
        startActivity(intent);
    }

    /**
     * Intentionally empty; the first fetch happens in onCreateView.
     */
    @Override
    public void onLazyLoad() {

    }

    public void go2ListviewTop() {
        // Jumps the list to its first row.
        listview.setSelection(0);
    }

    public void setOnlySearchTeacher(boolean onlySearchTeacher) {
        this.onlySearchTeacher = onlySearchTeacher;
    }

    /**
     * 高级筛选
     */
    private void showMoreItems() {
        // Each NamePair number is the value handed to onItemClick: 0 to 3 pick a list, 4 opens
        // sorting, -1 is cancel.
        List<NamePair> pairs = new ArrayList<NamePair>();
        pairs.add(new NamePair("全部师资", 0));
        pairs.add(new NamePair("可能为我服务的师资", 1));
        pairs.add(new NamePair("为我服务过的师资", 2));
        pairs.add(new NamePair("我当前助理工作过的师资", 3));
        pairs.add(new NamePair("排序方式", 4));
        pairs.add(new NamePair("取消", -1));
        mComplexPopup = ComplexPopup.create(getActivity(), pairs, new ComplexPopup.OnItemClickListener() {

            @Override
            public void onItemClick(int view) {
                mComplexPopup.dismiss();
                // Runs for every choice, including cancel and sort, before the branches below.
                page = 1;
                noMore = false;
                if (view >= 0 && view <= 3) {
                    // Options 0 to 3 all set type to 0, so later pulls and sort changes send type
                    // 0. selectNum picks the list, and options 1 and 2 change the URL through it.
                    type = 0;
                    selectNum = view;
                    // Options 0 to 2 request with type 0. Option 3 sends no request;
                    // loadExpertsData opens the assistance list instead.
                    loadExpertsData(view == 3 ? view : 0);
                } else if (view == 4) {
                    showSortPopup();//弹框选择排序
                }

                // Only options 1 and 2 show the filter label bar. Any other choice, including
                // sort, hides it even though selectNum may still be 1 or 2.
                if (view == 1) {
                    ll_sort.setVisibility(View.VISIBLE);
                    tv_sort.setText("可能为我服务的师资");
                } else if (view == 2) {
                    ll_sort.setVisibility(View.VISIBLE);
                    tv_sort.setText("为我服务过的师资");
                } else {
                    ll_sort.setVisibility(View.GONE);
                }
            }
        }).setDimView(pullToRefreshScrollView).apply();
        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sort choices 1 to 3 become orderByType, and cancel sets it back to 0. The reload keeps the
     * current type and selectNum.
     */
    private void showSortPopup() {
        List<NamePair> pairs = new ArrayList<NamePair>();
        pairs.add(new NamePair("按姓名排序", 1));
        pairs.add(new NamePair("按星级排序", 2));
        pairs.add(new NamePair("最后登录时间排序", 3));
        pairs.add(new NamePair("取消", 0));
        mSortComplexPopup = ComplexPopup.create(getActivity(), pairs, new ComplexPopup.OnItemClickListener() {

            @Override
            public void onItemClick(int view) {
                mSortComplexPopup.dismiss();
                // orderByType persists across tab changes and filter changes until this popup or a
                // new view resets it.
                orderByType = view;
                page = 1;
                noMore = false;
                loadExpertsData(type);
            }
        }).setDimView(pullToRefreshScrollView).apply();
        mSortComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Static, so it is shared by every instance. Set by the first successful visibility check and
     * cleared when each list request finishes.
     */
    static boolean isListviewLastItemVisable = false;

    /**
     * Returns true only for the first call, since the flag was last cleared, in which some part of
     * the view is visible. Later calls return false until a list request finishes. The rect starts
     * as the display size, and the view's window y position is stored as its tag.
     */
    public static boolean getLocalVisibleRect(Context context, View view, int dp) {
        Point globalPoint = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(globalPoint);
        int minX = globalPoint.x;
        int minY = globalPoint.y;
        Rect rect = new Rect(0, 0, minX, minY);
        int[] location = new int[2];
        location[1] += Util.dp2px(context, dp);
        // getLocationInWindow overwrites both array slots.
        view.getLocationInWindow(location);
        view.setTag(location[1]);
        if (view.getLocalVisibleRect(rect)) {
            if (!isListviewLastItemVisable) {
                isListviewLastItemVisable = true;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    private void getModules() {
        // Clearing first keeps the list free of duplicates if this is called again.
        modules.clear();
        // Tab order is all (0), then ids 2, 3 and 1. The id is sent as the teacher type.
        modules.add(new Module(0, "全部"));
        modules.add(new Module(2, "技能大师"
        ));
        modules.add(new Module(3, "突出贡献技师"));
        modules.add(new Module(1, "专家"));
    }

    private void showTabView() {
        getModules();
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            // Each tab carries its Module as the tag, so the listener reads the id without an
            // index lookup.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                type = module.id;
                page = 1;
                noMore = false;
                // Choosing a tab drops back to the all-teachers endpoint and hides the filter
                // label, while keeping the keyword and sort.
                selectNum = 0;
                ll_sort.setVisibility(View.GONE);
                loadExpertsData(type);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * teacherType: 0全部师资 1专家 2技能大师 3突出贡献
     */
    private void loadExpertsData(int teacherType) {
        // When everything is already loaded, no request is sent. The spinner is ended after 500 ms
        // through a Handler on the calling thread's looper.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }, 500);
            return;
        }

        String url = "/api/sales/teacher/list/all";
        // Defaults to the all-teachers endpoint; 1 and 2 replace it.
        if (selectNum == 1) {
            url = "/api/sales/teacher/mayserverteacher/list";//可能为我服务的
        } else if (selectNum == 2) {
            url = "/api/sales/teacher/serverformeteacher/list";//为我服务的
        } else if (selectNum == 3) {
            // Reset before navigating, so the next load fetches the all-teachers list instead of
            // reopening the assistance screen.
            selectNum = 0;
            // 3我当前助理工作过的师资
            Intent intent = new Intent();
            intent.setClass(getActivity(), AssistanceListActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("size", pagesize + "");
        params.put("page", (page) + "");
        // The keyword is sent even when empty.
        params.put("keyword", et_search.getText().toString());
        params.put("type", teacherType + "");
        params.put("orderByType", orderByType + "");

        new NetManager(getActivity()).get("",url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = JSON.parseObject(response.body());
                    int code = json.getInteger("code");
                    // count is the server's total. With pagesize 10 and count 23, successive loads
                    // leave 10, 20 and 23 rows, moving page from 1 to 2 to 3. The third load then
                    // sets noMore. A count of 0 gives 0 >= 0, so both labels show.
                    int count = json.getInteger("count");
                    // Clearing happens before the code check, so a failed first-page response
                    // leaves the list empty.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // A code of 0 or below adds nothing, but page still advances if the adapter
                    // count is below count.
                    if (code > 0)
                        analysisData(json);
                    if (adapter.getCount() >= count) {
                        noMore = true;
                        tv_noMore.setVisibility(View.VISIBLE);
                    } else {
                        page++;
                        tv_noMore.setVisibility(View.GONE);
                    }

                    if (count <= 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    } else {
                        tv_noreuslt.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or error, so the spinner stops and the visibility
                // flag is cleared either way.
                isListviewLastItemVisable = false;
                pullToRefreshScrollView.onRefreshComplete();
            }
        });

    }


    /**
     * Pairs each teacher in "data" with the record in "data2" sharing its UserId, by a nested
     * scan. It copies the avatar and real name across, and teachers without a match keep their
     * parsed fields. A missing array throws inside the caller's try. For example, a match with an
     * empty Avatar and Sex 1 becomes "/Images/Avatar/1.png".
     */
    private void analysisData(JSONObject json) {
        if (json == null) return;
        List<KeTeacherModel> teacherList = JSON.parseArray(json.getJSONArray("data").toJSONString(), KeTeacherModel.class);
        List<UserBaseEntity> teacherBaseList = JSON.parseArray(json.getJSONArray("data2").toJSONString(), UserBaseEntity.class);
        for (int i = 0; i < teacherList.size(); i++) {
            KeTeacherModel teacher = teacherList.get(i);
            for (int j = 0; j < teacherBaseList.size(); j++) {
                if (teacher.UserId == teacherBaseList.get(j).UserId) {
                    teacher.avatar = teacherBaseList.get(j).Avatar;
                    if (TextUtils.isEmpty(teacher.avatar))
                        teacher.avatar = "/Images/Avatar/" + teacherBaseList.get(j).Sex + ".png";
                    teacher.username = teacherBaseList.get(j).RealName;
                }
            }
        }

        // Appends, so on pages after 1 the rows extend the existing list.
        adapter.addAll(teacherList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Factory with an empty title, equivalent to the no-argument constructor.
     */
    public static FragmentHomeShizilist newInstance() {
        FragmentHomeShizilist f = new FragmentHomeShizilist("");
        return f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sort_del:
                //取消当前排序,并刷新服务师资
                type = 0;
                page = 1;
                noMore = false;
                selectNum = 0;
                ll_sort.setVisibility(View.GONE);
                loadExpertsData(type);
                break;
            case R.id.iv_adv:
                showMoreItems();
                break;
        }
    }
}
