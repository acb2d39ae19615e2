package com.cms.peixun.modules;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.R;
import com.cms.peixun.bean.ke.KeTeacherInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassUnderLineEntity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.bean.lecture.LectureInfoModel;
import com.cms.peixun.bean.publicclass.PublicClassSaleRecord;
import com.cms.peixun.modules.course.fragment.DetailFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemBoardFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemChargeInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemMyBoardInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemMyBuyInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemTeacherInfoFragment;
import com.cms.peixun.modules.sales.fragment.my.FragmentSalesAssistant;
import com.cms.peixun.modules.skills.fragment.AssistantFragment;
import com.cms.peixun.modules.skills.fragment.EBookFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment2;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment3;
import com.cms.peixun.modules.skills.fragment.PersonFaceSettingFragment;
import com.cms.peixun.modules.skills.fragment.StudentsFragment;
import com.cms.peixun.modules.skills.fragment.TeachingArrangeFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionAnswerFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionFragment;
import com.cms.peixun.widget.AutoHeightViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of com.cms.peixun.modules that are in the build, each opened in a host activity on
 * its layout; and a single-choice question that shows its solution once an option is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {

    /** A question as the question screens receive it: no answer chosen yet is "", not null; the
     * answer screens also show the server's AnswerSolution. */
    private static final String QUESTION = "{\"Title\":\"安全帽的作用\",\"Option1\":\"防砸\",\"Option2\":\"防晒\","
            + "\"Option3\":\"装饰\",\"Option4\":\"保暖\",\"Solution\":\"A\",\"AnswerSolution\":\"A\",\"selectanswer\":\"\",\"multiselectanswer\":\"\"}";

    /** Requests the screens send on opening go to this machine, where nothing answers them. */
    @Before
    public void pointTheAppAtThisMachine() {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", 0).edit()
                .putString("HOST", "127.0.0.1").putString("HTTP_PORT", "9").commit();
    }

    /**
     * The screens open SharedPreferencesUtils, whose static instance keeps the first context's
     * file; dropping it after each test lets later tests read their own application's settings.
     */
    @After
    public void dropStoredPreferences() throws Exception {
        for (String name : new String[]{"instance", "unSendMsgInstance"}) {
            Field field = SharedPreferencesUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static View open(FragmentActivity host, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
        return fragment.getView();
    }

    @Test
    public void eachScreenOpensOnItsLayout() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        PublicClassInfoModel course = new PublicClassInfoModel();
        course.ClassFormat = 3;
        course.UnderLineInfo = new PublicClassUnderLineEntity();
        course.UnderLineInfo.LimitNumber = 40;
        course.PersonalBuyRecord = new PublicClassSaleRecord();
        course.PersonalBuyRecord.Type = 1;
        course.PersonalBuyRecord.Money = 1999;
        course.PersonalBuyRecord.JoinUserIds = "7,8";
        KeTeacherInfoModel teacher = new KeTeacherInfoModel();
        teacher.RealName = "王老师";
        LectureInfoModel lecture = new LectureInfoModel();
        lecture.Introduction = "课程介绍";
        lecture.PosterContents = "电工||1||焊工";

        Fragment charge = ItemChargeInfoFragment.getInstance(course, null);
        Fragment teacherInfo = ItemTeacherInfoFragment.getInstance(new AutoHeightViewPager(host), course, 0, teacher);
        Fragment myBuy = ItemMyBuyInfoFragment.getInstance(course);
        List<Fragment> screens = new ArrayList<>(Arrays.asList(AssistantFragment.newInstance(),
                ItemBoardFragment.getInstance(course), charge, teacherInfo, myBuy,
                ItemMyBoardInfoFragment.getInstance(course),
                DetailFragment.getInstance(new AutoHeightViewPager(host), lecture, teacher, 0),
                FragmentSalesAssistant.getInstance(), EBookFragment.newInstance(0, new CouresInfoModel()),
                LiveCatalogFragment.newInstance(0), LiveCatalogFragment2.newInstance(0),
                LiveCatalogFragment3.newInstance(), PersonFaceSettingFragment.newInstance(),
                StudentsFragment.newInstance(0), TeachingArrangeFragment.newInstance(0, new CouresInfoModel())));
        for (int type = 1; type <= 3; type++) {
            screens.add(QuestionFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
            screens.add(QuestionAnswerFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
        }
        for (Fragment screen : screens) {
            open(host, screen);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("免费", text(charge, R.id.tv_charge_standard_online_price));
        assertEquals("人数限制：40", text(charge, R.id.tv_charge_standard_underline_limit_num));
        assertEquals("王老师", text(teacherInfo, R.id.tv_username));
        assertEquals("线上公开课：19.99元/人", text(myBuy, R.id.tv_money));
        assertEquals("参加人数：2", text(myBuy, R.id.tv_num));
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pickingAnOptionShowsTheSolution() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        View page = open(host, QuestionFragment.newInstance(1, 0, 3, "题目", false, null, QUESTION));

        assertEquals("【1/3】题目", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("防砸", ((TextView) page.findViewById(R.id.tv_option_1_content)).getText().toString());
        View answer = page.findViewById(R.id.ll_answer1);
        assertEquals(View.GONE, answer.getVisibility());

        page.findViewById(R.id.ll_option2).performClick();

        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("正确答案：A", ((TextView) page.findViewById(R.id.tv_answer1)).getText().toString());
    }
}
