/*
 * Runs a training-course home tab: a row of course-type tabs loaded from the server, a banner of
 * live courses, and a paged course list that can be pulled down to reload or up to fetch the next
 * page. The search box hands the typed keyword to a separate search screen, and a bottom popup
 * opens sort and public-class screens. A category picked on the sort screen comes back through
 * onActivityResult and filters the list. The state page, noMore, moduleId and mainTypeId is shared
 * by every reload path, and each reset path clears page and noMore before calling getPeixunList.
 * onCreateView runs initView, which also starts the type request, before initData fires the first
 * list and banner loads.
 */
package com.cms.peixun.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.banner.BannerLoader;
import com.cms.common.widget.NoScrollListView;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BasePageTitleLazyFragment;
import com.cms.peixun.activity.HomeSearchActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Company;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.common.Util;
import com.cms.peixun.fragment.adapter.HomeCouresListModelAdapter;
import com.cms.peixun.modules.publicclass.activity.PublicclassApplyHostActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassMyListActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingMyBuyListActivity;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.cms.peixun.tasks.NetManager;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the popup-menu icon and the clear-filter icon; both cases
 * are dispatched by view id in onClick.
 */
public class FragmentHomePeixunlist extends BasePageTitleLazyFragment implements View.OnClickListener {

    View view;
    TextView tv_noMore;
    EditText et_search;
    ImageView iv_adv;
    private Banner banner;
    TextView tv_banner_title;
    RelativeLayout rl_banner_contrainer;
    /**
     * Tab entries built from the type response; the entry at index 0 is the synthetic "全部" entry
     * with id 0 whenever any types came back.
     */
    List<Module> modules = new ArrayList<>();
    TabLayout tabLayout;
    /**
     * The 1-based page number the next list request asks for; it is advanced only after a response
     * that still leaves more rows on the server.
     */
    int page = 1;
    HomeCouresListModelAdapter adapter;
    /**
     * Holds only the rows parsed from the latest response, since each response replaces it; the
     * adapter keeps the accumulated rows.
     */
    List<com.cms.peixun.bean.ke.CouresListModel> courseslist = new ArrayList<>();
    PullToRefreshScrollView pullToRefreshScrollView;
    NoScrollListView listview;
    /**
     * Set once the adapter holds at least the server's total count; while set, getPeixunList skips
     * the network and only ends the pull animation.
     */
    boolean noMore = false;

    RelativeLayout rl_sort;
    TextView tv_sort_content;
    ImageView iv_sort_del;


    /**
     * Live courses for the banner; replaced wholesale by loadCourseLivingList and indexed by
     * banner position in the click and page listeners.
     */
    private List<CouresListModel> list_living = new ArrayList<>();


    /**
     * Static, so every instance of this fragment shares it; getLocalVisibleRect sets it and the
     * end of every list load clears it.
     */
    static boolean isListviewLastItemVisable;

    /**
     * Sent as auxiliaryTypeId on list requests; 0 means no type filter and matches the "全部" tab.
     */
    int moduleId = 0;

    public FragmentHomePeixunlist( String title) {
        super( title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData because getPeixunList reads et_search and uses the
        // adapter and refresh view that initView assigns.
        view = inflater.inflate(R.layout.fragment_home_peixunlist, container, false);
        initView();
        initData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the search box on every return, so later list requests send an empty keyword.
        et_search.setText("");
    }

    private void initData() {
        page = 1;
        noMore = false;
        // Starts with type 0 (unfiltered), independent of any tab, because the first tab is
        // already selected when showTabView attaches its listener.
        getPeixunList(0);
        loadCourseLivingList();
    }


    private void initView() {
        tv_noMore = view.findViewById(R.id.tv_noMore);
        rl_banner_contrainer = view.findViewById(R.id.rl_banner_contrainer);
        tv_banner_title = view.findViewById(R.id.tv_banner_title);
        et_search = view.findViewById(R.id.et_search);
        // Searching does not filter this list; it opens the search screen with the current text.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The decor view supplies a window token for hiding the soft keyboard;
                    // peekDecorView returns null if the window has no decor yet, and then the hide
                    // is skipped.
                    View localView = getActivity().getWindow().peekDecorView();
                    if (localView != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
                    }

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeSearchActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("keyword", et_search.getText().toString());
                    startActivity(intent);
                    // Returning true consumes the search action, and any other IME action returns
                    // false so the default handling still runs.
                    return true;
                }
                return false;
            }

        });
        iv_adv = view.findViewById(R.id.iv_adv);

        iv_adv.setOnClickListener(this);

        rl_sort = view.findViewById(R.id.rl_sort);
        tv_sort_content = view.findViewById(R.id.tv_sort_content);
        iv_sort_del = view.findViewById(R.id.iv_sort_del);
        iv_sort_del.setOnClickListener(this);

        tv_noreuslt = view.findViewById(R.id.tv_noreuslt);
        listview = view.findViewById(R.id.listview);
        adapter = new HomeCouresListModelAdapter(getActivity());
        listview.setAdapter(adapter);

        pullToRefreshScrollView = view.findViewById(R.id.pullToRefreshScrollView);
        // BOTH turns on both pull gestures: pulling down reloads from page 1 and pulling up loads
        // the next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMore = false;
                getPeixunList(moduleId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Keeps the current page and noMore, so when the list is already complete this
                // only closes the footer after the delay in getPeixunList.
                getPeixunList(moduleId);
            }

        });


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                // The adapter is read directly at the clicked position, so positions must match
                // adapter indices, with no header rows in this list.
                intent.putExtra("CourseId", adapter.getItem(i).CourseId);
                startActivity(intent);
            }
        });


        // Tab types load here; the tabs appear only when that response arrives, in showTabView.
        getTypes();
    }

    /**
     * Posts the scroll so it runs after pending layout, then smooth-scrolls to the last adapter
     * index, getCount() minus 1.
     */
    public void go2ListviewTop() {
        listview.post(new Runnable() {

            @Override
            public void run() {
                listview.smoothScrollToPosition(listview.getAdapter().getCount() - 1);
            }
        });
    }


    /**
     * The context must be an Activity because it is cast to reach the window manager. This returns
     * true only on the first call that finds any part of target visible while the shared flag is
     * clear; later calls return false until a list load resets the flag.
     */
    public static boolean getLocalVisibleRect(Context context, View target, int top) {
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);

        int winW = point.x;
        int winH = point.y;
        Rect bounds = new Rect(0, 0, winW, winH);
        int[] location = new int[2];
        location[1] = location[1] + Util.dp2px(context, top);
        target.getLocationInWindow(location);

        // Stores target's window y coordinate in its tag, so other code can read it back from the
        // view.
        target.setTag(location[1]);
        // getLocalVisibleRect overwrites bounds with the visible part of target and reports
        // whether any of it is visible.
        if (target.getLocalVisibleRect(bounds) && !isListviewLastItemVisable) {
            isListviewLastItemVisable = true;
            return true;
        }
        return false;
    }


    private void initBanner() {
        banner =  view.findViewById(R.id.banner);
        // With no live courses, both the banner and its container are hidden, so no title or empty
        // slider shows.
        if (list_living == null || list_living.size() == 0) {
            banner.setVisibility(View.GONE);
            rl_banner_contrainer.setVisibility(View.GONE);
            return;
        } else {
            rl_banner_contrainer.setVisibility(View.VISIBLE);
            banner.setVisibility(View.VISIBLE);
            // BannerLoader turns each CouresListModel into an image; the banner keeps list_living
            // as its image source, so banner positions line up with list_living indices.
            banner.setImageLoader(new BannerLoader());
            banner.setImages(list_living);
            banner.start();

            banner.setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    com.cms.peixun.common.utils.LogUtil.i("", position + "");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TrainingDetailNewActivity.class);
                    intent.putExtra("CourseId", list_living.get(position).CourseId);
                    startActivity(intent);
                }
            });

            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    // The title is set on every scroll tick from the page index i, so it tracks
                    // the page being dragged rather than waiting for the selection to settle.
                    tv_banner_title.setText(list_living.get(i).CourseName);
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }


    /**
     * 获取课程分类
     */
    private void getTypes() {
        // Cleared before the request so a repeated call does not duplicate entries; showTabView
        // only appends tabs, though.
        modules.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("rootid", Company.rootid(getActivity()) + "");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/api/ke/course/indextypelist", params, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> result) {
                JSONObject json = JSON.parseObject(result.body());
                // A non-negative code means success; the "全部" entry is added only when the data
                // array is non-empty.
                if (json.getInteger("code") >= 0) {
                    JSONArray array = json.getJSONArray("data");
                    if (array != null && array.size() > 0) {
                        modules.add(new Module(0, "全部"));
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            modules.add(new Module(obj.getInteger("typeid"), obj.getString("typename")));
                        }
                    }
                }

                // Runs even on an error code, leaving modules empty; then no tabs are added, but
                // the scroll mode and listener are still set.
                showTabView();
            }
        });
    }

    private void showTabView() {
        tabLayout = view.findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++) {
            // Each tab carries its Module as its tag, and onTabSelected reads the filter id back
            // from that tag.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The listener is added after the tabs, so the automatic selection of the first tab does
        // not trigger a request; initData covers that first load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Module module = (Module) tab.getTag();
                moduleId = module.id;

                // The banner container is shown only on the "全部" tab, and only when live courses
                // exist; a type-specific tab always hides it.
                if (module.id == 0) {

                    if (list_living == null || list_living.size() == 0) {
                        rl_banner_contrainer.setVisibility(View.GONE);
                    } else {
                        rl_banner_contrainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    rl_banner_contrainer.setVisibility(View.GONE);
                }

                // Switching tabs drops any category chosen on the sort screen: the sort bar hides
                // and mainTypeId returns to 0 before page 1 is fetched.
                rl_sort.setVisibility(View.GONE);
                page = 1;
                noMore = false;
                mainTypeId=0;
                getPeixunList(moduleId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void loadCourseLivingList() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for at most 3 courses on page 1 with isLiveing set to true, the only difference
        // from the main list query besides the size.
        params.put("size", "3");
        params.put("page", "1");
        params.put("keyword", "");
        params.put("isRecommend", "");
        params.put("courseType", "0");
        params.put("teacherUserId", "0");
        params.put("isBuy", "");
        params.put("isLiveing", "true");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        params.put("isDel", "false");
        params.put("mainTypeId", "0");
        params.put("auxiliaryTypeId", "0");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/api/ke/course/list", params, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> result) {
                try {
                    JSONObject json = JSON.parseObject(result.body());
                    int code = json.getInteger("code");
                    if (code < 0) {
                        return;
                    }
                    JSONArray data = json.getJSONArray("data");
                    // Replaces the list reference rather than appending, so the banner always
                    // shows only the latest response; a negative code returns early and leaves the
                    // banner as it was.
                    list_living = JSON.parseArray(data.toJSONString(), CouresListModel.class);
                    initBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * auxiliaryTypeId is the tab or sort sub-type, and mainTypeId is read from the field. Callers
     * reset page and noMore first for a fresh load, or leave them alone to append the next page.
     */
    private void getPeixunList(int auxiliaryTypeId) {
        if (noMore) {
            // Nothing to fetch, yet the pull gesture is still in progress. The one-second delay
            // lets the refresh footer finish its animation before onRefreshComplete closes it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    isListviewLastItemVisable = false;
                    pullToRefreshScrollView.onRefreshComplete();
                }

            }, 1000);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("size", "10");
        params.put("page", page + "");
        // The keyword comes from the search box, which onResume clears, so it is usually empty.
        params.put("keyword", et_search.getText().toString());
        params.put("isRecommend", "");
        params.put("courseType", "0");
        params.put("teacherUserId", "0");
        params.put("isBuy", "");
        params.put("isLiveing", "");
        params.put("isForenotice", "");
        params.put("isDemand", "");
        params.put("isDel", "false");
        params.put("mainTypeId", mainTypeId + "");
        params.put("auxiliaryTypeId", auxiliaryTypeId + "");
        NetManager manager = new NetManager(getActivity());
        manager.get("", "/api/ke/course/list", params, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> result) {
                try {
                    JSONObject json = JSON.parseObject(result.body());
                    int code = json.getInteger("code");
                    if (code >= 0) {
                        int count = json.getInteger("count");
                        if (count > 0) {
                            // Only page 1 clears the adapter, so later pages append. With count 25
                            // and size 10, the adapter holds 10 and then 20 while page moves to 2
                            // and then 3, and at 25 noMore is set.
                            if (page == 1) {
                                courseslist.clear();
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                            JSONArray data = json.getJSONArray("data");
                            courseslist = JSON.parseArray(data.toJSONString(), CouresListModel.class);
                            adapter.addAll(courseslist);
                            adapter.notifyDataSetChanged();
                            // Completion is judged by the adapter's running total against the
                            // server's count, not by a short page.
                            if (adapter.getCount() >= count) {
                                noMore = true;
                                tv_noMore.setVisibility(View.VISIBLE);
                            } else {
                                page++;
                                tv_noMore.setVisibility(View.GONE);
                            }

                            tv_noreuslt.setVisibility(View.GONE);
                        } else {
                            // A count of zero clears any previous rows and shows the no-result
                            // text; a negative code shows that text but keeps the old rows.
                            courseslist.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();

                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                    // Message 100 arrives 50 ms later and scrolls near the top and moves focus; a
                    // parsing exception skips it and shows the exception message in a toast.
                    handler.sendEmptyMessageDelayed(100, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), 1).show();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                isListviewLastItemVisable = false;
                pullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Inner class, so it reaches this fragment's views; it handles only message 100, sent after
     * each list load.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Scrolls the outer scroll view to y = 100 px. It then makes the search row
                // focusable and focused, taking focus onto that row.
                pullToRefreshScrollView.smoothScrollTo(0, 100L);
                RelativeLayout rl_search = view.findViewById(R.id.rl_search);
                rl_search.setFocusable(true);
                rl_search.setFocusableInTouchMode(true);
                rl_search.requestFocus();
            }
        }
    }

    MyHandler handler = new MyHandler();

    TextView tv_noreuslt;
    ComplexPopup mComplexPopup;

    /**
     * Builds the popup entries by id, and the callback below maps ids to screens; any id without a
     * branch, such as 0 for "取消" or 7, only dismisses the popup.
     */
    private void showMoreItems() {
        List<NamePair> items = new ArrayList<>();
        items.add(new NamePair("分类", 1));
        items.add(new NamePair("公开课", 3));
        items.add(new NamePair("我已购买的公开课", 4));
        // If the user can apply to host public classes, entry 6 is added. If they neither host nor
        // can apply, entry 7 appears instead. Only a current host who cannot apply gets entry 5,
        // "我的公开课".
        if ((!Power.isopenclasssponsor(getActivity()) && !Power.canapplyopenclasssponsor(getActivity()))
                || Power.canapplyopenclasssponsor(getActivity())) {
            if (Power.canapplyopenclasssponsor(getActivity())) {
                items.add(new NamePair("申请为公开课主办人", 6));
            } else {
                items.add(new NamePair("公开课主办人审核中", 7));
            }
        } else {
            items.add(new NamePair("我的公开课", 5));
        }

        items.add(new NamePair("取消", 0));

        mComplexPopup = ComplexPopup.create(getActivity(), items, itemId -> {
            mComplexPopup.dismiss();
            if (itemId == 1) {
                go2TrainingSortActivity();
            } else if (itemId == 2) {
                go2TrainingMyBuyListActivity();
            } else if (itemId == 3) {
                go2PublicclassListActivity();
            } else if (itemId == 4) {
                go2PublicclassIsBuyListActivity();
            } else if (itemId == 5) {
                go2PublicclassMyListActivity();
            } else if (itemId == 6) {
                go2PublicClassApplyHostActivity();
            }
        }).setDimView(pullToRefreshScrollView).apply();
        mComplexPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void go2PublicClassApplyHostActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PublicclassApplyHostActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void go2TrainingMyBuyListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrainingMyBuyListActivity.class);
        // Every screen opened from the popup uses request code 100, the same code onActivityResult
        // checks for a category result.
        startActivityForResult(intent, 100);
    }

    private void go2TrainingSortActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TrainingSortActivity.class);
        startActivityForResult(intent, 100);
    }

    private void go2PublicclassListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PublicclassListActivity.class);
        intent.putExtra("isBuy", false);
        intent.putExtra("title", "公开课");
        startActivityForResult(intent, 100);
    }

    private void go2PublicclassIsBuyListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PublicclassListActivity.class);
        intent.putExtra("isBuy", true);
        intent.putExtra("title", "已购买的公开课");
        startActivityForResult(intent, 100);
    }

    private void go2PublicclassMyListActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), PublicclassMyListActivity.class);
        intent.putExtra("title", "我的公开课");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects "left" and "right" extras as JSON KeTypesEntity objects: left is the main
        // category and right is the sub-category.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String str_left = data.getStringExtra("left");
            String str_right = data.getStringExtra("right");
            KeTypesEntity sortleft = JSON.parseObject(str_left, KeTypesEntity.class);
            KeTypesEntity sortright = JSON.parseObject(str_right, KeTypesEntity.class);
            Log.i("", "");
            rl_sort.setVisibility(View.VISIBLE);
            tv_sort_content.setText(sortleft.TypeName + "->" + sortright.TypeName);
            // The main category becomes mainTypeId, and the sub-category replaces moduleId as the
            // auxiliaryTypeId filter; the list then reloads from page 1.
            mainTypeId = sortleft.TypeId;
            moduleId=sortright.TypeId;
            page = 1;
            noMore = false;
            getPeixunList(moduleId);
        }
    }

    /**
     * Creates the fragment with an empty title for the base class.
     */
    public static FragmentHomePeixunlist newInstance() {
        return new FragmentHomePeixunlist("");
    }

    /**
     * Main category filter sent with every list request; 0 means none, and only onActivityResult
     * sets it to a non-zero value.
     */
    int mainTypeId = 0;
    int auxiliaryTypeId = 0;

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_adv) {
            showMoreItems();

        } else if (id == R.id.iv_sort_del) {
            rl_sort.setVisibility(View.GONE);
            page = 1;
            noMore = false;
            mainTypeId = 0;
            moduleId = 0;
            getPeixunList(moduleId);

        }

    }
}
