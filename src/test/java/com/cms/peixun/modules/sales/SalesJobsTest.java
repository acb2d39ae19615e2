/*
 * Drives the sales screens of the app under Robolectric. It signs in to accounts on the server
 * held by a JUnit rule, then checks the text shown after each click, tab switch, pull gesture,
 * filter or dialog. Before each test, start() seeds two sales through sale(); each test then
 * reaches its screen through mine() or expertsMine(), and salesList() builds on mine() to open the
 * sales dashboard. Several tests insert further sale rows part way through and then reload a list,
 * so the order of inserts, reloads and waits decides what is shown. Most tests end by passing the
 * server to unanswered.
 */
package com.cms.peixun.modules.sales;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.bean.sales.KeSaleCourseEntity;
import com.cms.peixun.bean.sales.SalesInviteCourseModel;
import com.cms.peixun.modules.recommend.activity.RecommendHomeActivity;
import com.cms.peixun.modules.recommend.activity.SalesNetActivity;
import com.cms.peixun.modules.sales.activity.ApplyAgentActivity;
import com.cms.peixun.modules.sales.activity.CommissionSpendingDetailActivity;
import com.cms.peixun.modules.sales.activity.ProjectListActivity;
import com.cms.peixun.modules.sales.activity.SalesListActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchActivity;
import com.cms.peixun.modules.sales.activity.SalesSearchResultActivity;
import com.cms.peixun.modules.training.activity.TrainingMyListActivity;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;
import com.cms.peixun.widget.wheel.ArrayWheelAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;


import static com.cms.peixun.Screens.begin;
import static com.cms.peixun.Screens.find;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.rowOf;
import static com.cms.peixun.Screens.sees;
import static com.cms.peixun.Screens.sheet;
import static com.cms.peixun.Screens.tab;
import static com.cms.peixun.Screens.unanswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sales jobs from the enterprise main screen's 管理中心 tab, for the recommender 赵磊
 * (13703200001), who sells two of 李强's courses: the sales dashboard, its search, applying as
 * an agent, the recommender home and the mini-program pages, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {
    /**
     * The rule's account is the recommender whose user id, 3201, the seeded sales carry as
     * SalesUserId and the agency test expects back as UserId.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13703200001");
    Application app;

    @Before
    public void start() throws Exception {
        // Runs before each test, so every test starts from the same application and the same two
        // seeded sales.
        app = begin(RuntimeEnvironment.getApplication());
        // Type 2 lists as 【直播】 and type 4 as 【点播】, as the assertions below show. Money is in fen,
        // so 1990 shows as 19.90, and only this first sale is settled.
        sale(2, 2, "车间安全生产直播课堂", 1, 1990, true, "2024-04-02 10:00:00");
        sale(4, 3201, "精益生产现场改善", 3, 9900, false, "2024-05-06 15:30:00");
    }

    /** A sale 赵磊 made of a course of 李强's at 30%, as a test gives it (nothing is sold in the seed). */
    private void sale(int type, int courseId, String title, int buyer, int money, boolean settled, String time) {
        // Every row gets root 1001, owner user 2 and recommender 3201 at 30 percent, so
        // commissions follow from the money: 9900 fen at 30 percent is 2970, shown as 29.70.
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
        // An unsettled sale carries an empty BalanceTime rather than leaving the field out.
        sale.put("BalanceTime", settled ? "2024-04-09 10:00:00" : "");
        // The row is stored with OrderId named as its key column; tests that change a row
        // afterwards look it up again by DataId, so the DataIds they add are distinct.
        standIn.server.insert("sale", "OrderId", sale);
    }

    /** The 管理中心 tab of the main screen of 华东智造 for an account, its sales row shown. */
    private FragmentActivity mine(String account) throws Exception {
        // The account is signed in before the main screen for root 1001 is built.
        ProgramHost.signIn(account);
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        // Index 2 is the 管理中心 tab.
        tab(main, 2);
        // Waits, up to the 10000 limit, for rl_user_modules to exist and be visible, because it
        // can be absent or hidden when the tab first shows.
        assertTrue(ProgramHost.runUntil(() -> {
            View row = main.findViewById(R.id.rl_user_modules);
            return row != null && row.getVisibility() == View.VISIBLE;
        }, 10000));
        return main;
    }

    /** The sales dashboard from 管理中心's sales row. */
    private SalesListActivity salesList(String account) throws Exception {
        FragmentActivity main = mine(account);
        main.findViewById(R.id.tv_user_modules_saledetail).performClick();
        // next hands back the activity that the click started.
        return next(main, SalesListActivity.class);
    }

    @Test
    public void salesDashboard() throws Exception {
        SalesListActivity sales = salesList("13703200001");
        sees(sales, "精益生产现场改善");
        sees(sales, "车间安全生产直播课堂");

        // tv_my switches the dashboard to the signed-in user's own records.
        sales.findViewById(R.id.tv_my).performClick();
        sees(sales, "作为推介员");
        sees(sales, "销售项目：【点播】精益生产现场改善");
        sees(sales, "所得佣金金额：29.70");
        sees(sales, "已结算");
        com.google.android.material.tabs.TabLayout tabs = sales.findViewById(R.id.tabLayout);
        // Tab 1 shows per-project commission: the live course's 1990 fen at 30 percent is 597,
        // shown as 5.97.
        tabs.getTabAt(1).select();
        // settle lets the tab's reload finish before its text is read.
        ProgramHost.settle();
        sees(sales, "所得佣金总金额：5.97");
        tabs.getTabAt(2).select();
        ProgramHost.settle();
        // The two commissions together: 29.70 plus 5.97 is 35.67.
        sees(sales, "为我带来佣金总金额：35.67");
        tabs.getTabAt(3).select();
        ProgramHost.settle();
        // Purchase totals are the full sale money, 9900 and 1990 fen.
        sees(sales, "购买总金额：99.00");
        sees(sales, "购买总金额：19.90");

        // 李强's 推介员 tab with a direct sale of his (no recommender) beside 赵磊's: in no one's group.
        sale(4, 3202, "设备点检与保养", 3, 5000, false, "2024-05-12 09:00:00");
        // Setting SalesUserId to 0 makes this a direct sale with no recommender.
        standIn.server.row("sale", "DataId", 3202).put("SalesUserId", 0);
        SalesListActivity owner = salesList("13800000002");
        owner.findViewById(R.id.tv_my).performClick();
        com.google.android.material.tabs.TabLayout ownerTabs = owner.findViewById(R.id.tabLayout);
        // The tab bar fills in only after the roles load, so tab 2 is selected only once four tabs
        // exist.
        assertTrue(ProgramHost.runUntil(() -> ownerTabs.getTabCount() == 4, 10000));
        ownerTabs.getTabAt(2).select();
        ProgramHost.settle();
        sees(owner, "推介员：赵磊");
        // The recommender's two sales are 9900 plus 1990 fen, which is 11890, shown as 118.90; the
        // direct 5000 is counted under no one.
        sees(owner, "累计销售总额：118.90");
        sees(owner, "118.90");
        // The owner keeps the 70 percent left after commission: settled 1990 times 0.7 is 1393, or
        // 13.93; unsettled 9900 times 0.7 is 6930, or 69.30.
        sees(owner, "（其中已结算13.93，待结算69.30）");

        // At the end of a list: a pull-down on 推介员 shows a sale by 钱峰 added since;
        // 销售项目's 12 projects are 10, then 12 after a pull-up, still 12 after another, and a
        // pull-down reloads them with a project sold since
        for (int i = 1; i <= 8; i++) sale(4, 3300 + i, "安全课" + i, 3, 1000, false, "2024-03-0" + i + " 09:00:00");
        sale(4, 3203, "设备点检进阶", 3, 80000, false, "2024-05-13 09:00:00");
        // SalesUserId 3202 makes this a second recommender's sale of 80000 fen, shown as 800.00.
        standIn.server.row("sale", "DataId", 3203).put("SalesUserId", 3202);
        // Dragging from y 100 down to y 400 is a pull-down that reloads; the opposite drag further
        // on is a pull-up that loads the next page.
        ProgramHost.drag(owner.findViewById(R.id.pullToRefreshScrollView), 100, 100, 100, 400);
        sees(owner, "推介员：钱峰");
        // 推介员's 金额 ▾ and 时间 ▾ reload it from page 1: 钱峰's 800.00 alone is in
        // 500-1000元, and no one has sold since today
        find(owner.getWindow().getDecorView(), "金额 ▾").performClick();
        // The filter choices sit in the application's latest popup window.
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "500-1000元").performClick();
        // Waiting for the first recommender's row to vanish shows that the filtered reload
        // replaced the list rather than adding to it.
        assertTrue(ProgramHost.runUntil(() -> find(owner.getWindow().getDecorView(), "推介员：赵磊") == null, 10000));
        sees(owner, "推介员：钱峰");
        find(owner.getWindow().getDecorView(), "时间 ▾").performClick();
        // 时间 ▾ starts SalesSearchActivity for a result, so the test builds that activity from the
        // same intent, drives it, and hands its result intent back through receiveResult.
        Intent asked = shadowOf(owner).getNextStartedActivityForResult().intent;
        SalesSearchActivity dates = Robolectric.buildActivity(SalesSearchActivity.class, asked).setup().get();
        dates.findViewById(R.id.tv_start_time).performClick();
        // Idling the main looper shows the date dialog before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK without turning any wheel keeps the dialog's starting date.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        dates.findViewById(R.id.tv_search).performClick();
        shadowOf(owner).receiveResult(asked, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> find(owner.getWindow().getDecorView(), "推介员：") == null, 10000));
        ownerTabs.getTabAt(1).select();
        // Page 1 holds ten of the twelve projects.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(owner.findViewById(R.id.listview)) == 10, 10000));
        ListView projects = owner.findViewById(R.id.listview);
        PullToRefreshScrollView pull = owner.findViewById(R.id.pullToRefreshScrollView);
        for (int up = 0; up < 2; up++) {
            // Scrolling to the bottom first is what lets the pull-up gesture ask for the next
            // page.
            pull.getRefreshableView().scrollTo(0, Integer.MAX_VALUE);
            shadowOf(Looper.getMainLooper()).idle();
            ProgramHost.drag(pull, 100, 400, 100, 100);
            // Waits for at least twelve rows and for the refresh to stop. The equality checked
            // after settle then shows that the second pull-up, with no page left, adds no rows.
            assertTrue(ProgramHost.runUntil(() -> Screens.count(projects) >= 12 && !pull.isRefreshing(), 10000));
            ProgramHost.settle();
            assertEquals(12, Screens.count(projects));
        }
        // A thirteenth project with the latest time, so that it heads the reloaded list.
        sale(4, 3309, "安全课9", 3, 1000, false, "2024-06-01 09:00:00");
        // Back to the top so the drag counts as a pull-down.
        pull.getRefreshableView().scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(pull, 100, 100, 100, 400);
        // The pull-down resets to page 1: ten rows again, with the new course first.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(projects) == 10 && Screens.rowShows(projects, 0, "【点播】安全课9"), 10000));
        // 状态 ▾ 待结算 reloads from page 1: 10 of the 12 unsettled, the settled live course gone
        find(owner.getWindow().getDecorView(), "状态 ▾").performClick();
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "待结算").performClick();
        // Filtering to unsettled removes only the settled live course, leaving 12 of the 13, of
        // which page 1 shows ten.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(projects) == 10 && Screens.position(projects, "【直播】车间安全生产直播课堂") < 0, 10000));
        unanswered(standIn.server);
    }

    /** The sales dashboard as an assistant: 李强, who had a hand in a sale of 张敏's, picks 助理 as his role. */
    @Test
    public void assistantSales() throws Exception {
        // Built by hand rather than through sale() because it needs AssistantUserId and
        // AssistantPercents, a different teacher and no recommender.
        JSONObject sale = new JSONObject();
        sale.put("RootId", 1001);
        sale.put("DataType", 4);
        sale.put("DataId", 3202);
        sale.put("Title", "班组安全管理");
        sale.put("BuyUserId", 3);
        sale.put("TeacherUserId", 1);
        sale.put("AssistantUserId", 2);
        sale.put("AssistantPercents", 10);
        sale.put("SaleMoney", 5000);
        sale.put("IsValid", true);
        sale.put("CreateTime", "2024-05-20 09:00:00");
        standIn.server.insert("sale", "OrderId", sale);
        SalesListActivity sales = salesList("13800000002");
        sales.findViewById(R.id.tv_my).performClick();
        com.google.android.material.tabs.TabLayout tabs = sales.findViewById(R.id.tabLayout);
        assertTrue(ProgramHost.runUntil(() -> tabs.getTabCount() == 4, 10000)); // the roles are in
        // tv_roletype opens the role sheet, and sheet returns its RecyclerView.
        sales.findViewById(R.id.tv_roletype).performClick();
        RecyclerView roles = sheet(app);
        // Clicks whichever row is labelled 助理, so the order of roles in the sheet does not matter.
        for (int i = 0; i < roles.getChildCount(); i++)
            if ("助理".contentEquals(((TextView) roles.getChildAt(i).findViewById(R.id.tv_complex_item)).getText()))
                roles.getChildAt(i).findViewById(R.id.ll_complex_item).performClick();
        sees(sales, "作为助理");
        sees(sales, "张敏");
        // 5000 fen at the assistant's 10 percent is 500 fen, shown as 50.00.
        sees(sales, "50.00");
        unanswered(standIn.server);
    }

    @Test
    public void searchingSalesRecords() throws Exception {
        sale(4, 3202, "设备点检与保养", 3, 4900, false, "2020-08-01 09:00:00"); // before the dates searched
        SalesListActivity sales = salesList("13800000002");
        sales.findViewById(R.id.tv_my).performClick();
        sees(sales, "作为专家");
        sales.findViewById(R.id.iv_search).performClick();
        SalesSearchActivity search = next(sales, SalesSearchActivity.class);

        search.findViewById(R.id.tv_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Turning the year wheel by -3 sets the start year three before the current one, which the
        // next assertion checks against Calendar.
        WheelDrag.drag((WheelVerticalView) dialog.findViewById(R.id.spinner_wheel_year), -3);
        dialog.findViewById(R.id.okBtn).performClick();
        String from = ((TextView) search.findViewById(R.id.tv_start_time)).getText().toString();
        // The shown text is the assertion message, so a failure reports the date that was actually
        // picked.
        assertTrue(from, from.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 3)));
        search.findViewById(R.id.tv_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Four places on the type wheel; the assertion after OK checks that it lands on 点播.
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_province), 4);
        popup.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("点播", ((TextView) search.findViewById(R.id.tv_type)).getText().toString());
        search.findViewById(R.id.tv_search).performClick();

        SalesSearchResultActivity result = next(search, SalesSearchResultActivity.class);
        // Only 点播 sales inside the range are listed: live courses are filtered out by type, and
        // the sale added above falls before the chosen start.
        sees(result, "销售项目：【点播】精益生产现场改善");
        // The owner's net on 9900 fen after 30 percent commission is 6930, shown as 69.30.
        sees(result, "我的净收入：69.30");
        assertNull(find(result.getWindow().getDecorView(), "销售项目：【直播】"));
        assertNull(find(result.getWindow().getDecorView(), "销售项目：【点播】设备点检与保养"));
        // Clicking the commission total opens its detail, which shows the 30 percent rate and the
        // 29.70 paid.
        find(result.getWindow().getDecorView(), "佣金支出总金额：29.70").performClick();
        CommissionSpendingDetailActivity detail = next(result, CommissionSpendingDetailActivity.class);
        sees(detail, "30%");
        sees(detail, "29.70");

        // 营销金额 by its label, in yuan as the lists show money (the ranges sent are in fen): 钱峰's
        // 800.00 is in 500-1000元, 赵磊's 167.90 is not; on the search's 推介员 and the 销售项目 tab.
        sale(4, 2301, "数控编程进阶", 3, 80000, false, "2024-05-20 09:00:00");
        standIn.server.row("sale", "DataId", 2301).put("SalesUserId", 3202);
        com.google.android.material.tabs.TabLayout tabs = sales.findViewById(R.id.tabLayout);
        // Tab 2 is the recommender list that the search opened next belongs to.
        tabs.getTabAt(2).select();
        ProgramHost.settle();
        sales.findViewById(R.id.iv_search).performClick();
        SalesSearchActivity byMoney = next(sales, SalesSearchActivity.class);
        byMoney.findViewById(R.id.tv_salesmoney).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View moneys = shadowOf(app).getLatestPopupWindow().getContentView();
        WheelVerticalView wheel = moneys.findViewById(R.id.id_province);
        // The adapter is searched for the label's index, so the drag does not rely on the order of
        // the ranges.
        ArrayWheelAdapter<?> names = (ArrayWheelAdapter<?>) wheel.getViewAdapter();
        int at = 0;
        while (at < names.getItemsCount() && !"500-1000元".contentEquals(names.getItemText(at))) at++;
        WheelDrag.drag(wheel, at);
        moneys.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("500-1000元", ((TextView) byMoney.findViewById(R.id.tv_salesmoney)).getText().toString());
        byMoney.findViewById(R.id.tv_search).performClick();
        SalesSearchResultActivity inRange = next(byMoney, SalesSearchResultActivity.class);
        sees(inRange, "推介员：钱峰");
        sees(inRange, "累计销售总额：800.00");
        // The first recommender's 167.90, which is 9900, 1990 and 4900 fen together, is below 500
        // and filtered out.
        assertNull(find(inRange.getWindow().getDecorView(), "推介员：赵磊"));
        tabs.getTabAt(1).select();
        ProgramHost.settle(); // the tab's reload answered, or its unfiltered rows could come after the choice's
        sees(sales, "销售总金额：99.00");
        find(sales.getWindow().getDecorView(), "金额 ▾").performClick();
        find(shadowOf(app).getLatestPopupWindow().getContentView(), "500-1000元").performClick();
        // Waits for the unfiltered total to go before looking for the filtered one.
        assertTrue(ProgramHost.runUntil(() -> find(sales.getWindow().getDecorView(), "销售总金额：99.00") == null, 10000));
        sees(sales, "销售总金额：800.00");
        unanswered(standIn.server);
    }

    @Test
    public void applyingAsAnAgent() throws Exception {
        SalesListActivity sales = salesList("13703200001");
        sees(sales, "精益生产现场改善");
        // tv_bindBottomTap opens the projects that can be taken on as an agent.
        sales.findViewById(R.id.tv_bindBottomTap).performClick();
        ProjectListActivity projects = next(sales, ProjectListActivity.class);
        sees(projects, "车间安全生产直播课堂");
        sees(projects, "设备点检与保养");
        // rowOf climbs from the found title to its row, whose iv_dai button starts the
        // application.
        rowOf(find(projects.getWindow().getDecorView(), "设备点检与保养")).findViewById(R.id.iv_dai).performClick();

        ApplyAgentActivity apply = next(projects, ApplyAgentActivity.class);
        sees(apply, "申请代理销售《设备点检与保养》");
        sees(apply, "项目所有者 ：李强");
        sees(apply, "直销销售收入提成比例：30%");
        apply.findViewById(R.id.btn_submit).performClick();
        // The success dialog is a fragment. The test waits until the fragment manager holds one,
        // then reads the view of the first fragment.
        assertTrue(ProgramHost.runUntil(() -> !apply.getSupportFragmentManager().getFragments().isEmpty(), 10000));
        View dialog = apply.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(ProgramHost.shows(dialog, "成功代理《设备点检与保养》"));
        dialog.findViewById(R.id.okBtn).performClick();
        // OK on the success dialog finishes the apply screen.
        assertTrue(apply.isFinishing());
        // The server now records the agency for user 3201 with kind course.
        JSONObject agency = standIn.server.row("salesinvite", "DataId", 3202);
        assertEquals(3201, agency.getIntValue("UserId"));
        assertEquals("course", agency.getString("Kind"));

        // A fresh dashboard, built with no intent, loads the agencies again: three means the two
        // seeded courses plus the new one, which comes last.
        SalesListActivity again = Robolectric.buildActivity(SalesListActivity.class).setup().get();
        // The list's adapter is wrapped for header views, so it is unwrapped to reach the course
        // entities.
        ListAdapter agencies = ((HeaderViewListAdapter) ((PullToRefreshListView) again.findViewById(R.id.pullToRefreshListView))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        assertTrue(ProgramHost.runUntil(() -> agencies.getCount() == 3, 10000));
        assertEquals("设备点检与保养", ((KeSaleCourseEntity) agencies.getItem(2)).CourseName);

        // The other kinds it may sell: 李强's meetings, then his public class.
        projects.findViewById(R.id.rl_sales_type).performClick();
        // Row 1 of the type sheet gives meetings and row 2 a public class, as the sees checks that
        // follow confirm.
        sheet(app).getChildAt(1).findViewById(R.id.ll_complex_item).performClick();
        sees(projects, "智能制造供应链研讨会");
        sees(projects, "设备管理经验交流会");
        projects.findViewById(R.id.rl_sales_type).performClick();
        sheet(app).getChildAt(2).findViewById(R.id.ll_complex_item).performClick();
        sees(projects, "精益生产实战公开课");
        unanswered(standIn.server);
    }

    @Test
    public void recommenderHome() throws Exception {
        FragmentActivity main = mine("13703200001");
        main.findViewById(R.id.iv_tuijieyuan).performClick();
        RecommendHomeActivity home = next(main, RecommendHomeActivity.class);
        sees(home, "代理课程：2门");
        sees(home, "销售网络：2人");
        sees(home, "车间安全生产直播课堂");
        sees(home, "收入：¥99.00");
        ListView courses = home.findViewById(R.id.listview);
        // The first course id on 代理 is kept, to compare the order after switching back to that
        // tab.
        int first = ((SalesInviteCourseModel) courses.getAdapter().getItem(0)).CourseId;
        home.findViewById(R.id.tv_bindTabTap_tuijian).performClick();
        sees(home, "设备点检与保养");
        sees(home, "30%-10%-5%");
        assertNull(find(home.getWindow().getDecorView(), "车间安全生产直播课堂"));
        // Back on 代理 its courses come in the order they opened with.
        home.findViewById(R.id.tv_bindTabTap_daili).performClick();
        assertTrue(ProgramHost.runUntil(() -> courses.getAdapter().getCount() == 2
                && ((SalesInviteCourseModel) courses.getAdapter().getItem(0)).CourseId == first, 10000));

        home.findViewById(R.id.rl_sales_net).performClick();
        SalesNetActivity net = next(home, SalesNetActivity.class);
        sees(net, "钱峰");
        sees(net, "孙丽");
        home.findViewById(R.id.rl_sales_detail).performClick();
        // The sales detail row starts SalesListActivity; this is checked through the next started
        // intent, without building the activity.
        assertEquals(SalesListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        unanswered(standIn.server);
    }

    /** The 我的 tab of 江南医疗's main screen for an account, its expert section shown. */
    private FragmentActivity expertsMine(String account) throws Exception {
        ProgramHost.signIn(account);
        // The organization main screen for root 1002; tab 3 is 我的.
        FragmentActivity main = Screens.main(app, com.cms.peixun.activity.organization.MainActivity.class, 1002, true);
        tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> {
            View section = main.findViewById(R.id.ll_dr_container);
            return section != null && section.getVisibility() == View.VISIBLE;
        }, 10000));
        return main;
    }

    /** The mini program's sales page from 李强's courses, and 工作助理 refused to a ready
     *  expert. (The 管理中心 tab's mini-program row, ll_dr_modules, is hidden whoever signs in.) */
    @Test
    public void salesPageOfTheMiniProgramAndAReadyExpert() throws Exception {
        FragmentActivity main = expertsMine("13800000002");
        main.findViewById(R.id.item_course).performClick();
        TrainingMyListActivity courses = next(main, TrainingMyListActivity.class);
        sees(courses, "静脉输液护理规范");
        courses.findViewById(R.id.tv_saledetail).performClick();
        // With no WeChat present, the sales detail click shows this toast instead of opening the
        // mini program.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        FragmentActivity ready = expertsMine("13702900003");
        while (shadowOf(ready).getNextStartedActivity() != null) ;
        ready.findViewById(R.id.tv_modules_assistant).performClick();
        // The refusal appears as a fragment whose view shows the 预备专家 text, so every fragment is
        // scanned for it.
        assertTrue(ProgramHost.runUntil(() -> ready.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null
                && find(f.getView(), "您当前是“预备专家”身份") != null), 10000));
        // No activity is started for an expert who is not yet confirmed.
        assertNull(shadowOf(ready).getNextStartedActivity());
        unanswered(standIn.server);
    }

    @Test
    public void sharingThroughTheMiniProgram() throws Exception {
        SalesListActivity sales = salesList("13703200001");
        sees(sales, "精益生产现场改善");
        rowOf(find(sales.getWindow().getDecorView(), "精益生产现场改善")).findViewById(R.id.iv_more_items).performClick();
        // The popup is kept so the test can check later that it closed.
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        RecyclerView rows = sheet(app);
        // The first row of the item's sheet is 分享.
        assertEquals("分享", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_complex_item)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.ll_complex_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The served WeChat SDK finds no WeChat here, and ToWx says so instead of opening the page.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Choosing share dismisses the sheet even though nothing opens.
        assertFalse(sheet.isShowing());
    }
}
