package com.cms.peixun.modules.sales;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.Given;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales jobs from the enterprise main screen's 管理中心 tab, for the recommender 赵磊
 * (13703200001), who sells two of 李强's courses: the sales dashboard, its search, applying as
 * an agent, the recommender home and the mini-program pages, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13703200001");
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
        ProgramHost.enter(app, 1001, false);
        sale(2, 2, "车间安全生产直播课堂", 1, 1990, true, "2024-04-02 10:00:00");
        sale(4, 3201, "精益生产现场改善", 3, 9900, false, "2024-05-06 15:30:00");
    }

    /** A sale 赵磊 made of a course of 李强's at 30%, as a test gives it (nothing is sold in the seed). */
    private void sale(int type, int courseId, String title, int buyer, int money, boolean settled, String time) {
        JSONObject sale = new JSONObject();
        sale.put("RootId", 1001);
        sale.put("DataType", type);
        sale.put("DataId", courseId);
        sale.put("Title", title);
        sale.put("BuyUserId", buyer);
        sale.put("TeacherUserId", 2);
        sale.put("SalesUserId", 3201);
        sale.put("SaleMoney", money);
        sale.put("Percents", 30);
        sale.put("IsBalance", settled);
        sale.put("IsValid", true);
        sale.put("CreateTime", time);
        sale.put("BalanceTime", settled ? "2024-04-09 10:00:00" : "");
        Given.row(standIn.server, "sale", "OrderId", sale);
    }

    /** The 管理中心 tab of the main screen, its row of the sales modules shown. */
    private FragmentActivity mine() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(2).performClick();
        assertTrue(ProgramHost.runUntil(() -> {
            View row = main.findViewById(R.id.rl_user_modules);
            return row != null && row.getVisibility() == View.VISIBLE;
        }, 10000));
        return main;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void sees(Activity screen, String text) throws InterruptedException {
        assertTrue("shows " + text, ProgramHost.runUntil(() -> ProgramHost.shows(screen.getWindow().getDecorView(), text), 10000));
    }

    @Test
    public void salesDashboard() throws Exception {
        FragmentActivity main = mine();
        main.findViewById(R.id.tv_user_modules_saledetail).performClick();
        com.cms.peixun.modules.sales.activity.SalesListActivity sales =
                next(main, com.cms.peixun.modules.sales.activity.SalesListActivity.class);
        sees(sales, "精益生产现场改善");
        sees(sales, "车间安全生产直播课堂");

        sales.findViewById(R.id.tv_my).performClick();
        sees(sales, "作为推介员");
        sees(sales, "销售项目：【点播】精益生产现场改善");
        sees(sales, "所得佣金金额：29.70");
        sees(sales, "已结算");
        com.google.android.material.tabs.TabLayout tabs = sales.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        sees(sales, "所得佣金总金额：5.97");
        tabs.getTabAt(2).select();
        sees(sales, "为我带来佣金总金额：35.67");
        tabs.getTabAt(3).select();
        sees(sales, "购买总金额：99.00");
        sees(sales, "购买总金额：19.90");
    }
}
