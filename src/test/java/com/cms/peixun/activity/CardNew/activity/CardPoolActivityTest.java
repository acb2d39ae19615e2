/*
 * Tests CardPoolActivity's paging and its province and city filter against the StandIn server.
 * Before each test, open cards are inserted and the app is entered for 1002, so each pool opened
 * afterwards loads from that data. Loads are awaited through awaitLoad, which settles pending work
 * and then polls until the list is idle at the top. The fixed screen qualifiers set the size the
 * list is laid out in while the drags run over it.
 */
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
import com.cms.peixun.Screens;
import com.cms.peixun.activity.Card.CardPoolSearcherActivity;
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


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card pool (opened from MyCardActivity): pulled down it loads page 1 again, pulled up at its
 * end the next page, and each load ends the refresh; the searcher's province and city wheels
 * give the filter the pool then loads with. The stand-in's pool holds the three seeded open cards
 * and nine more the test adds, 赵磊's (3201) in 河北省唐山市.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CardPoolActivityTest {
    /**
     * The entered application is kept so the searcher's popup window can be found through its
     * shadow.
     */
    private Application app;
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");

    @Before
    public void start() throws Exception {
        // Nine users are added; with the three seeded cards the pool holds 12, which is one full
        // page of 10 and a second page of 2.
        int[] users = {1, 3, 4, 3201, 3202, 3203, 2301, 2302, 2401};
        for (int user : users) {
            JSONObject card = new JSONObject();
            card.put("UserId", user);
            card.put("UnitName", "培训中心");
            card.put("Title", "讲师");
            card.put("IsOpen", 1);
            card.put("Tags", "");
            card.put("PraiseUserIds", new JSONArray());
            // Only user 3201 gets the Hebei province and city codes; every other added card is in
            // Beijing, so the filter below matches one card.
            card.put("Sheng", user == 3201 ? 130000 : 110000);
            card.put("Shi", user == 3201 ? 130200 : 110100);
            card.put("ProvinceName", user == 3201 ? "河北省" : "北京市");
            card.put("CityName", user == 3201 ? "唐山市" : "北京市");
            standIn.server.insert("cardinfo", "CardId", card);
        }
        // The cards must be inserted before entering, since every pool load reads from the server.
        app = Screens.begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 1002, true);
    }

    private CardPoolActivity openPool() throws InterruptedException {
        CardPoolActivity pool = Robolectric.buildActivity(CardPoolActivity.class).setup().get();
        awaitLoad(pool);
        return pool;
    }

    /** Waits for the requests in flight to have been answered and the refresh to have ended. */
    private void awaitLoad(CardPoolActivity pool) throws InterruptedException {
        // The empty label's text is set regardless of whether rows exist, so it serves as a sign
        // that a load has finished, not that the list is empty.
        TextView empty = pool.findViewById(R.id.tv_card_pool_empty);
        PullToRefreshListView list = pool.findViewById(R.id.lv_card_pool_list);
        // Pending work is settled first so the poll does not see the state from before the request
        // was answered.
        ProgramHost.settle();
        // Scroll Y of 0 means the pulled header has sprung back after the refresh ended.
        assertTrue(ProgramHost.runUntil(() -> empty.getText().toString().equals("暂无数据")
                && !list.isRefreshing() && list.getScrollY() == 0, 10000));
    }

    @Test
    public void pullDownReloadsPullUpLoadsTheNextPageAndATapOpensTheCard() throws Exception {
        CardPoolActivity pool = openPool();
        PullToRefreshListView list = pool.findViewById(R.id.lv_card_pool_list);
        ListView rows = list.getRefreshableView();
        // The first page holds 10 of the 12 cards.
        assertEquals(10, pool.mAdapter.getCount());

        // Dragging down from y 100 to y 400 pulls the header and starts a refresh.
        ProgramHost.drag(list, 100, 100, 100, 400);
        assertTrue(list.isRefreshing());
        awaitLoad(pool);
        // A pull down reloads page 1 in place of the old rows, so the count stays at 10 and does
        // not double.
        assertEquals(10, pool.mAdapter.getCount());

        // The list is moved to its last row and the looper idled, so the upward drag below counts
        // as a pull at the end.
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(list, 100, 400, 100, 100);
        assertTrue(list.isRefreshing());
        awaitLoad(pool);
        // The second page appends its 2 cards: 10 + 2 = 12.
        assertEquals(12, pool.mAdapter.getCount());

        // List position 1 is the first card: position 0 is the pull-to-refresh header.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent opened = shadowOf(pool).getNextStartedActivity();
        assertEquals(MyCardActivity.class.getName(), opened.getComponent().getClassName());
        // The first card in the pool belongs to user 2.
        assertEquals(2, opened.getIntExtra("userid", 0));
    }

    @Test
    public void theSearchersCityWheelsFilterThePool() throws Exception {
        CardPoolActivity pool = openPool();
        pool.findViewById(R.id.btn_card_pool_search).performClick();
        ShadowActivity.IntentForResult started = shadowOf(pool).getNextStartedActivityForResult();
        CardPoolSearcherActivity searcher = Robolectric.buildActivity(CardPoolSearcherActivity.class, started.intent).setup().get();

        // Tapping the province field opens a popup window; idling the looper lets it show before
        // it is read.
        searcher.findViewById(R.id.tv_card_pool_searcher_province).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // orgcity.json: the third province is 河北省; its cities follow 全部, 石家庄市 and 唐山市 first.
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_province), 2);
        // Index 2 of Hebei's cities is the one after 全部 and 石家庄市.
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_city), 2);
        popup.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("唐山市", ((TextView) searcher.findViewById(R.id.tv_card_pool_searcher_city)).getText().toString());
        searcher.findViewById(R.id.btn_card_pool_searcher_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(searcher).getResultCode());

        // The searcher's result is handed back by hand, as Robolectric does not pass results
        // between separately built activities.
        shadowOf(pool).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(searcher).getResultIntent());
        awaitLoad(pool);
        // The search button's label shows the chosen province and city.
        assertEquals("搜索:河北省/唐山市", ((Button) pool.findViewById(R.id.btn_card_pool_search)).getText().toString());
        assertEquals(1, pool.mAdapter.getCount());
        // Only user 3201's card lies in that city, so it is the single row.
        assertEquals(3201, pool.mAdapter.getItem(0).getIntValue("UserId"));
    }
}
