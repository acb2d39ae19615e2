package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.activity.Card.CardPoolSearcherActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card pool (opened from MyCardActivity): pulled down it loads page 1 again, pulled up at its
 * end the next page, and each load ends the refresh; the searcher's province and city wheels
 * give the filter the pool then loads with. The server stand-in has no card routes, so a loopback
 * server here answers /Card/GetCardPoolListJson from 12 cards, filtered by sheng / shi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CardPoolActivityTest {
    private HttpServer http;
    private final List<Map<String, String>> requests = new ArrayList<>();
    private Application app;

    private static JSONObject card(int userId, String province, int provinceId, String city, int cityId) {
        JSONObject card = new JSONObject();
        card.put("UserId", userId);
        card.put("RealName", "用户" + userId);
        card.put("Format", 1);
        card.put("Background", 1);
        card.put("Sex", 1);
        card.put("CardAvatar", "u/" + userId);
        card.put("Title", "讲师");
        card.put("UnitName", "培训中心");
        card.put("Email", "");
        card.put("MobilePhone", "");
        card.put("ProvinceName", province);
        card.put("CityName", city);
        card.put("ProvinceId", provinceId);
        card.put("CityId", cityId);
        card.put("IsKnown", false);
        card.put("PraiseList", new JSONArray());
        return card;
    }

    @Before
    public void start() throws Exception {
        List<JSONObject> pool = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            pool.add(i == 7 ? card(i, "河北省", 130000, "唐山市", 130200) : card(i, "北京市", 110000, "北京市", 110100));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
        http.createContext("/Card/GetCardPoolListJson", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            synchronized (requests) {
                requests.add(form);
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject card : pool) {
                if ((form.get("sheng").isEmpty() || form.get("sheng").equals(card.getString("ProvinceId")))
                        && (form.get("shi").isEmpty() || form.get("shi").equals(card.getString("CityId")))) found.add(card);
            }
            int size = Integer.parseInt(form.get("pageSize"));
            int from = Math.min(found.size(), (Integer.parseInt(form.get("page")) - 1) * size);
            JSONObject answer = new JSONObject();
            answer.put("PageData", found.subList(from, Math.min(found.size(), from + size)));
            byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(http.getAddress().getPort()));
        prefs.saveParam("LOGIN_USER_ID", 1);
        // A signed-in session, so requests go out without a log-in first.
        new NetManager(app).saveCookie("session");
    }

    @After
    public void stop() throws Exception {
        http.stop(0);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> asked(String param) {
        List<String> values = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> r : requests) values.add(r.get(param));
        }
        return values;
    }

    private CardPoolActivity openPool() throws InterruptedException {
        CardPoolActivity pool = Robolectric.buildActivity(CardPoolActivity.class).setup().get();
        awaitLoad(pool, 1);
        return pool;
    }

    /** Waits for the n-th request to have been answered and the refresh to have ended. */
    private void awaitLoad(CardPoolActivity pool, int n) throws InterruptedException {
        TextView empty = pool.findViewById(R.id.tv_card_pool_empty);
        PullToRefreshListView list = pool.findViewById(R.id.lv_card_pool_list);
        idleUntil(() -> asked("page").size() == n && empty.getText().toString().equals("暂无数据")
                && !list.isRefreshing() && list.getScrollY() == 0);
    }

    /** A finger drag down the list from fromY to toY in small steps, then lifted. */
    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 20; i++) send(view, down, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 20);
        send(view, down, MotionEvent.ACTION_UP, toY);
    }

    private static void send(View view, long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullDownReloadsPullUpLoadsTheNextPageAndATapOpensTheCard() throws Exception {
        CardPoolActivity pool = openPool();
        PullToRefreshListView list = pool.findViewById(R.id.lv_card_pool_list);
        ListView rows = list.getRefreshableView();
        assertEquals(10, pool.mAdapter.getCount());

        drag(list, 100, 400);
        assertTrue(list.isRefreshing());
        awaitLoad(pool, 2);

        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 400, 100);
        assertTrue(list.isRefreshing());
        awaitLoad(pool, 3);
        assertEquals("[1, 1, 2]", asked("page").toString());
        assertEquals(12, pool.mAdapter.getCount());

        // List position 1 is the first card: position 0 is the pull-to-refresh header.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent opened = shadowOf(pool).getNextStartedActivity();
        assertEquals(MyCardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("userid", 0));
    }

    @Test
    public void theSearchersCityWheelsFilterThePool() throws Exception {
        CardPoolActivity pool = openPool();
        pool.findViewById(R.id.btn_card_pool_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(pool).getNextStartedActivityForResult();
        CardPoolSearcherActivity searcher = Robolectric.buildActivity(CardPoolSearcherActivity.class, started.intent).setup().get();

        searcher.findViewById(R.id.tv_card_pool_searcher_province).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // orgcity.json: the third province is 河北省; its cities follow 全部, 石家庄市 and 唐山市 first.
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_province), 2);
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_city), 2);
        popup.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("唐山市", ((TextView) searcher.findViewById(R.id.tv_card_pool_searcher_city)).getText().toString());
        searcher.findViewById(R.id.btn_card_pool_searcher_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(searcher).getResultCode());

        shadowOf(pool).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(searcher).getResultIntent());
        awaitLoad(pool, 2);
        assertEquals("130000", asked("sheng").get(1));
        assertEquals("130200", asked("shi").get(1));
        assertEquals("搜索:河北省/唐山市", ((Button) pool.findViewById(R.id.btn_card_pool_search)).getText().toString());
        assertEquals(1, pool.mAdapter.getCount());
        assertEquals(7, pool.mAdapter.getItem(0).getIntValue("UserId"));
    }
}
