package com.cms.peixun.activity.CardNew.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.Card.CardPoolSearcherActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card pool (opened from MyCardActivity): pulled down it loads page 1 again, pulled up at its
 * end the next page, and each load ends the refresh; the searcher's province and city wheels
 * give the filter the pool then loads with. The server stand-in has no card routes: the test's own
 * server answers /Card/GetCardPoolListJson from 12 cards, filtered by sheng / shi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CardPoolActivityTest {
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<JSONObject> pool = new ArrayList<>();
    private Application app;
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        if (!request.startsWith("/Card/GetCardPoolListJson?")) return null;
        Map<String, String> form = new HashMap<>();
        for (String pair : request.substring(request.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length == 2 ? kv[1] : "");
        }
        synchronized (this.requests) {
            this.requests.add(form);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject card : this.pool) {
            if ((form.get("sheng").isEmpty() || form.get("sheng").equals(card.getString("ProvinceId")))
                    && (form.get("shi").isEmpty() || form.get("shi").equals(card.getString("CityId")))) found.add(card);
        }
        int size = Integer.parseInt(form.get("pageSize"));
        int from = Math.min(found.size(), (Integer.parseInt(form.get("page")) - 1) * size);
        JSONObject answer = new JSONObject();
        answer.put("PageData", found.subList(from, Math.min(found.size(), from + size)));
        return answer.toJSONString();
    });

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
    public void start() {
        for (int i = 1; i <= 12; i++) {
            pool.add(i == 7 ? card(i, "河北省", 130000, "唐山市", 130200) : card(i, "北京市", 110000, "北京市", 110100));
        }
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.getInstance(app).saveParam("LOGIN_USER_ID", 1);
        // The session is kept under the user.
        new NetManager(app).saveCookie("mosoa=session");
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
        assertTrue(ProgramHost.runUntil(() -> asked("page").size() == n && empty.getText().toString().equals("暂无数据")
                && !list.isRefreshing() && list.getScrollY() == 0, 10000));
    }

    @Test
    public void pullDownReloadsPullUpLoadsTheNextPageAndATapOpensTheCard() throws Exception {
        CardPoolActivity pool = openPool();
        PullToRefreshListView list = pool.findViewById(R.id.lv_card_pool_list);
        ListView rows = list.getRefreshableView();
        assertEquals(10, pool.mAdapter.getCount());

        ProgramHost.drag(list, 100, 100, 100, 400);
        assertTrue(list.isRefreshing());
        awaitLoad(pool, 2);

        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(list, 100, 400, 100, 100);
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
