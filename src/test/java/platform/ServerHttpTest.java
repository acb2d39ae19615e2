package platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server stand-in's start and account routes over plain HTTP, as the app's forms send them. */
public class ServerHttpTest {
    Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    String call(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", "mosoa=" + cookie);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(Req.readAll(c.getInputStream()), StandardCharsets.UTF_8);
    }

    @Test
    public void logsInWithTheStoredPasswordOnly() throws Exception {
        JSONObject bad = JSON.parseObject(call("/api/LoginApi/DoLogin", "username=13800000001&password=nope", null));
        assertEquals(-1, bad.getIntValue("code"));
        assertEquals("用户名或密码错误", bad.getString("msg"));
        JSONObject ok = JSON.parseObject(call("/api/LoginApi/DoLogin", "rootid=0&username=13800000001&password=123456", null));
        assertEquals(1, ok.getIntValue("code"));
        assertEquals(1001, ok.getIntValue("rootid"));
        JSONObject list = JSON.parseObject(call("/api/weixin/CompanyList?page=1&pagesize=10", null, ok.getString("cookie")));
        assertEquals(2, list.getIntValue("RecoedCount"));
        assertTrue(list.getJSONArray("Data").getJSONObject(0).getIntValue("ExpiredTime") > 0);
    }

    @Test
    public void registersWithTheCodeFromTheLog() throws Exception {
        String phone = "13700000009";
        assertEquals(1, JSON.parseObject(call("/Account/CreateMobileActiveCode", "account=" + phone, null)).getIntValue("Result"));
        String line = server.log().get(server.log().size() - 1);
        String code = line.substring(line.length() - 6);
        assertEquals("false", call("/Account/VerifyActiveCode", "account=" + phone + "&code=x" + code, null));
        assertEquals("true", call("/Account/VerifyActiveCode", "account=" + phone + "&code=" + code, null));
        String form = "account=" + phone + "&code=" + code + "&realname=R&password=secret1&IsMakeExperienceCompanyl=2";
        assertEquals(1, JSON.parseObject(call("/api/loginapi/DoRegister", form, null)).getIntValue("Result"));
        assertEquals(1, JSON.parseObject(call("/api/LoginApi/DoLogin", "username=" + phone + "&password=secret1", null)).getIntValue("code"));
    }
}
