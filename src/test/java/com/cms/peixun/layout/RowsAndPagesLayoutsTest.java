/*
 * Builds list rows, fragment pages, dialogs and activities against their real layouts in
 * Robolectric, and checks that each shows a bound text or finds a view. setUp writes a user id and
 * a root organisation into SharedPreferencesUtils, runs UserInfoTask against the rule's server,
 * and creates a host FragmentActivity and a ListView that serves as the row parent.
 * eachBindsItsLayout collects named Callables in insertion order and runs each on a new host
 * activity. It gathers every failure into one list, so a single run reports every broken case. The
 * helpers row, page, screen, settle and shows do the binding, hosting, launching, waiting and text
 * search that the cases share.
 */
package com.cms.peixun.layout;

import android.app.Activity;
import android.content.Intent;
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
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.adapter.mine.MineForenoticeListAdapter;
import com.cms.peixun.adapter.mine.MineMyConsultListAdapter;
import com.cms.peixun.adapter.mine.MineMyLectureListAdapter;
import com.cms.peixun.adapter.mine.MineMyServerUsersListAdapter;
import com.cms.peixun.adapter.mine.MineMyShowListAdapter;
import com.cms.peixun.adapter.mine.MineMytrainingListAdapter;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.adapter.mine.ModuleAdapter;
import com.cms.peixun.adapter.mine.NewFriendsAdapter;
import com.cms.peixun.adapter.organization.OrganizationClassListAdapter;
import com.cms.peixun.bean.DepartEntity;
import com.cms.peixun.bean.consult.ConsultInfoEntity;
import com.cms.peixun.bean.consult.TeacherSlotsModel;
import com.cms.peixun.bean.depart.GraduallyDepartEntity;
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
import com.cms.peixun.fragment.adapter.HomeTeacherListAdapter;
import com.cms.peixun.fragment.adapter.OrgMineConsultListAdapter;
import com.cms.peixun.widget.AutoHeightViewPager;
import com.cms.peixun.widget.card.fragment.CardViewFormat1Fragment;

import org.junit.Before;
import org.junit.Rule;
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

    /** Requests go to the server stand-in, as the teacher 13800000002 of the first organisation;
     *  a route it lacks answers 404, which each screen must survive. */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * This is replaced before each case in the loop. The lambdas read the field when called, not
     * when built, so each uses the new activity.
     */
    private FragmentActivity activity;
    /**
     * This is created once in setUp on the first activity and is not renewed per case, so every
     * row is inflated against that same ListView.
     */
    private ViewGroup parent;

    /**
     * Runs before each test. The preference values are written first, so the load that follows
     * starts with a user id and a root organisation in place.
     */
    @Before
    public void setUp() throws Exception {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("LOGIN_USER_ID", 2);
        prefs.saveParam("rootid", 1001);
        // What the app loads right after logging in: the user, the organisation and the powers.
        boolean[] loaded = {false};
        new com.cms.peixun.tasks.UserInfoTask().loadData(RuntimeEnvironment.getApplication(), new com.cms.peixun.tasks.UserInfoTask.LoadDataFinishListener() {
            // Success and error both set the flag, so setUp goes on whether the server answers or
            // fails.
            public void FinishListener(com.alibaba.fastjson.JSONObject obj) { loaded[0] = true; }
            public void ErrorListener(String msg) { loaded[0] = true; }
        });
        // The result of runUntil is not checked. After 5 s without an answer, setUp continues
        // anyway.
        ProgramHost.runUntil(() -> loaded[0], 5000);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A ListView parent gives inflated rows the layout params they get inside a real list.
        parent = new ListView(activity);
    }

    /** Runs the main thread until the requests the screen sent are answered; fails on what it
     *  threw. */
    private static void settle() throws InterruptedException {
        // ProgramHost.settle hands back what was thrown on the main thread, or null. Wrapping it
        // in an AssertionError turns it into a test failure that keeps the cause.
        Throwable thrown = ProgramHost.settle();
        if (thrown != null) throw new AssertionError(thrown);
    }

    /** Opens the screen with the extras its callers pass (name, value pairs) and lets it load. */
    private <T extends Activity> T screen(Class<T> c, Object... extras) throws InterruptedException {
        // The extras alternate name and value. An odd count would throw
        // ArrayIndexOutOfBoundsException at extras[i + 1].
        Intent intent = new Intent(activity, c);
        for (int i = 0; i < extras.length; i += 2) {
            // Integer and Boolean are tested before Serializable, because both are Serializable
            // too. String is excluded from the Serializable branch so it reaches the last, String,
            // branch. A null value also falls to that branch. A non-Serializable value other than
            // a String would throw ClassCastException there.
            Object v = extras[i + 1];
            if (v instanceof Integer) intent.putExtra((String) extras[i], (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) v);
            else if (v instanceof java.io.Serializable && !(v instanceof String)) intent.putExtra((String) extras[i], (java.io.Serializable) v);
            else intent.putExtra((String) extras[i], (String) v);
        }
        // setup() runs the activity through create, start, resume and visible. settle then waits
        // for the requests those steps sent.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    /**
     * The decor view holds the whole window, title bar included, so shows() searches everything on
     * screen.
     */
    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Whether a TextView in the tree shows the text. */
    private static boolean shows(View v, String text) {
        // The match is a substring test, so a text is found inside a longer one. EditText extends
        // TextView, so typed or preset input counts too.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // Depth-first over all children, stopping at the first match. A view that is neither a
        // TextView nor a ViewGroup never matches.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first row the adapter binds, as a list shows it. */
    private View row(BaseAdapter adapter) {
        // Always position 0 with a null convertView, so each call inflates and binds a new row.
        // Calling it twice binds two separate rows.
        return adapter.getView(0, null, parent);
    }

    private View page(Fragment f) throws InterruptedException {
        // A new container with a generated id becomes the content view each time, replacing what
        // an earlier page put there.
        FrameLayout host = new FrameLayout(activity);
        host.setId(View.generateViewId());
        activity.setContentView(host);
        // commitNow runs the fragment through onCreateView synchronously. settle then lets its
        // requests finish before the view is returned.
        activity.getSupportFragmentManager().beginTransaction().add(host.getId(), f).commitNow();
        settle();
        // This is null for a fragment that made no view, so the cases that only test page(...) !=
        // null check that a view was created.
        return f.getView();
    }

    private static <T> List<T> one(T t) {
        // The list is a mutable ArrayList, not the fixed-size list from Arrays.asList, so adapters
        // that add to or remove from it do not throw UnsupportedOperationException.
        return new ArrayList<>(Arrays.asList(t));
    }

    @Test
    public void eachBindsItsLayout() {
        // LinkedHashMap keeps insertion order, so cases run and are reported in the order written.
        // A repeated key would overwrite the earlier case, which is why the two
        // SalesDetailListAdapter and the two AttachmentAdapter entries carry prefixes.
        Map<String, Callable<Boolean>> cases = new LinkedHashMap<>();

        // This one model is shared by three adapters here and by TrainingListAdapter further down.
        CouresListModel course = new CouresListModel();
        course.CourseName = "安全生产"; course.TeacherRealName = "李老师";
        cases.put("MineForenoticeListAdapter", () -> shows(row(new MineForenoticeListAdapter(activity, one(course))), "安全生产"));
        cases.put("MineMytrainingListAdapter", () -> shows(row(new MineMytrainingListAdapter(activity, one(course))), "安全生产"));
        cases.put("TrainingMybuyListAdapter", () -> shows(row(new com.cms.peixun.modules.training.adapter.TrainingMybuyListAdapter(activity, one(course))), "安全生产"));
        ConsultInfoEntity consult = new ConsultInfoEntity();
        consult.Title = "合同咨询"; consult.RealName = "王五";
        cases.put("MineMyConsultListAdapter", () -> shows(row(new MineMyConsultListAdapter(activity, one(consult))), "合同咨询"));
        cases.put("OrgMineConsultListAdapter", () -> {
            // This adapter starts empty and gets its item through add(), not through the
            // constructor.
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
        // The Module carries an icon resource as well as the text, so the row binds an image too.
        cases.put("ModuleAdapter", () -> shows(row(new ModuleAdapter(activity, one(new Module("a", "考试", R.mipmap.add)))), "考试"));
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
        GraduallyUsersEntity user = new GraduallyUsersEntity();
        user.UserId = 7; user.RealName = "周八"; user.RoleName = "讲师";
        cases.put("DisplayUserAdapter", () -> {
            DisplayUserAdapter a = new DisplayUserAdapter(activity); a.setList(one(user));
            return shows(row(a), "周八");
        });
        cases.put("SelectPersonNewAdapter", () -> {
            // The case passes only if the role text shows and child_person_container_rl is GONE.
            SelectPersonNewAdapter a = new SelectPersonNewAdapter(activity, 1); a.add(user);
            View r = row(a);
            return shows(r, "讲师") && r.findViewById(R.id.child_person_container_rl).getVisibility() == View.GONE;
        });
        cases.put("SelectDepartmentTreeNewAdapter", () -> {
            TreeViewNode<GraduallyDepartEntity> root = new TreeViewNode<>("1", "总部", 0, 0, 0);
            // The node gets an empty entity, so the row must still show the name passed to the
            // node.
            root.setData(new GraduallyDepartEntity());
            SelectDepartmentTreeNewAdapter a = new SelectDepartmentTreeNewAdapter(activity);
            // The colours FragmentSelectUserOrg gives the tree.
            a.setSelectedBackgroundResId(R.color.common_blue_title_bg);
            a.setSelectedTextColorResId(R.color.white);
            a.setUnSelectedTextColorResId(R.color.abc_text_black_color2);
            a.setUnRootSelectedTextColorResId(R.color.common_blue_title_bg);
            a.setUnselectedBackgroundResId(R.drawable.organization_item_bg);
            // The colours are set before setRoot, so they are already in place when the rows are
            // built.
            a.setRoot(root);
            return shows(row(a), "总部");
        });
        cases.put("DialogTeacherSlotsAdapter", () -> {
            TeacherSlotsModel s = new TeacherSlotsModel(); s.bespekday = "5"; s.StartTimeStr = "09:00"; s.EndTimeStr = "10:00";
            // The expected text is the day, then 日, then the start time, 至, and the end time. Day
            // 5 with 09:00 and 10:00 gives 5日09:00至10:00.
            return shows(row(new DialogTeacherSlotsAdapter(activity, one(s))), "5日09:00至10:00");
        });
        cases.put("QuestionBankAdapter", () -> {
            ElectricityPlanQuestionBankEntity q = new ElectricityPlanQuestionBankEntity();
            q.QuestionType = 3; q.Title = "地球是圆的"; q.Solution = "A";
            // For QuestionType 3 the row is expected to put 【判断】 before the title.
            return shows(row(new QuestionBankAdapter(activity, one(q))), "【判断】地球是圆的");
        });
        // This header is shared by both SalesDetailListAdapter cases.
        SalesDetailHeader header = new SalesDetailHeader();
        header.setBegintime("2020-01-01");
        // One adapter class is checked three ways. Tab 0 with a sale expects 序号 followed by its
        // rowid (3 gives 序号3). Tab 3 with a buyer expects 购买人： followed by the name. Tab 1 with a
        // project expects its title. All three must hold.
        cases.put("sales SalesDetailListAdapter", () -> {
            SalesDetailBean sale = new SalesDetailBean(); sale.rowid = 3; sale.title = "课程A"; sale.createtime = "2020-02-02";
            com.cms.activity.sales.adapter.SalesDetailListAdapter a = new com.cms.activity.sales.adapter.SalesDetailListAdapter(activity, one(sale));
            a.setRole("专家"); a.setCurrentTab(0); a.setHeader(header);
            // The first two results are stored before the return, so all three rows are built even
            // if the first check fails.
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
            // The pager is created but never attached to a window; it is only handed to
            // getInstance.
            AutoHeightViewPager pager = new AutoHeightViewPager(activity);
            View v = page(CardViewFormat1Fragment.getInstance(pager, 0, "名片", card));
            // Besides the name from the JSON, the page must show 暂未填写 for a field the card lacks.
            return shows(v, "吴九") && shows(v, "暂未填写");
        });
        cases.put("DialogConsultSlots", () -> {
            TeacherSlotsModel s = new TeacherSlotsModel(); s.bespekday = "8"; s.StartTimeStr = "14:00"; s.EndTimeStr = "15:00";
            DialogConsultSlots d = DialogConsultSlots.getInstance(one(s), null, null);
            // show() only queues a transaction. executePendingTransactions runs it now, so
            // getView() is non-null on the next line.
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
            // One question in the list gives a total of 1 in the expected text.
            DialogQuestionList d = DialogQuestionList.getInstance("题库", one(q), () -> { });
            d.show(activity.getSupportFragmentManager(), "questions");
            activity.getSupportFragmentManager().executePendingTransactions();
            return shows(d.getView(), "本课程题库总数为：1");
        });


        // Rows of the chat, reply, attachment and work-circle lists.
        cases.put("ChatAdapter", () -> {
            List<com.cms.bean.chat.MessagesEntity> messages = new ArrayList<>();
            // The sender ids are 2 and 1, and 2 is the user id saved in setUp, so messages from
            // both senders are bound. The third row is only required to be non-null.
            String[][] sent = {{"2", "我明天到"}, {"1", "好的"}, {"1", "@@.@@AddGroupUser张敏邀请了李强"}};
            for (String[] m : sent) {
                com.cms.bean.chat.MessagesEntity e = new com.cms.bean.chat.MessagesEntity();
                e.FromUser = Integer.parseInt(m[0]); e.Message = m[1]; e.MessageText = m[1]; e.RealName = "张敏"; e.SendTime = "2024-05-06 09:12:00";
                messages.add(e);
            }
            com.cms.activity.chat.adapter.ChatAdapter a = new com.cms.activity.chat.adapter.ChatAdapter(activity, messages,
                    new com.cms.base.widget.pulltorefresh.PullToRefreshListView(activity));
            // getView is called directly at positions 0 to 2, because row() only binds position 0.
            return shows(a.getView(0, null, parent), "我明天到") && shows(a.getView(1, null, parent), "好的")
                    && a.getView(2, null, parent) != null;
        });
        cases.put("CourseReplyListAdapter", () -> {
            com.cms.common.widget.reply.bean.course.CourseReplyJsonNew gone = new com.cms.common.widget.reply.bean.course.CourseReplyJsonNew();
            // A deleted reply is expected to show its global number, so ReplyGlobalNo 2 gives 第2条.
            gone.IsDel = true; gone.UserName = "郑十"; gone.ReplyGlobalNo = 2;
            com.cms.common.widget.reply.bean.course.CourseReplyJsonNew ref = new com.cms.common.widget.reply.bean.course.CourseReplyJsonNew();
            ref.UserName = "王五"; ref.ReplyContent = "被引用的回复"; ref.ReplyNo = 1; ref.BaseNo = 1;
            com.cms.common.widget.reply.bean.course.CourseCommentsEntity note = new com.cms.common.widget.reply.bean.course.CourseCommentsEntity();
            note.UserName = "李老师"; note.CommentContent = "批注内容"; note.CreateTime = "2024-05-01";
            com.cms.common.widget.reply.bean.course.CourseReplyJsonNew reply = new com.cms.common.widget.reply.bean.course.CourseReplyJsonNew();
            reply.UserName = "赵六"; reply.ReplyContent = "我的回复"; reply.ReplyNo = 3; reply.ReplyGlobalNo = 3;
            reply.RefReply = one(ref); reply.Comments = one(note);
            List<com.cms.common.widget.reply.bean.course.CourseReplyJsonNew> replies = new ArrayList<>(Arrays.asList(gone, reply));
            com.cms.common.widget.reply.adapter.CourseReplyListAdapter a = new com.cms.common.widget.reply.adapter.CourseReplyListAdapter(activity, replies, 2);
            boolean deleted = shows(a.getView(0, null, parent), "第2条");
            View r = a.getView(1, null, parent);
            // The tap comes before the checks, so the row is checked as it stands after its
            // reference is tapped.
            r.findViewById(R.id.tv_ref).performClick();
            // The note's text shows as 于, then its CreateTime, then 批注. The referenced reply's
            // content must be in the same row.
            return deleted && shows(r, "我的回复") && shows(r, "于2024-05-01批注") && shows(r, "被引用的回复");
        });
        com.cms.peixun.bean.attachment.AttachmentEntityNew att = new com.cms.peixun.bean.attachment.AttachmentEntityNew();
        att.AttachmentName = "课件.pdf"; att.AttachmentFileExt = ".pdf"; att.AttachmentFileId = "f1"; att.AttachmentPath = "/up/";
        // This adapter's case only requires that the row has a tv_size view, while the next
        // adapter must show the file name.
        cases.put("reply AttachmentAdapter", () -> row(new com.cms.common.widget.reply.adapter.AttachmentAdapter(activity, one(att))).findViewById(R.id.tv_size) != null);
        cases.put("peixun AttachmentAdapter", () -> shows(row(new com.cms.peixun.adapter.AttachmentAdapter(activity, one(att))), "课件.pdf"));
        cases.put("WorkcircleCommentAdapter", () -> {
            com.cms.peixun.bean.article.ArticleCommentEntity c = new com.cms.peixun.bean.article.ArticleCommentEntity();
            c.RealName = "张敏"; c.CommentContent = "继续加油！"; c.CreateDateStr = "昨天";
            com.cms.peixun.adapter.workcircle.WorkcircleCommentAdapter a = new com.cms.peixun.adapter.workcircle.WorkcircleCommentAdapter(activity); a.add(c);
            return shows(row(a), "继续加油！");
        });
        cases.put("TrainingListAdapter", () -> shows(row(new com.cms.peixun.modules.training.adapter.TrainingListAdapter(activity, one(course))), "安全生产"));
        cases.put("QuestionSectionDialog", () -> {
            com.cms.peixun.bean.ke.LiveCatalogEntity section = new com.cms.peixun.bean.ke.LiveCatalogEntity();
            section.CatalogTitle = "认识数控车床"; section.Finished = true;
            com.cms.common.widget.fragmentdialog.question.QuestionSectionDialog d =
                    com.cms.common.widget.fragmentdialog.question.QuestionSectionDialog.getInstance(1, 1, 0, one(section), null);
            d.show(activity.getSupportFragmentManager(), "sections");
            activity.getSupportFragmentManager().executePendingTransactions();
            // settle runs after the dialog is shown, so whatever it loads is in place before its
            // text is searched.
            settle();
            return shows(d.getView(), "1、认识数控车床");
        });

        // Pages, each in a host activity.
        cases.put("ContentFragment", () -> page(com.cms.common.widget.reply.ContentFragment.newInstance("course")).findViewById(R.id.et_input) != null);
        // This page adds its views to its container itself.
        cases.put("CoverImgFragment", () -> {
            // The returned view is not used. The case looks the views up through the activity
            // instead.
            page(com.cms.common.widget.reply.CoverImgFragment.newInstance(""));
            return activity.findViewById(R.id.photo) != null && activity.findViewById(R.id.rl_cover) != null;
        });
        cases.put("ReplyListFragment", () -> page(com.cms.common.widget.reply.fragment.ReplyListFragment.newInstance()) != null);
        cases.put("CourseReplyListFragment", () -> page(com.cms.common.widget.reply.fragment.CourseReplyListFragment.newInstance(1)) != null);
        cases.put("RegistPersonFragment", () -> {
            com.cms.peixun.fragment.RegistPersonFragment f = new com.cms.peixun.fragment.RegistPersonFragment();
            android.os.Bundle args = new android.os.Bundle();
            // The username goes in under argument_username, and the page must show it.
            args.putString("argument_username", "13900000009");
            f.setArguments(args);
            return shows(page(f), "13900000009");
        });
        cases.put("Camera2BasicFragment", () -> page(com.cms.peixun.common.camera2.Camera2BasicFragment.newInstance()) != null);
        cases.put("FragmentSkill2", () -> page(com.cms.peixun.fragment.FragmentSkill2.newInstance(2)) != null);
        JSONObject card = new JSONObject();
        card.put("RealName", "吴九");
        cases.put("CardViewFormat2Fragment", () -> shows(page(com.cms.peixun.widget.card.fragment.CardViewFormat2Fragment.getInstance(new AutoHeightViewPager(activity), 1, card)), "吴九"));
        cases.put("CardViewFormat3Fragment", () -> shows(page(com.cms.peixun.widget.card.fragment.CardViewFormat3Fragment.getInstance(new AutoHeightViewPager(activity), 2, card)), "吴九"));
        cases.put("CardViewFormat4Fragment", () -> shows(page(com.cms.peixun.widget.card.fragment.CardViewFormat4Fragment.getInstance(new AutoHeightViewPager(activity), 3, card)), "吴九"));
        cases.put("CardViewFormat5Fragment", () -> shows(page(com.cms.peixun.widget.card.fragment.CardViewFormat5Fragment.getInstance(new AutoHeightViewPager(activity), 4, card)), "吴九"));
        // The main screens' tab pages and their rows are MainScreensTest's; this one is no tab.
        cases.put("peixun FragmentChatList", () -> page(com.cms.peixun.fragment.FragmentChatList.getInstance()) != null);

        // Screens, opened with the extras their callers pass.
        String single = "{\"RecordType\":1,\"UserId\":2,\"SendId\":1,\"Name\":\"张敏\",\"RealName\":\"张敏\",\"Sex\":2}";
        String group = "{\"RecordType\":2,\"UserId\":2,\"SendId\":1,\"Name\":\"培训部群\",\"GroupName\":\"培训部群\"}";
        cases.put("ReplyActivity", () -> shows(root(screen(com.cms.activity.ReplyActivity.class, "title", "修改标题", "attachment_show", false)), "修改标题"));
        cases.put("SendPictureActivity", () -> shows(root(screen(com.cms.activity.SendPictureActivity.class,
                com.cms.activity.SendPictureActivity.PARAM_IMG_PATH, "/nonexistent.jpg")), "发送图片"));
        cases.put("SettingActivity", () -> screen(com.cms.activity.SettingActivity.class).findViewById(R.id.item_currentVersion) != null);
        cases.put("ChatActivity", () -> shows(root(screen(com.cms.activity.chat.activity.ChatActivity.class, "chatRecord", single)), "与张敏聊天"));
        cases.put("group ChatActivity", () -> shows(root(screen(com.cms.activity.chat.activity.ChatActivity.class, "chatRecord", group, "isGroup", true)), "培训部群"));
        cases.put("ChatCreateActivity", () -> screen(com.cms.activity.chat.activity.ChatCreateActivity.class).findViewById(R.id.rl_select_group) != null);
        cases.put("ChatSelectGroupActivity", () -> {
            com.cms.activity.chat.activity.ChatSelectGroupActivity a = screen(com.cms.activity.chat.activity.ChatSelectGroupActivity.class, "isMultipleSelected", true);
            com.cms.bean.chat.MessagesGroupEntity g = new com.cms.bean.chat.MessagesGroupEntity(); g.GroupName = "培训部群"; g.UserCount = 3;
            // GroupAdapter is an inner class, so it needs the opened activity as its outer
            // instance.
            com.cms.activity.chat.activity.ChatSelectGroupActivity.GroupAdapter groups = a.new GroupAdapter(a);
            groups.add(g);
            return shows(row(groups), "培训部群") && shows(row(groups), "(3)");
        });
        cases.put("GroupInfoActivity", () -> {
            com.cms.activity.chat.activity.GroupInfoActivity a = screen(com.cms.activity.chat.activity.GroupInfoActivity.class, "chatRecord", group);
            // The member grid's adapter, as the members' answer fills it: members, then the add tile.
            java.lang.reflect.Field field = a.getClass().getDeclaredField("adapter");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            com.cms.peixun.adapter.BaseAdapter<com.cms.bean.chat.MessageGroupUser, ?> members =
                    (com.cms.peixun.adapter.BaseAdapter<com.cms.bean.chat.MessageGroupUser, ?>) field.get(a);
            com.cms.bean.chat.MessageGroupUser u = new com.cms.bean.chat.MessageGroupUser(); u.RealName = "张敏";
            members.add(u);
            // The empty second user sits at the add tile's position. Only position 0 is checked.
            members.add(new com.cms.bean.chat.MessageGroupUser());
            // The screen must still be open after loading, and the member row must show the name.
            return !a.isFinishing() && shows(members.getView(0, null, parent), "张敏");
        });
        cases.put("SingleInfoActivity", () -> !screen(com.cms.activity.chat.activity.SingleInfoActivity.class, "chatRecord", single).isFinishing());
        cases.put("EditAvatarActivity", () -> !screen(com.cms.activity.person.EditAvatarActivity.class).isFinishing());
        cases.put("ModifyInfoActivity", () -> shows(root(screen(com.cms.activity.person.ModifyInfoActivity.class, "info",
                "{\"UserId\":2,\"RealName\":\"李强\",\"Sex\":1,\"Trade\":\"制造业\",\"Trades\":[\"制造业\"]}")), "李强"));
        cases.put("PersonalInfoActivity", () -> shows(root(screen(com.cms.activity.person.PersonalInfoActivity.class, "userid", 2)), "个人信息"));
        cases.put("TeacherInfoActivity", () -> shows(root(screen(com.cms.activity.person.TeacherInfoActivity.class, "userid", 2)), "个人信息"));
        cases.put("UserInfoActivity", () -> !screen(com.cms.activity.person.UserInfoActivity.class).isFinishing());
        cases.put("UserInfoEditActivity", () -> !screen(com.cms.activity.person.UserInfoEditActivity.class, "userid", 2,
                "userInfoModel", "{\"UserId\":2,\"RealName\":\"李强\"}", "baseUserInfoModel", "{\"UserId\":2,\"RealName\":\"李强\"}").isFinishing());
        cases.put("SalesAdvanceSearchActivity", () -> shows(root(screen(com.cms.activity.sales.SalesAdvanceSearchActivity.class)), "高级搜索"));
        cases.put("SalesDetailListActivity", () -> shows(root(screen(com.cms.activity.sales.SalesDetailListActivity.class)), "销售明细"));
        cases.put("SelectUserActivity", () -> {
            com.cms.activity.selectuser.SelectUserActivity a = screen(com.cms.activity.selectuser.SelectUserActivity.class, "isMultipleSelected", true);
            // findFragmentByTag returns null if no fragment has that tag, and the getView() call
            // would then throw, which fails this case.
            boolean org = a.getSupportFragmentManager().findFragmentByTag("userOrgFragment").getView() != null;
            // The search is tapped and its work settled before the person list and the search view
            // are looked up.
            a.findViewById(R.id.iv_search).performClick();
            settle();
            return shows(root(a), "选择人员") && org && a.findViewById(R.id.person_listView) != null && a.findViewById(R.id.search_view) != null;
        });
        cases.put("NewsDetailActivity", () -> !screen(com.cms.activity.unitnews.NewsDetailActivity.class, "newsid", 1).isFinishing());
        cases.put("GsyPlayerActivity", () -> !screen(com.cms.activity.videoplay.GsyPlayerActivity.class, "url", "/up/1.mp4", "title", "课程视频").isFinishing());
        cases.put("PlayVideoActivity", () -> !screen(com.cms.activity.videoplay.PlayVideoActivity.class,
                com.cms.activity.videoplay.PlayVideoActivity.PARAM_LOCAL_PATH, "/up/1.mp4").isFinishing());
        // Without WeChat on the device the payment screen says so and closes.
        cases.put("WXPayEntryActivity", () -> screen(com.cms.peixun.wxapi.WXPayEntryActivity.class, "walletid", 1, "money", 100, "type", 1).isFinishing());

        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Callable<Boolean>> c : cases.entrySet()) {
            // Each case on a screen of its own, so one that fails leaves nothing behind.
            activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            try {
                if (!c.getValue().call()) failed.add(c.getKey() + ": not as shown");
            } catch (Throwable t) {
                t.printStackTrace();
                failed.add(c.getKey() + ": " + t);
            }
        }
        // Comparing against an empty list makes the failure message list every failed case with
        // its reason.
        assertEquals(new ArrayList<String>(), failed);
    }

    /** A video attachment that is on the server only, with no local file, plays from the server. */
    @Test
    public void aServerVideoAttachmentPlaysFromTheServer() {
        com.cms.peixun.bean.attachment.AttachmentEntityNew video = new com.cms.peixun.bean.attachment.AttachmentEntityNew();
        // The extension, the file id and state 2 are all this case sets. No local path is given.
        video.AttachmentFileExt = ".mp4"; video.AttachmentFileId = "v1"; video.state = 2;
        // The click goes to iv_att on a row bound through row(), so it runs the adapter's own
        // listener on that view.
        row(new com.cms.common.widget.reply.adapter.AttachmentAdapter(activity, one(video))).findViewById(R.id.iv_att).performClick();
        // This is null if nothing was started. The ternary then passes null, so assertEquals fails
        // with a message instead of a NullPointerException.
        Intent play = shadowOf(activity).getNextStartedActivity();
        // The expected path is the HTTP base, then /Attachment/DownloadFile/, then the file id, so
        // v1 ends the URL.
        assertEquals(com.cms.peixun.common.Constants.getHttpBase(activity) + "/Attachment/DownloadFile/v1",
                play == null ? null : play.getStringExtra(com.cms.activity.videoplay.PlayVideoActivity.PARAM_LOCAL_PATH));
    }
}
