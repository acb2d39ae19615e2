/*
 * Shows a paged, pull-to-refresh list of public classes, filtered by a type tab, an optional sort
 * pick, a class format, a search keyword and the launch extras. getPublicclass is the single
 * loader. It shares page, noMore and requestSeq with every caller, and each fresh query must first
 * set page to 1 and noMore to false. Type tabs load by a separate async request and do not fire a
 * query for the tab selected first. The search icon opens an action menu, and deleting an item
 * asks for confirmation, then reloads from page 1.
 */
package com.cms.peixun.modules.publicclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.popup.ComplexPopup;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.BaseFragmentActivity;
import com.cms.peixun.bean.Module;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.bean.json.Power;
import com.cms.peixun.bean.ke.KeTypesEntity;
import com.cms.peixun.bean.publicclass.PublicClassListModel;
import com.cms.peixun.common.Constants;
import com.cms.peixun.common.Util;
import com.cms.peixun.modules.publicclass.adapter.PublicclassListAdapter;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.TitleBarView;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicclassListActivity extends BaseFragmentActivity implements View.OnClickListener{
    TitleBarView title_bar;
    TextView tv_noreuslt,tv_format_all,tv_format_online,tv_format_offline,tv_format_online_offline;
    ImageView iv_search,iv_sort_del;
    EditText et_search;
    PublicclassListAdapter adapter;
    PullToRefreshListView pullToRefreshListView;
    ComplexPopup mComplexPopup;
    Context context = this;
    /**
     * Page size sent to the list API.
     */
    int size = 10;
    /**
     * 1-based number of the next page to request; it is raised only after a page that had results.
     */
    int page = 1;
    /**
     * Set once the adapter holds the server's total count; getPublicclass then sends nothing until
     * a caller resets it.
     */
    boolean noMore = false;
    /**
     * Raised for each list request so that responses to older requests can be recognised and
     * dropped.
     */
    int requestSeq = 0;
    boolean isBuy = false;
    List<Module> modules = new ArrayList<>();
    TabLayout tabLayout;
    int mainTypeId = 0;
    int auxiliaryTypeId = 0;
    String title = "";
    int teacherUserId = 0;
    int classformat = 0; //公开课类型，0：全部，1：线上，2：线下，3：线上+线下
    RelativeLayout rl_sort;
    TextView tv_sort_content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publicclass_list);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        title = getIntent().getStringExtra("title");
        teacherUserId = getIntent().getIntExtra("teacherUserId", 0);

        initView();
        getTypes();
        // Starts with both type ids at 0, in parallel with getTypes; the list request does not
        // wait for the tabs.
        getPublicclass(mainTypeId, auxiliaryTypeId);
    }

    /**
     * Loads the child types of parent 129 as tab entries. An "all" entry with id 0 is added first
     * only when the server returns at least one type. showTabView runs even when the code is
     * negative or the data is empty, and then it adds no tabs.
     */
    private void getTypes() {
        modules.clear();
        NetManager _netmanager = new NetManager(context);
        HashMap<String, String> _params = new HashMap<>();
        _params.put("parentId", "129");
        _netmanager.get("", "/api/ke/course/indextypelist", _params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject _jsonObject = JSON.parseObject(response.body());
                int code = _jsonObject.getInteger("code");
                if (code >= 0) {
                    JSONArray jsonArray = _jsonObject.getJSONArray("data");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        modules.add(new Module(0, "全部"));
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject _jsonObject2 = jsonArray.getJSONObject(i);
                            Module _module = new Module(_jsonObject2.getInteger("typeid"),
                                    _jsonObject2.getInteger("parentid"),
                                    _jsonObject2.getString("typename"));
                            modules.add(_module);
                        }
                    }
                }
                showTabView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sort screen returns both chosen types as JSON strings; the banner shows them as
        // "main->sub" and the list reloads from page 1.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_sort) {
            String left = data.getStringExtra("left");
            String right = data.getStringExtra("right");
            KeTypesEntity main = JSON.parseObject(left, KeTypesEntity.class);
            mainTypeId = main.TypeId;
            KeTypesEntity sub = JSON.parseObject(right, KeTypesEntity.class);
            auxiliaryTypeId = sub.TypeId;
            rl_sort.setVisibility(View.VISIBLE);
            tv_sort_content.setText(main.TypeName + "->" + sub.TypeName);
            page = 1;
            noMore = false;
            getPublicclass(mainTypeId, auxiliaryTypeId);
        }
    }

    private void initView() {
        tv_format_all = findViewById(R.id.tv_format_all);
        tv_format_online = findViewById(R.id.tv_format_online);
        tv_format_offline = findViewById(R.id.tv_format_offline);
        tv_format_online_offline = findViewById(R.id.tv_format_online_offline);
        tv_format_all.setOnClickListener(this);
        tv_format_online.setOnClickListener(this);
        tv_format_offline.setOnClickListener(this);
        tv_format_online_offline.setOnClickListener(this);

        pullToRefreshListView = findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        rl_sort = findViewById(R.id.rl_sort);
        tv_sort_content = findViewById(R.id.tv_sort_content);
        iv_sort_del = findViewById(R.id.iv_sort_del);
        iv_sort_del.setOnClickListener(this);
        // The adapter starts empty and is filled only by getPublicclass.
        adapter = new PublicclassListAdapter(context, new ArrayList<>());
        pullToRefreshListView.setAdapter(adapter);

        iv_search = findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        et_search = findViewById(R.id.et_search);

        title_bar = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(this.title)) {
            title_bar.setTitle(title);
        }
        // Bought-list mode hides the menu icon and gives the search field full width with 10, 5, 5
        // and 10 dp margins for left, top, right and bottom.
        if (isBuy) {
            iv_search.setVisibility(View.GONE);
            RelativeLayout.LayoutParams _layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _layoutParams.setMargins(Util.dp2px(context, 10),
                    Util.dp2px(context, 5),
                    Util.dp2px(context, 5),
                    Util.dp2px(context, 10));
            et_search.setLayoutParams(_layoutParams);
        }
        adapter.setOnOperateListener(new PublicclassListAdapter.OnOperateListener() {
            @Override
            public void onOperateListener(int source, PublicClassListModel _model) {
                // Source 1 only shows a toast and source 2 asks before deleting; any other source
                // is ignored.
                if (source == 1) {
                    Toast.makeText(context, "请在pc端操作", Toast.LENGTH_SHORT).show();
                } else if (source == 2) {
                    DialogAlertDialog _dialog = DialogAlertDialog.getInstance("提示", "您确定要删除" + _model.CourseName + "吗?", new DialogAlertDialog.OnSubmitClickListener() {
                        @Override
                        public void onSubmitClick() {
                            delPublicclass(_model.PublicClassId);
                        }
                    }, new DialogAlertDialog.OnCancleClickListener() {
                        @Override
                        public void onCancleClick() {

                        }
                    });
                    _dialog.show(getSupportFragmentManager(), "");
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. It hides the keyboard through the decor
                // view's window token and reruns the query from page 1; getPublicclass reads the
                // keyword from et_search itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    page = 1;
                    noMore = false;
                    getPublicclass(mainTypeId, auxiliaryTypeId);
                    return true;
                }
                return false;
            }
        });
        tv_noreuslt = findViewById(R.id.tv_noreuslt);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the current page and noMore, so it fetches the next page or just
                // ends the refresh once all items are loaded.
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent _intent = new Intent();
                _intent.setClass(context, PublicclassDetailActivity.class);
                // The clicked position is shifted by one, so row 0 is treated as not being an
                // adapter item.
                PublicClassListModel _model = adapter.getItem(position - 1);
                _intent.putExtra("publicclassid", _model.PublicClassId);
                startActivity(_intent);
            }
        });
    }

    /**
     * Posts with no form fields. A code above 0 reloads the list from page 1 and shows the server
     * message; any other code or a network error shows a failure toast.
     */
    private void delPublicclass(int _publicclassid) {
        String url = "/api/electricity/publicclass/" + _publicclassid + "/del";
        NetManager _netmanager = new NetManager(context);
        HashMap<String, String> _params = new HashMap<>();
        _netmanager.post("", url, _params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                int code = jsonObject.getInteger("code");
                if (code > 0) {
                    String msg = jsonObject.getString("msg");
                    page = 1;
                    noMore = false;
                    getPublicclass(mainTypeId, auxiliaryTypeId);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showTabView() {
        tabLayout = findViewById(R.id.tabLayout);
        for (int i = 0; i < modules.size(); i++)
        {
            // Each tab keeps its Module as its tag so the selection listener can read its ids
            // back.
            tabLayout.addTab(tabLayout.newTab().setText(modules.get(i).title).setTag(modules.get(i)));
        }

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is added after the tabs, so selecting the first tab while adding it makes
        // no request; the query from onCreate already covers that state.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                Module _module = (Module)tab.getTag();
                mainTypeId = _module.id;
                // The auxiliary id takes the module's parentid, so a server type sends its parent
                // as the second filter.
                auxiliaryTypeId = _module.parentid;
                rl_sort.setVisibility(View.GONE);
                page = 1;
                noMore = false;
                getPublicclass(mainTypeId, auxiliaryTypeId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

    }

    private void getPublicclass(int _mainTypeId, int _auxiliaryTypeId) {
        // No request goes out here, so onFinish cannot end the refresh animation; it is ended
        // after 500 ms instead.
        if (noMore) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 500);
            return;
        }
        HashMap<String, String> _params = new HashMap<>();
        _params.put("size", "" + size);
        _params.put("page", "" + page);
        _params.put("keyword", et_search.getText().toString());
        _params.put("teacherUserId", "" + teacherUserId);
        _params.put("isBuy", "" + isBuy);
        _params.put("isDel", "false");
        _params.put("publicClassStatus", "1");
        _params.put("mainTypeId", "" + _mainTypeId);
        _params.put("auxiliaryTypeId", "" + _auxiliaryTypeId);
        _params.put("classformat", "" + classformat);

        // The callback keeps this sequence number; a newer request makes it stale.
        final int seq = ++requestSeq;
        NetManager _netmanager = new NetManager(context);
        _netmanager.get("", "/api/electricity/publicclass/list", _params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A stale response is dropped before it touches the adapter or page, though
                // onFinish still ends the refresh.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject _jsonObject = JSON.parseObject(response.body());
                    int code = _jsonObject.getInteger("code");
                    // Success needs a code above 0 here, while getTypes accepts 0 as well.
                    if (code > 0) {
                        // On the first page old items are cleared and pull-up is turned back on in
                        // case an earlier query had turned it off.
                        if (page == 1) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        int count = _jsonObject.getInteger("count");
                        if (count > 0) {
                            tv_noreuslt.setVisibility(View.GONE);
                            List<PublicClassListModel> _list = JSON.parseArray(_jsonObject.getJSONArray("data").toJSONString(), PublicClassListModel.class);
                            adapter.addAll(_list);
                            adapter.notifyDataSetChanged();
                            // count is the server's total. With size 10 and count 25, pages 1, 2
                            // and 3 leave 10, 20 and 25 items; the third reaches 25, so noMore is
                            // set and only pull-down stays enabled.
                            if (adapter.getCount() >= count) {
                                noMore = true;
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            page++;
                        } else {
                            tv_noreuslt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    // 弹出操作菜单
    private void selectMenu() {
        ArrayList<NamePair> _actions = new ArrayList<>();
        _actions.add(new NamePair("分类", 1));
        _actions.add(new NamePair("已购买的公开课", 2));
        // canApply gives option 5; neither sponsor nor able to apply gives option 4; a sponsor who
        // cannot apply gets option 3.
        if (Power.isopenclasssponsor(context) == false && Power.canapplyopenclasssponsor(context) == false
                || Power.canapplyopenclasssponsor(context)) {
            if (!Power.canapplyopenclasssponsor(context)) {
                _actions.add(new NamePair("公开课主办人审核中", 4));
            } else {
                _actions.add(new NamePair("申请为公开课主办人", 5));
            }
        } else {
            _actions.add(new NamePair("我的公开课", 3));
        }

        _actions.add(new NamePair("取消", 0));
        mComplexPopup = ComplexPopup.create(context, _actions, new ComplexPopup.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                mComplexPopup.dismiss();
                // Only options 1, 2, 3 and 5 act; picking 4 or cancel just closes the popup.
                if (index == 1) {
                    Intent _intent = new Intent();
                    _intent.setClass(context, TrainingSortActivity.class);
                    startActivityForResult(_intent, Constants.REQUEST_sort);
                } else if (index == 2) {
                    Intent _intent = new Intent();
                    _intent.setClass(context, PublicclassMyListActivity.class);
                    _intent.putExtra("title", "已购买的公开课");
                    _intent.putExtra("isbuy", 1);
                    startActivity(_intent);
                } else if (index == 3) {
                    Intent _intent = new Intent();
                    _intent.setClass(context, PublicclassMyListActivity.class);
                    _intent.putExtra("isbuy", 0);
                    _intent.putExtra("title", "我的公开课");
                    startActivity(_intent);
                } else if (index == 5) {
                    // Applying as a sponsor opens a mini-program page through ToWx instead of an
                    // activity here.
                    ToWx.getInstance(context).go("/pages/register/applyhost?type=1");
                }
            }
        }).setDimView(pullToRefreshListView).apply();
        mComplexPopup.showAtLocation(pullToRefreshListView, Gravity.BOTTOM, 0, 0);
    }

    // 选择公开课的类型：线上还是线下，还是都有
    private void selectFormat() {
        // Only the format matching classformat turns blue after all four are reset; the list then
        // reloads from page 1 with the new format.
        resetFormatTextView(); // 重置所有类型文字的颜色
        // classformat // 公开课类型，0：全部，1：线上，2：线下，3：线上+线下
        if (classformat == 0) {
            tv_format_all.setTextColor(getColor(R.color.color_blue));
        } else if (classformat == 1) {
            tv_format_online.setTextColor(getColor(R.color.color_blue));
        } else if (classformat == 2) {
            tv_format_offline.setTextColor(getColor(R.color.color_blue));
        } else if (classformat == 3) {
            tv_format_online_offline.setTextColor(getColor(R.color.color_blue));
        }
        page = 1;
        noMore = false;
        getPublicclass(mainTypeId, auxiliaryTypeId);
    }

    // 重置所有类型文字的颜色(未选中状态的公开课文字颜色)
    private void resetFormatTextView()
    {
        tv_format_all.setTextColor(getColor(R.color.public_unselect_textview));
        tv_format_online.setTextColor(getColor(R.color.public_unselect_textview));
        tv_format_offline.setTextColor(getColor(R.color.public_unselect_textview));
        tv_format_online_offline.setTextColor(getColor(R.color.public_unselect_textview));
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_search:
                selectMenu();
                break;

            case R.id.tv_format_all:
                classformat = 0; // 公开课类型，0：全部，1：线上，2：线下，3：线上+线下
                selectFormat();
                break;

            case R.id.tv_format_online:
                classformat = 1;
                selectFormat();
                break;

            case R.id.tv_format_offline:
                classformat = 2;
                selectFormat();
                break;

            case R.id.tv_format_online_offline:
                classformat = 3;
                selectFormat();
                break;

            // Clearing the sort resets both type ids to 0 and reloads from page 1, but the
            // selected tab keeps its place.
            case R.id.iv_sort_del:
                rl_sort.setVisibility(View.GONE);
                page = 1;
                noMore = false;
                mainTypeId = 0;
                auxiliaryTypeId = 0;
                getPublicclass(mainTypeId, auxiliaryTypeId);
                break;

            default:
                break;
        }
    }
}
