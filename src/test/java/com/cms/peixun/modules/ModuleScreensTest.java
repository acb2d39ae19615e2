/*
 * Opens the screens of the modules package under Robolectric and checks that each one lays out a
 * view. One test walks the activities the application's package manager reports and starts each
 * with the string extras its screen needs. Another builds the package's fragments from fixture
 * models, adds them all to one FragmentActivity and then reads texts from a few of them. The third
 * drives question pages through clicks. Before each test, the app's requests are pointed at this
 * machine.
 */
package com.cms.peixun.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.bean.entertainment.VideoNumberEntity;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.lecture.LectureInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassArrangeModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassSaleRecord;
import com.cms.peixun.bean.publicclass.PublicClassUnderLineEntity;
import com.cms.peixun.modules.consult.fragment.FragmentConsultDetail;
import com.cms.peixun.modules.course.fragment.DetailFragment;
import com.cms.peixun.modules.entertainment.fragment.FragmentVideo;
import com.cms.peixun.modules.publicclass.fragment.ItemBoardFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemChargeInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemContentFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemLivingCourseFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemMyBoardInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemMyBuyInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemTeacherInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemUsersFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemVodCourseFragment;
import com.cms.peixun.modules.sales.fragment.FragmentSalesAgency;
import com.cms.peixun.modules.sales.fragment.FragmentSalesMy;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesAssistant;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesBuyUsers;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesInvite;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesJournal;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesProject;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesResult;
import com.cms.peixun.modules.skills.fragment.AssistantFragment;
import com.cms.peixun.modules.skills.fragment.CourseExamSettingFragment;
import com.cms.peixun.modules.skills.fragment.CoursewareFragment;
import com.cms.peixun.modules.skills.fragment.EBookFragment;
import com.cms.peixun.modules.skills.fragment.InviteUsersFragment;
import com.cms.peixun.modules.skills.fragment.LecturerFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment2;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment3;
import com.cms.peixun.modules.skills.fragment.PersonFaceSettingFragment;
import com.cms.peixun.modules.skills.fragment.SalesAgentPolicyFragment;
import com.cms.peixun.modules.skills.fragment.SetClassHourFragment;
import com.cms.peixun.modules.skills.fragment.StudentsFragment;
import com.cms.peixun.modules.skills.fragment.TeachingArrangeFragment;
import com.cms.peixun.modules.skills.fragment.TrainContentFragment;
import com.cms.peixun.modules.skills.fragment.TrainingDetailFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionAnswerFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionFragment;
import com.cms.peixun.widget.AutoHeightViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen of com.cms.peixun.modules opened on its layout: each activity the manifest declares
 * in the package and each of the package's fragments in a host activity; and a single-choice
 * question that shows its solution once an option is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

    /** A question as the question screens receive it: no answer chosen yet is "", not null. */
    private static final String QUESTION = "{\"Title\":\"安全帽的作用\",\"Option1\":\"防砸\",\"Option2\":\"防晒\","
            + "\"Option3\":\"装饰\",\"Option4\":\"保暖\",\"Solution\":\"A\",\"selectanswer\":\"\",\"multiselectanswer\":\"\"}";

    /**
     * The course passed as the "courseInfo" extra to the buy and group-buy activities: ClassFormat
     * 3, Price 0 and an UnderLineInfo with LimitNumber 40 and Money 0.
     */
    private static final String COURSE = "{\"CourseName\":\"安全生产公开课\",\"ClassFormat\":3,\"Price\":0,"
            + "\"UnderLineInfo\":{\"LimitNumber\":40,\"Money\":0}}";

    /**
     * Requests the screens send on opening go to this machine, where nothing answers them. The
     * settings store is opened on the application first, as the running app has it before any
     * screen (some screens load from their factory methods, before they have a context).
     */
    @Before
    public void pointTheAppAtThisMachine() {
        // Runs before each test body and uses the same application instance that the tests later
        // get from RuntimeEnvironment, so every screen they build sees this setting.
        ProgramHost.pointAt(RuntimeEnvironment.getApplication(), 9);
    }

    /**
     * commitNow runs the transaction synchronously, so the fragment's view exists, or is still
     * null, when the assertion runs. The class name is the failure message, so a screen that fails
     * is named. Each call adds to the same container on top of earlier fragments and removes none
     * of them.
     */
    private static View open(FragmentActivity host, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getClass().getName(), fragment.getView());
        return fragment.getView();
    }

    /**
     * Assumes the screen has a view and that the id is a TextView in it. A missing id makes
     * findViewById return null and fails with a NullPointerException, not an assertion.
     */
    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void eachActivityOpensOnItsLayout() throws Exception {
        // Each activity is started with a fresh Intent. The only extras it gets are those listed
        // in the map below.
        Application app = RuntimeEnvironment.getApplication();
        // The extras these screens cannot open without, as their callers pass them.
        Map<String, String[]> extras = new HashMap<>();
        // Keys are class names with the "com.cms.peixun.modules." prefix removed. Each value
        // alternates extra name and extra value, so its length must be even.
        extras.put("publicclass.activity.GroupBuyActivity", new String[]{"courseInfo", COURSE});
        extras.put("publicclass.activity.PublicClassBuyAcitivity", new String[]{"courseInfo", COURSE, "joinUsers", "[]"});
        extras.put("publicclass.activity.SalesPolicyActivity", new String[]{"policy", "{\"Percent1\":30,\"Percent2\":10,\"Percent3\":5}"});
        extras.put("publicclass.activity.WatchOnDemandActivity", new String[]{"courseInfo", "{\"CourseName\":\"安全生产\",\"Duration\":90}"});
        extras.put("skills.activity.EssaytestDetailActivity", new String[]{"list", "[]"});

        List<String> opened = new ArrayList<>();
        // GET_ACTIVITIES fills the activities array from the manifest that Robolectric loaded for
        // the application.
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            String name = info.name;
            // Activities of libraries and of other app packages are skipped, so only this
            // package's screens are opened and counted.
            if (!name.startsWith("com.cms.peixun.modules.")) continue;
            Intent intent = new Intent(app, Class.forName(name));
            // For example, "com.cms.peixun.modules.skills.activity.EssaytestDetailActivity" loses
            // its 23-character prefix and is looked up as
            // "skills.activity.EssaytestDetailActivity".
            String[] pairs = extras.get(name.substring("com.cms.peixun.modules.".length()));
            // The null check lets screens without an entry go through with no extras. The step of
            // two reads each name and value pair.
            for (int i = 0; pairs != null && i < pairs.length; i += 2) {
                intent.putExtra(pairs[i], pairs[i + 1]);
            }
            // The cast is unchecked because Class.forName returns Class<?>. setup() drives create,
            // start, postCreate, resume and visible in order.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent)
                    .setup().get();
            // Idling the main looper runs the work the screen posted while opening, so an
            // exception thrown there fails this test too.
            shadowOf(Looper.getMainLooper()).idle();
            // The content frame is there once the window's decor is installed, so this mostly
            // fails when setup or idle throws. The activity's name is the message.
            assertNotNull(name, screen.findViewById(android.R.id.content));
            opened.add(name);
        }
        // A floor on the count, so a filter that matches nothing or a manifest that has lost
        // screens fails. The number actually opened is shown in the message.
        assertTrue("the manifest's module screens: " + opened.size(), opened.size() >= 96);
    }

    @Test
    public void eachFragmentOpensOnItsLayout() {
        // One host holds every fragment below, which all go into its android.R.id.content.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The Type, Money and JoinUserIds of PersonalBuyRecord, Price and LimitNumber are the
        // inputs behind the texts asserted at the end of this test.
        PublicClassInfoModel course = new PublicClassInfoModel();
        course.ClassFormat = 3;
        course.UnderLineInfo = new PublicClassUnderLineEntity();
        course.UnderLineInfo.LimitNumber = 40;
        course.PersonalBuyRecord = new PublicClassSaleRecord();
        course.PersonalBuyRecord.Type = 1;
        course.PersonalBuyRecord.Money = 1999;
        course.PersonalBuyRecord.JoinUserIds = "7,8";
        course.ClassSchedule = "上午：安全规程||1||下午：实操";
        course.Contents = "课程内容";
        PublicClassArrangeModel lesson = new PublicClassArrangeModel();
        lesson.CourseName = "安全规程";
        lesson.TeacherRealName = "王老师";
        // Arrays.asList is fixed-size. Copying it into an ArrayList gives the screens resizable
        // catalog lists.
        course.LiveCatalogList = new ArrayList<>(Arrays.asList(lesson));
        course.VodCatalogList = new ArrayList<>(Arrays.asList(lesson));
        KeTeacherInfoModel teacher = new KeTeacherInfoModel();
        teacher.RealName = "王老师";
        LectureInfoModel lecture = new LectureInfoModel();
        lecture.Introduction = "课程介绍";
        lecture.PosterContents = "电工||1||焊工";

        // These three are kept in variables because their texts are read after opening.
        Fragment charge = ItemChargeInfoFragment.getInstance(course, null);
        // Each fragment that takes an AutoHeightViewPager gets its own, built on the host.
        Fragment teacherInfo = ItemTeacherInfoFragment.getInstance(new AutoHeightViewPager(host), course, 0, teacher);
        Fragment myBuy = ItemMyBuyInfoFragment.getInstance(course);
        // The two ReplyListFragment classes share a simple name, so both are written fully
        // qualified.
        List<Fragment> screens = new ArrayList<>(Arrays.asList(AssistantFragment.newInstance(),
                ItemBoardFragment.getInstance(course), charge, teacherInfo, myBuy,
                ItemMyBoardInfoFragment.getInstance(course),
                ItemContentFragment.getInstance(new AutoHeightViewPager(host), course, 0, new ArrayList<>()),
                ItemLivingCourseFragment.getInstance(new AutoHeightViewPager(host), course, 0),
                ItemUsersFragment.getInstance(new AutoHeightViewPager(host), course, 0, new ArrayList<>()),
                ItemVodCourseFragment.getInstance(new AutoHeightViewPager(host), course, 0),
                com.cms.peixun.modules.publicclass.fragment.ReplyListFragment.getInstance(0),
                com.cms.peixun.modules.studentcircle.fragment.ReplyListFragment.getInstance(0L),
                DetailFragment.getInstance(new AutoHeightViewPager(host), lecture, teacher, 0),
                FragmentConsultDetail.getInstance(0), FragmentVideo.getInstance(new VideoNumberEntity()),
                new FragmentSalesAgency(), new FragmentSalesMy(), FragmentSalesAssistant.getInstance(),
                new FragmentSalesBuyUsers(), new FragmentSalesInvite(), new FragmentSalesJournal(),
                new FragmentSalesProject(), FragmentSalesResult.newInstance(0, false, 0, 0, 0, 0L, 0, 0, 0),
                CourseExamSettingFragment.newInstance(0, false), CoursewareFragment.newInstance(0),
                EBookFragment.newInstance(0, new CouresInfoModel()), InviteUsersFragment.newInstance(),
                LecturerFragment.newInstance(), LiveCatalogFragment.newInstance(0), LiveCatalogFragment2.newInstance(0),
                LiveCatalogFragment3.newInstance(), PersonFaceSettingFragment.newInstance(),
                SalesAgentPolicyFragment.newInstance(new CouresInfoModel()), SetClassHourFragment.newInstance(),
                StudentsFragment.newInstance(0), TeachingArrangeFragment.newInstance(0, new CouresInfoModel()),
                TrainContentFragment.newInstance(), TrainingDetailFragment.newInstance()));
        // The answer pages are AnswerSheetTest's, opened by their screen.
        for (int type = 1; type <= 3; type++) {
            // Types 1, 2 and 3 get the same QUESTION JSON, at index 0 of 3 questions.
            screens.add(QuestionFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
        }
        // open asserts each view as it goes, so the first fragment that yields no view stops the
        // loop and is named.
        for (Fragment screen : screens) {
            open(host, screen);
        }
        // Posted work of all the added fragments runs here, before any text is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Price 0 shows as "免费", and LimitNumber 40 shows as "人数限制：40".
        assertEquals("免费", text(charge, R.id.tv_charge_standard_online_price));
        assertEquals("人数限制：40", text(charge, R.id.tv_charge_standard_underline_limit_num));
        assertEquals("王老师", text(teacherInfo, R.id.tv_username));
        // Money 1999 is shown divided by 100, as 19.99. With Type 1 the label reads "线上公开课".
        assertEquals("线上公开课：19.99元/人", text(myBuy, R.id.tv_money));
        // JoinUserIds "7,8" holds two ids, so the count shown is 2.
        assertEquals("参加人数：2", text(myBuy, R.id.tv_num));
    }

    @Test
    public void pickingAnOptionShowsTheSolution() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Index 0 of 3 questions is shown as "【1/3】", the index plus one over the total.
        View page = open(host, QuestionFragment.newInstance(1, 0, 3, "题目", false, null, QUESTION));

        assertEquals("【1/3】题目", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("防砸", ((TextView) page.findViewById(R.id.tv_option_1_content)).getText().toString());
        View answer = page.findViewById(R.id.ll_answer1);
        // Before any pick, the solution row is hidden.
        assertEquals(View.GONE, answer.getVisibility());

        // Option 2 is not the solution "A", yet picking it still shows the solution.
        page.findViewById(R.id.ll_option2).performClick();

        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("正确答案：A", ((TextView) page.findViewById(R.id.tv_answer1)).getText().toString());
        // A type 3 question shows tv_answer3 after a pick of its first option.
        View judge = open(host, QuestionFragment.newInstance(3, 0, 3, "题目", false, null, QUESTION));
        judge.findViewById(R.id.ll_option1).performClick();
        assertTrue(judge.findViewById(R.id.tv_answer3).isShown());
        // In a test, an answered multiple choice shows it when asked, an unanswered one on its
        // confirm button; the answer screens on opening.
        View multiple = open(host, QuestionFragment.newInstance(2, 0, 3, "题目", true, null,
                QUESTION.replace("\"selectanswer\":\"\"", "\"selectanswer\":\"AB\"")));
        View show = multiple.findViewById(R.id.btn_show_answer);
        // The && means the click only happens when the button is visible. performClick returns
        // true only if a click listener ran.
        assertTrue(show.isShown() && show.performClick());
        assertTrue(multiple.findViewById(R.id.tv_answer2).isShown());
        // Same type 2 page but with selectanswer left "", so the confirm button is the way in.
        View unanswered = open(host, QuestionFragment.newInstance(2, 0, 3, "题目", true, null, QUESTION));
        View sure = unanswered.findViewById(R.id.btn_sure_answer);
        assertTrue(sure.isShown() && sure.performClick());
        assertTrue(unanswered.findViewById(R.id.tv_answer2).isShown());
        // QuestionAnswerFragment pages of types 1 and 3 show tv_answer on opening, with no click.
        for (int type : new int[]{1, 3}) {
            View answers = open(host, QuestionAnswerFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
            assertTrue(answers.findViewById(R.id.tv_answer).isShown());
        }
    }
}
