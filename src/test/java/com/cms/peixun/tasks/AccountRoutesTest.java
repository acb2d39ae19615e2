package com.cms.peixun.tasks;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.bean.company.Company;
import com.cms.peixun.bean.company.CompanyLogin;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.bean.json.UserDepart;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and account jobs against the server stand-in, through the app's own request code:
 * log-in as LoginActivity sends it, the organisation list and search through NetManager (which
 * logs in by itself with the stored account), registration as the registration tasks post it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRoutesTest {
    Server server;
    Application app;
    SharedPreferencesUtils prefs;

    /** Collects one answer; OkGo hands it over on the main looper. */
    static class Answer extends StringCallback {
        String body;
        boolean done;

        @Override
        public void onSuccess(Response<String> response) {
            body = response.body();
            done = true;
        }

        @Override
        public void onError(Response<String> response) {
            done = true;
        }

        JSONObject await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("an answer", done);
            return body.startsWith("{") ? JSON.parseObject(body) : null;
        }
    }

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
    }

    @After
    public void stop() {
        server.stop();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** LoginActivity.loginhttp: code > 0 logs in, otherwise the server's msg is shown. */
    @Test
    public void logInChecksThePassword() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("rootid", "0");
        form.put("usefor", "32");
        form.put("username", "13800000001");
        form.put("password", "654321");
        Answer refused = new Answer();
        OkGo.<String>post(url("/api/LoginApi/DoLogin")).tag("").params(form).execute(refused);
        refused.await();
        NetManager.JSONResult result = new NetManager.JSONResult(refused.body);
        assertTrue(result.getCode() <= 0);
        assertEquals("用户名或密码错误", result.getMessage2());

        form.put("password", "123456");
        Answer ok = new Answer();
        OkGo.<String>post(url("/api/LoginApi/DoLogin")).tag("").params(form).execute(ok);
        JSONObject login = ok.await();
        assertTrue(login.getInteger("code") > 0);
        assertEquals(1, (int) login.getInteger("userid"));
        assertEquals(1001, (int) login.getInteger("rootid"));
        assertEquals(32, login.getString("cookie").length());
    }

    /** CompanyListActivity: the list and the search, each organisation refused as expired. */
    @Test
    public void organisationsOfTheStoredAccount() throws Exception {
        prefs.saveParam("USERNAME", "13800000001");
        prefs.saveParam("PASSWORD", "123456");
        HashMap<String, String> p = new HashMap<>();
        p.put("page", "1");
        p.put("pagesize", "10");
        p.put("usefor", "32");
        Answer list = new Answer();
        new NetManager(app).get("", "/api/weixin/CompanyList", p, list);
        JSONObject json = list.await();
        assertEquals(1, (int) prefs.getParam("LOGIN_USER_ID", 0));
        assertEquals(2, (int) json.getInteger("RecoedCount"));
        List<Company> companies = JSON.parseArray(json.getJSONArray("Data").toJSONString(), Company.class);
        assertEquals("华东智能制造有限公司", companies.get(0).CompanyName);
        assertEquals("江南医疗集团", companies.get(1).CompanyName);
        for (Company c : companies) assertTrue(c.ExpiredTime > 0);

        HashMap<String, String> q = new HashMap<>();
        q.put("keyword", "医疗");
        q.put("pageindex", "1");
        q.put("pagesize", "10");
        Answer search = new Answer();
        new NetManager(app).post("", "/account/GetLoginCompanyInfoBySearch", q, search);
        json = search.await();
        assertEquals(1, (int) json.getInteger("RecoedCount"));
        CompanyLogin found = JSON.parseArray(json.getJSONArray("PageData").toJSONString(), CompanyLogin.class).get(0);
        assertEquals(1002, found.RootId);
        assertTrue(found.IsExpired);
    }

    /** A form post without a session, as the registration tasks send theirs (their HttpUtils
     *  meets android-all's older Apache classes under Robolectric, so OkGo carries it here). */
    private String post(String path, Map<String, String> form) throws Exception {
        Answer answer = new Answer();
        OkGo.<String>post(url(path)).params(form).execute(answer);
        answer.await();
        return answer.body;
    }

    /** RegistPersonFragment: the code from the server's log is accepted, the new account logs in
     *  and UserInfoTask loads it with the trial organisation registration makes. */
    @Test
    public void registrationWithTheCodeFromTheLog() throws Exception {
        Map<String, String> form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form.put("account", "13700000009");
        form.put("userName", "13700000009");
        form.put("useFor", "32");
        assertEquals("-1", post("/Account/VerifyAccount", form));
        assertEquals(1, (int) JSON.parseObject(post("/Account/CreateMobileActiveCode", form)).getInteger("Result"));
        String line = server.log().get(server.log().size() - 1);
        form.put("code", line.substring(line.length() - 6));
        assertEquals("true", post("/Account/VerifyActiveCode", form));
        form.put("realname", "赵云");
        form.put("password", "abc123");
        form.put("IsMakeExperienceCompanyl", "2");
        assertEquals(1, (int) JSON.parseObject(post("/api/loginapi/DoRegister", form)).getInteger("Result"));
        assertEquals("1", post("/Account/VerifyAccount", form));

        prefs.saveParam("USERNAME", "13700000009");
        prefs.saveParam("PASSWORD", "abc123");
        final JSONObject[] info = {null};
        new UserInfoTask().loadData(app, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject obj) {
                info[0] = obj;
            }

            @Override
            public void ErrorListener(String msg) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (info[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, (int) info[0].getInteger("code"));
        assertEquals("赵云", User.realname(app));
    }

    /** UserInfoTask in an organisation other than the account's main one: the user's department
     *  there is their main one (UserDepart.maindepart, the Mine page's "工作单位"). */
    @Test
    public void mainDepartmentInAnotherOrganisation() throws Exception {
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
        ProgramHost.enter(app, 1002, true);
        final JSONObject[] info = {null};
        new UserInfoTask().loadData(app, new UserInfoTask.LoadDataFinishListener() {
            @Override
            public void FinishListener(JSONObject obj) {
                info[0] = obj;
            }

            @Override
            public void ErrorListener(String msg) {
            }
        });
        assertTrue(ProgramHost.runUntil(() -> info[0] != null, 10000));
        assertEquals("护理部", UserDepart.maindepart(app).DepartName);
    }
}
