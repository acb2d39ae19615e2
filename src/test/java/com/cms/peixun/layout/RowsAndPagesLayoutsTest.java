package com.cms.peixun.layout;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.adapter.DisplayUserAdapter;
import com.cms.activity.selectuser.adapter.SelectDepartmentTreeNewAdapter;
import com.cms.activity.selectuser.adapter.SelectPersonNewAdapter;
import com.cms.activity.selectuser.fragment.FragmentSelectUserGroup;
import com.cms.bean.selectuser.TreeViewNode;
import com.cms.common.widget.fragmentdialog.DialogConsultSlots;
import com.cms.common.widget.fragmentdialog.adapter.DialogTeacherSlotsAdapter;
import com.cms.common.widget.fragmentdialog.question.DialogQuestionList;
import com.cms.common.widget.fragmentdialog.question.QuestionBankAdapter;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.adapter.CompanyListAdapter;
import com.cms.peixun.adapter.chat.ChatListAdapter;
import com.cms.peixun.adapter.exchange.OrgMineExchangeListAdapter;
import com.cms.peixun.adapter.mine.MineForenoticeListAdapter;
import com.cms.peixun.adapter.mine.MineMyConsultListAdapter;
import com.cms.peixun.adapter.mine.MineMyLectureListAdapter;
import com.cms.peixun.adapter.mine.MineMyServerUsersListAdapter;
import com.cms.peixun.adapter.mine.MineMyShowListAdapter;
import com.cms.peixun.adapter.mine.MineMytrainingListAdapter;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.adapter.mine.ModuleAdapter;
import com.cms.peixun.adapter.mine.ModuleNewAdapter;
import com.cms.peixun.adapter.mine.NewFriendsAdapter;
import com.cms.peixun.adapter.organization.OrganizationClassListAdapter;
import com.cms.peixun.adapter.organization.OrganizationCourseAdapter;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.chat.MessageRecordEntity;
import com.cms.peixun.bean.company.Company;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
import com.cms.peixun.bean.exchange.ExchangeSearchItem;
import com.cms.peixun.bean.harvest.HarvestInfoEntity;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.bean.ke.KeTeacherModel;
import com.cms.peixun.bean.lecture.LectureListModel;
import com.cms.peixun.bean.plan.ElectricityPlanQuestionBankEntity;
import com.cms.peixun.bean.salesdetail.SalesBuyUserDiaryModel;
import com.cms.peixun.bean.salesdetail.SalesDetailBean;
import com.cms.peixun.bean.salesdetail.SalesDetailHeader;
import com.cms.peixun.bean.salesdetail.SalesProjectDiaryModel;
import com.cms.peixun.bean.user.DoctorFriendsApplyModel;
import com.cms.peixun.bean.user.GraduallyUsersEntity;
import com.cms.peixun.bean.user.UserEntity;
import com.cms.peixun.fragment.FragmentCommunication;
import com.cms.peixun.fragment.ImageDetailFragment;
import com.cms.peixun.fragment.adapter.HomeCouresListModelAdapter;
import com.cms.peixun.fragment.adapter.HomeTeacherListAdapter;
import com.cms.peixun.fragment.adapter.OrgHomeTeacherListAdapter;
import com.cms.peixun.fragment.adapter.OrgMineConsultListAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.card.fragment.CardViewFormat1Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list rows and pages of the adapters and fragments open on their layouts: each adapter
 * binds one item into its row and the row shows it; each page is added to a screen and finds
 * its views.
 */
@RunWith(RobolectricTestRunner.class)
public class RowsAndPagesLayoutsTest {

    private FragmentActivity activity;
    private ViewGroup parent;

    @Before
    public void setUp() {
        // Any request or picture a page starts goes to this machine, where nothing answers.
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", "9");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        parent = new ListView(activity);
    }

    /** Whether a TextView in the tree shows the text. */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first row the adapter binds, as a list shows it. */
    private View row(BaseAdapter adapter) {
        return adapter.getView(0, null, parent);
    }

    private View page(Fragment f) {
        FrameLayout host = new FrameLayout(activity);
        host.setId(View.generateViewId());
        activity.setContentView(host);
        activity.getSupportFragmentManager().beginTransaction().add(host.getId(), f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f.getView();
    }

    private static <T> List<T> one(T t) {
        return new ArrayList<>(Arrays.asList(t));
    }

    @Test
    public void eachBindsItsLayout() {
        Map<String, Callable<Boolean>> cases = new LinkedHashMap<>();

        cases.put("CompanyListAdapter", () -> {
            Company c = new Company(); c.CompanyName = "华东分公司";
            CompanyListAdapter a = new CompanyListAdapter(activity); a.add(c);
            return shows(row(a), "华东分公司");
        });
        cases.put("OrgMineExchangeListAdapter", () -> {
            ExchangeSearchItem i = new ExchangeSearchItem(); i.Title = "交流话题"; i.CreateUserName = "张三";
            OrgMineExchangeListAdapter a = new OrgMineExchangeListAdapter(activity); a.add(i);
            return shows(row(a), "交流话题");
        });
        CouresListModel course = new CouresListModel();
        course.CourseName = "安全生产"; course.TeacherRealName = "李老师";
        cases.put("MineForenoticeListAdapter", () -> shows(row(new MineForenoticeListAdapter(activity, one(course))), "安全生产"));
        cases.put("MineMytrainingListAdapter", () -> shows(row(new MineMytrainingListAdapter(activity, one(course))), "安全生产"));
        cases.put("OrganizationCourseAdapter", () -> {
            OrganizationCourseAdapter a = new OrganizationCourseAdapter(activity); a.add(course);
            return shows(row(a), "安全生产");
        });
        cases.put("HomeCouresListModelAdapter", () -> {
            HomeCouresListModelAdapter a = new HomeCouresListModelAdapter(activity); a.add(course);
            return shows(row(a), "李老师");
        });
        cases.put("TrainingMybuyListAdapter", () -> shows(row(new com.cms.peixun.modules.training.adapter.TrainingMybuyListAdapter(activity, one(course))), "安全生产"));
        ConsultInfoEntity consult = new ConsultInfoEntity();
        consult.Title = "合同咨询"; consult.RealName = "王五";
        cases.put("MineMyConsultListAdapter", () -> shows(row(new MineMyConsultListAdapter(activity, one(consult))), "合同咨询"));
        cases.put("OrgMineConsultListAdapter", () -> {
            OrgMineConsultListAdapter a = new OrgMineConsultListAdapter(activity); a.add(consult);
            return shows(row(a), "王五");
        });
        cases.put("MineMyLectureListAdapter", () -> {
            LectureListModel l = new LectureListModel(); l.Subject = "心得";
            return shows(row(new MineMyLectureListAdapter(activity, one(l))), "心得");
        });
        cases.put("MineMyServerUsersListAdapter", () -> {
            UserEntity u = new UserEntity(); u.RealName = "赵六"; u.DepartName = "销售部";
            return shows(row(new MineMyServerUsersListAdapter(activity, one(u))), "销售部");
        });
        cases.put("MineMyShowListAdapter", () -> {
            HarvestInfoEntity h = new HarvestInfoEntity(); h.Title = "成果"; h.CreateTime = "2020-01-01";
            MineMyShowListAdapter a = new MineMyShowListAdapter(activity); a.add(h);
            return shows(row(a), "成果");
        });
        cases.put("ModuleAdapter", () -> shows(row(new ModuleAdapter(activity, one(new Module("a", "考试", R.mipmap.add)))), "考试"));
        cases.put("ModuleNewAdapter", () -> shows(row(new ModuleNewAdapter(activity, one(new Module("a", "练习", R.mipmap.add)))), "练习"));
        cases.put("NewFriendsAdapter", () -> {
            DoctorFriendsApplyModel m = new DoctorFriendsApplyModel(); m.realname = "钱七";
            return shows(row(new NewFriendsAdapter(activity, one(m))), "钱七");
        });
        cases.put("OrganizationClassListAdapter", () -> {
            DepartEntity d = new DepartEntity(); d.DepartName = "一班";
            OrganizationClassListAdapter a = new OrganizationClassListAdapter(activity, m -> { }); a.add(d);
            return shows(row(a), "一班");
        });
        KeTeacherModel teacher = new KeTeacherModel();
        teacher.username = "孙老师";
        cases.put("HomeTeacherListAdapter", () -> {
            HomeTeacherListAdapter a = new HomeTeacherListAdapter(activity); a.add(teacher);
            return shows(row(a), "孙老师");
        });
        cases.put("OrgHomeTeacherListAdapter", () -> {
            OrgHomeTeacherListAdapter a = new OrgHomeTeacherListAdapter(activity); a.add(teacher);
            return shows(row(a), "孙老师");
        });
        cases.put("ChatListAdapter", () -> {
            MessageRecordEntity m = new MessageRecordEntity(); m.Name = "项目群";
            ChatListAdapter a = new ChatListAdapter(activity); a.add(m);
            return shows(row(a), "项目群");
        });
        GraduallyUsersEntity user = new GraduallyUsersEntity();
        user.UserId = 7; user.RealName = "周八"; user.RoleName = "讲师";
        cases.put("DisplayUserAdapter", () -> {
            DisplayUserAdapter a = new DisplayUserAdapter(activity); a.setList(one(user));
            return shows(row(a), "周八");
        });
        cases.put("SelectPersonNewAdapter", () -> {
            SelectPersonNewAdapter a = new SelectPersonNewAdapter(activity, 1); a.add(user);
            View r = row(a);
            return shows(r, "讲师") && r.findViewById(R.id.child_person_container_rl).getVisibility() == View.GONE;
        });
        cases.put("SelectDepartmentTreeNewAdapter", () -> {
            TreeViewNode<GraduallyDepartEntity> root = new TreeViewNode<>("1", "总部", 0, 0, 0);
            root.setData(new GraduallyDepartEntity());
            SelectDepartmentTreeNewAdapter a = new SelectDepartmentTreeNewAdapter(activity);
            // The colours FragmentSelectUserOrg gives the tree.
            a.setSelectedBackgroundResId(R.color.common_blue_title_bg);
            a.setSelectedTextColorResId(R.color.white);
            a.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
            a.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
            a.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
            a.setRoot(root);
            return shows(row(a), "总部");
        });
        cases.put("DialogTeacherSlotsAdapter", () -> {
            TeacherSlotsModel s = new TeacherSlotsModel(); s.bespekday = "5"; s.StartTimeStr = "09:00"; s.EndTimeStr = "10:00";
            return shows(row(new DialogTeacherSlotsAdapter(activity, one(s))), "5日09:00至10:00");
        });
        cases.put("QuestionBankAdapter", () -> {
            ElectricityPlanQuestionBankEntity q = new ElectricityPlanQuestionBankEntity();
            q.QuestionType = 3; q.Title = "地球是圆的"; q.Solution = "A";
            return shows(row(new QuestionBankAdapter(activity, one(q))), "【判断】地球是圆的");
        });
        SalesDetailHeader header = new SalesDetailHeader();
        header.setBegintime("2020-01-01");
        cases.put("sales SalesDetailListAdapter", () -> {
            SalesDetailBean sale = new SalesDetailBean(); sale.rowid = 3; sale.title = "课程A"; sale.createtime = "2020-02-02";
            com.cms.activity.sales.adapter.SalesDetailListAdapter a = new com.cms.activity.sales.adapter.SalesDetailListAdapter(activity, one(sale));
            a.setRole("专家"); a.setCurrentTab(0); a.setHeader(header);
            boolean detail = shows(row(a), "序号3");
            SalesBuyUserDiaryModel buy = new SalesBuyUserDiaryModel(); buy.rowid = 4; buy.realname = "买家";
            a = new com.cms.activity.sales.adapter.SalesDetailListAdapter(activity, one(buy));
            a.setRole("专家"); a.setCurrentTab(3); a.setHeader(header);
            boolean buyer = shows(row(a), "购买人：买家");
            SalesProjectDiaryModel project = new SalesProjectDiaryModel(); project.rowid = 5; project.title = "项目B";
            a = new com.cms.activity.sales.adapter.SalesDetailListAdapter(activity, one(project));
            a.setRole("专家"); a.setCurrentTab(1); a.setHeader(header);
            return detail && buyer && shows(row(a), "项目B");
        });
        cases.put("adapter SalesDetailListAdapter", () -> {
            SalesDetailBean sale = new SalesDetailBean(); sale.rowid = 6; sale.title = "课程C"; sale.createtime = "2020-03-03";
            com.cms.activity.adapter.SalesDetailListAdapter a = new com.cms.activity.adapter.SalesDetailListAdapter(activity, one(sale));
            a.setRole("专家"); a.setCurrentTab(0); a.setHeader(header);
            return shows(row(a), "序号6");
        });

        // Pages and list dialogs.
        cases.put("FragmentCommunication", () -> page(new FragmentCommunication()) != null);
        cases.put("FragmentSelectUserGroup", () -> page(FragmentSelectUserGroup.newInstance()) != null);
        cases.put("ImageDetailFragment", () -> {
            View v = page(ImageDetailFragment.newInstance(0, "/a.png", 1));
            return v.findViewById(R.id.ivDown).getVisibility() == View.VISIBLE;
        });
        cases.put("CardViewFormat1Fragment", () -> {
            JSONObject card = new JSONObject();
            card.put("RealName", "吴九");
            AutoHeightViewPager pager = new AutoHeightViewPager(activity);
            View v = page(CardViewFormat1Fragment.getInstance(pager, 0, "名片", card));
            return shows(v, "吴九") && shows(v, "暂未填写");
        });
        cases.put("DialogConsultSlots", () -> {
            TeacherSlotsModel s = new TeacherSlotsModel(); s.bespekday = "8"; s.StartTimeStr = "14:00"; s.EndTimeStr = "15:00";
            DialogConsultSlots d = DialogConsultSlots.getInstance(one(s), null, null);
            d.show(activity.getSupportFragmentManager(), "slots");
            activity.getSupportFragmentManager().executePendingTransactions();
            ListView list = d.getView().findViewById(R.id.listview);
            return list.getAdapter().getCount() == 1 && d.getView().findViewById(R.id.tv_ok) != null;
        });
        cases.put("DialogBuyLivingMinutes", () -> {
            com.cms.peixun.widget.dialogfragment.DialogBuyLivingMinutes d =
                    com.cms.peixun.widget.dialogfragment.DialogBuyLivingMinutes.getInstance(12345, (type, num, amount) -> { });
            d.show(activity.getSupportFragmentManager(), "minutes");
            activity.getSupportFragmentManager().executePendingTransactions();
            return shows(d.getView(), "当前余额：123.45元");
        });
        cases.put("DialogQuestionList", () -> {
            ElectricityPlanQuestionBankEntity q = new ElectricityPlanQuestionBankEntity(); q.QuestionType = 1; q.Title = "题";
            DialogQuestionList d = DialogQuestionList.getInstance("题库", one(q), () -> { });
            d.show(activity.getSupportFragmentManager(), "questions");
            activity.getSupportFragmentManager().executePendingTransactions();
            return shows(d.getView(), "本课程题库总数为：1");
        });

        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Callable<Boolean>> c : cases.entrySet()) {
            try {
                if (!c.getValue().call()) failed.add(c.getKey() + ": not as shown");
            } catch (Throwable t) {
                failed.add(c.getKey() + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
