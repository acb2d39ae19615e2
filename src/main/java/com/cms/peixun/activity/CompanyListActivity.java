/*
 * Shows a paged, searchable list of organizations and moves the user's session into the one they
 * tap. Two loaders share page, pagesize and noMore: getCompanys fetches the full list and search
 * fetches keyword results. The type field decides which loader onResume, the search box and the
 * pull-to-refresh listeners call. Tapping an eligible item logs off the current account and posts
 * the company, serialized into a message bundle, to the handler, which calls gotocompany to enter
 * that organization, swap the stored cookie and open one of two main screens. loginhttp posts the
 * stored credentials and, on success, asks the handler to enter selectComapny.
 */
package com.cms.peixun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.adapter.CompanyListAdapter;
import com.cms.peixun.bean.company.Company;
import com.cms.peixun.bean.company.CompanyLogin;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.Util;
import com.cms.peixun.common.utils.LogUtil;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.DialogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CompanyListActivity extends BaseFragmentActivity {
    PullToRefreshListView pullToRefreshListView;
    CompanyListAdapter adapter;
    /**
     * One-based page index for the next request; a loader advances it only after a load that still
     * leaves records on the server.
     */
    int page = 1;
    int pagesize = 10;
    /**
     * Set once the adapter holds as many items as the server's record count; while true, both
     * loaders end the refresh without sending a request.
     */
    boolean noMore = false;
    Context context = this;
    /**
     * 0 loads the full list through getCompanys and 1 loads keyword results through search; the
     * search box sets it from whether its text is empty.
     */
    int type = 0;
    EditText et_search;
    TextView tv_noreuslt;
    /**
     * Filled by the logout_success branch of the handler; the dologin_success branch reuses it, so
     * that branch only works after a company has been stored here.
     */
    Company selectComapny = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts from page 1, and that first page clears the adapter, so returning
        // to the screen replaces the list instead of appending to it.
        page = 1;
        noMore = false;
        if (type == 0)
            getCompanys();
        else
            search();
    }

    /**
     * Reads the username and password saved in preferences; if either is empty it shows a toast
     * and returns before any request is built.
     */
    private void loginhttp(int rootid) {
        String USERNAME = SharedPreferencesUtils.getInstance(context).getParam("USERNAME", "");
        String PASSWORD = SharedPreferencesUtils.getInstance(context).getParam("PASSWORD", "");
        if (TextUtils.isEmpty(USERNAME)) {
            Toast.makeText(context, "请输入登录账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(PASSWORD)) {
            Toast.makeText(context, "请输入登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> p = new HashMap<>();
        p.put("rootid", rootid + "");
        p.put("usefor", "32");
        p.put("username", USERNAME);
        p.put("password", PASSWORD);
        p.put("rnd", Util.getRandom());
        // Host and port come from preferences with fallbacks, and the login URL is built by hand
        // here rather than through NetManager.
        String host = SharedPreferencesUtils.getInstance(context).getParam("HOST", "server.example");
        String port = SharedPreferencesUtils.getInstance(context).getParam("HTTP_PORT", "80");
        String url = "http://" + host + ":" + port + "/api/LoginApi/DoLogin";
        OkGo.<String>post(url)
                .tag("")
                .params(p)// 这里可以上传参数
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        NetManager.JSONResult jItem = new NetManager.JSONResult(response.body());
                        int code = jItem.getCode();
                        JSONObject json = JSONObject.parseObject(response.body());
                        // A positive code from the JSONResult wrapper means success; the body is
                        // also parsed as a JSONObject so the user fields and cookie can be read.
                        if (code > 0) {

                            try {
                                String USERNAME = json.getString("username");
                                int userid = json.getInteger("userid");
                                int rootid = json.getInteger("rootid");
                                // The user id, name, root id and the password just sent are
                                // written back to preferences so later requests use the account
                                // that logged in.
                                SharedPreferencesUtils.getInstance(context).saveParam("LOGIN_USER_ID", userid);
                                SharedPreferencesUtils.getInstance(context).saveParam("USERNAME", USERNAME);
                                SharedPreferencesUtils.getInstance(context).saveParam("rootid", rootid);
                                SharedPreferencesUtils.getInstance(context).saveParam("PASSWORD", PASSWORD);

                                Util util = new Util();
                                String cookie = json.getString("cookie");
                                // The returned cookie value is stored twice: in OkGo's cookie
                                // store as a cookie named mosoa scoped to the request host's
                                // domain, and through NetManager.saveCookie.
                                HttpUrl httpUrl = HttpUrl.parse(url);
                                Cookie cookie2 = new Cookie.Builder().name("mosoa").value(cookie)
                                        .domain(Util.getDomain(context, httpUrl.host())).build();
                                //保存cookie
                                OkGo.getInstance().getCookieJar().getCookieStore()
                                        .saveCookie(httpUrl, cookie2);


                                NetManager netManager = new NetManager(context);
                                netManager.saveCookie(cookie);

                                // Entering the organization is passed to the main-thread handler,
                                // which calls gotocompany with selectComapny.
                                handler.sendEmptyMessage(dologin_success);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On failure the server's msg text is shown as a toast.
                            String msg = json.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(dologin_fault);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        handler.sendEmptyMessage(dologin_fault);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void initView() {
        tv_noreuslt = (TextView) findViewById(R.id.tv_noreuslt);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    noMore = false;
                    type = 1;
                    // A blank search box falls back to the full list, so clearing the box and
                    // pressing search restores the unfiltered list.
                    if (TextUtils.isEmpty(et_search.getText().toString()))
                        type = 0;

                    if (type == 0)
                        getCompanys();
                    else
                        search();
                    // Once the loader is started, the soft keyboard is hidden so the results are
                    // visible.
                    hideSoftKeyboardInput();
                    return true;
                }
                return false;
            }
        });
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

        adapter = new CompanyListAdapter(context);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the page
        // index left by the last successful load.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                noMore = false;
                if (type == 0)
                    getCompanys();
                else
                    search();

            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // No reset here: page was already advanced by the previous load, and when noMore
                // is true the loader only ends the refresh.
                if (type == 0)
                    getCompanys();
                else
                    search();
            }
        });
        pullToRefreshListView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions run one ahead of the adapter's indexes, so tapped position 1 maps to
            // adapter item 0.
            Company company = adapter.getItem(position - 1);
            LogUtil.i("", company.toString());
            // Checks run in order: a missing RootId, then an expired or pending organization
            // (SeaApplyType 2), then the unsupported types 3 and 8; only a company passing all
            // three triggers the logoff.
            if (company.RootId == 0) {
                Toast.makeText(context, "组织编号不存在", Toast.LENGTH_SHORT).show();
            } else if (company.ExpiredTime > 0 || company.SeaApplyType == 2) {
                // When ExpiredTime is positive the expired text wins, even if SeaApplyType is also
                // 2.
                String msg = "组织" + (company.ExpiredTime > 0 ? "已过期" : "申请中") + '！';

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else if (company.CompanyType == 3 || company.CompanyType == 8) {
                Toast.makeText(context, "暂不支持该类型组织", Toast.LENGTH_LONG).show();
            } else {
                NetManager netManager = new NetManager(context);
                // The current account is logged off before switching; the tapped company is
                // carried to the handler as a JSON string in the message bundle and rebuilt there.
                netManager.post("", "/account/LogOffJson", new HashMap<>(), new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        Integer code = jsonObject.getInteger("code");
                        // Any non-negative code counts as success here, while the other calls in
                        // this class need a positive code.
                        if (code >= 0) {
                            Message message = Message.obtain();
                            message.what = logout_success;
                            Bundle bundle = new Bundle();
                            bundle.putString("company", JSON.toJSONString(company));
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } else {
                            handler.sendEmptyMessage(logout_fault);
                        }
                    }
                });

            }
        });

    }

    /**
     * Created as a field with no Looper argument, so it runs on the thread that builds the
     * activity; only the two success codes are acted on, and the fault codes fall through the
     * switch.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case logout_success:
                    String data = msg.getData().getString("company");
                    if (!TextUtils.isEmpty(data)) {
                        // The rebuilt company is kept in selectComapny so a later dologin_success
                        // can enter the same organization again.
                        selectComapny = JSON.parseObject(data, Company.class);
                        gotocompany(selectComapny);
                    }
                    break;
                case dologin_success:
                    gotocompany(selectComapny);
                    break;


            }

        }
    }

    MyHandler handler = new MyHandler();
    /**
     * Message codes shared by the network callbacks and MyHandler.
     */
    public static final int logout_success = 1000;
    public static final int logout_fault = 1001;
    public static final int dologin_success = 1002;
    public static final int dologin_fault = 1003;

    /**
     * Asks the server to enter the organization by rootid; on a positive code it saves rootid and
     * resets IsNewTrainingOrganization to 0 before deciding which screen to open.
     */
    private void gotocompany(final Company company) {
        HashMap<String, String> p = new HashMap<>();
        p.put("rootid", company.RootId + "");
        NetManager netManager = new NetManager(this.context);
        netManager.get("", "/api/weixin/gotocompany", p, new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                JSONObject json = JSONObject.parseObject(response.body());
                int code = json.getInteger("code");
                if (code > 0) {
                    SharedPreferencesUtils.getInstance(context).saveParam("rootid", company.RootId);

                    SharedPreferencesUtils.getInstance(context).saveParam("IsNewTrainingOrganization", 0);
                    String cookie = json.getString("cookie");
                    // With a fresh cookie, all OkGo cookies and the ACache contents are cleared,
                    // and the value is saved without its name prefix; for example "mosoa=abc" is
                    // stored as "abc".
                    if (!TextUtils.isEmpty(cookie)) {
                        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
                        ACache mCache = ACache.get(context);
                        if (mCache != null) {
                            mCache.clear();
                        }
                        String cokk = cookie;
                        if (cookie.contains("mosoa="))
                            cokk = cookie.replace("mosoa=", "");
                        NetManager netManager = new NetManager(context);
                        netManager.saveCookie(cokk);
                    }
                    // Types 3 and 8 are checked again here, but only after the server call and
                    // cookie swap have already switched the session; the method then returns
                    // without opening a screen.
                    if (company.CompanyType==3){
                        Toast.makeText(context,"暂不支持该类型组织",Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (company.CompanyType==8){
                        Toast.makeText(context,"暂不支持该类型组织",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A new-style training organization stores flag 1 and clears the task, so the
                    // organization MainActivity becomes the only screen; any other company opens
                    // MainActivity on top of the current stack.
                    if (company.IsNewTrainingOrganization) {
                        SharedPreferencesUtils.getInstance(context).saveParam("rootid", company.RootId);
                        Intent intent = new Intent();
                        //按此设置标识位，仅退出全部界面
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(context, com.cms.peixun.activity.organization.MainActivity.class);
                        SharedPreferencesUtils.getInstance(context).saveParam("IsNewTrainingOrganization", 1);

                        startActivity(intent);

                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        startActivity(intent);


                    }
                } else {
                    // A non-positive code shows a single-button dialog with the server's msg.
                    String msg = json.getString("msg");
                    DialogUtils.showSingleButtonAlterDialog(context, "进入组织失败", msg, null);


                }

            }

        });


    }

    private void search() {
        // With nothing left to load, no request is sent; ending the refresh after a one-second
        // delay on a new Handler lets the pull animation finish visibly.
        if (noMore) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pullToRefreshListView.onRefreshComplete();
                }
            }, 1000);
            return;

        }
        HashMap<String, String> p = new HashMap<>();
        // Empty city, province and organizationType send no filter; the keyword comes from the
        // search box and curUserId from the stored LOGIN_USER_ID, which defaults to 0.
        p.put("city", "");
        p.put("curUserId", SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0) + "");
        p.put("keyword", et_search.getText().toString() + "");
        p.put("organizationType", "");

        // Search pages through pageindex, while getCompanys sends page.
        p.put("pageindex", page + "");
        p.put("pagesize", pagesize + "");
        p.put("province", "");
        p.put("searchType", "true");

        p.put("usefor", "32");
        NetManager netManager = new NetManager(context);
        netManager.post("", "/account/GetLoginCompanyInfoBySearch", p, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject json = JSONObject.parseObject(response.body());
                    // The total match count is read from RecoedCount and compared with the
                    // adapter's size to detect the last page.
                    int recordCount = json.getInteger("RecoedCount");
                    // Page 1 clears the adapter before appending, so a new search or refresh
                    // replaces the old rows.
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (recordCount > 0) {
                        tv_noreuslt.setVisibility(View.GONE);
                        List<CompanyLogin> listT = new ArrayList<>();
                        String array = json.getJSONArray("PageData").toJSONString();
                        List<CompanyLogin> list = JSON.parseArray(array, CompanyLogin.class);
                        // Search results come back as CompanyLogin and are mapped to Company so
                        // the adapter and click checks use one type.
                        adapter.addAll(converts(list));
                        adapter.notifyDataSetChanged();
                        // Example with pagesize 10 and 23 records: after pages 1 and 2 the count
                        // is 20, so page becomes 3; after page 3 the count is 23 and noMore is
                        // set.
                        if (adapter.getCount() >= recordCount)
                            noMore = true;
                        else {
                            noMore = false;
                            page++;
                        }
                        tv_noreuslt.setVisibility(View.GONE);
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing count or PageData, shows the
                    // no-result text and leaves the list as it was.
                    tv_noreuslt.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                tv_noreuslt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish ends the pull animation after both success and error.
                pullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Copies the fields the list and click handler read; IsExpired true becomes ExpiredTime 1, so
     * the click check treats the item as expired. If an exception stops the loop, the companies
     * converted so far are returned.
     */
    private List<Company> converts(List<CompanyLogin> list) {
        List<Company> l = new ArrayList<>();
        try {
            for (int i = 0; i < list.size(); i++) {
                Company c = new Company();
                c.BannerImg = list.get(i).BannerImg;
                c.CompanyNo = list.get(i).CompanyNo;
                c.SmallName = list.get(i).SmallName;
                c.CompanyName = list.get(i).CompanyName;
                c.ExpiredTime = list.get(i).IsExpired ? 1 : 0;
                c.RootId = list.get(i).RootId;
                c.CompanyType=list.get(i).CompanyType;
                c.IsNewTrainingOrganization=list.get(i).IsNewTrainingOrganization;
                l.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    private void getCompanys() {
        // Unlike search, this loader ends the refresh at once when there is nothing more to load.
        if (noMore) {
            pullToRefreshListView.onRefreshComplete();
            return;
        }
        HashMap<String, String> p = new HashMap<>();
        p.put("page", page + "");
        p.put("pagesize", pagesize + "");

        p.put("usefor", "32");
        NetManager netManager = new NetManager(context);
        netManager.get("", "/api/weixin/CompanyList", p, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                try {
                    JSONObject json = JSONObject.parseObject(response.body());
                    int Result = json.getInteger("Result");
                    // A negative Result shows the no-result text and returns without clearing the
                    // adapter, so earlier rows stay visible.
                    if (Result < 0) {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                        return;
                    }
                    int recordCount = json.getInteger("RecoedCount");
                    if (page == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (recordCount > 0) {
                        tv_noreuslt.setVisibility(View.GONE);
                        // The Data array is parsed straight into Company, with no conversion step
                        // as in search.
                        String array = json.getJSONArray("Data").toJSONString();
                        List<Company> list = JSON.parseArray(array, Company.class);
                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();
                        // Same end-of-list rule as search: noMore is set once the adapter holds at
                        // least RecoedCount items; otherwise page moves to the next index.
                        if (adapter.getCount() >= recordCount)
                            noMore = true;
                        else {
                            noMore = false;
                            page++;
                        }
                    } else {
                        tv_noreuslt.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    tv_noreuslt.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                super.onError(response);
                tv_noreuslt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pullToRefreshListView.onRefreshComplete();

            }
        });
    }
}
