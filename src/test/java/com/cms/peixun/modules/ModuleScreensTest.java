package com.cms.peixun.modules;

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
import com.cms.peixun.modules.publicclass.fragment.ItemBoardFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemChargeInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemTeacherInfoFragment;
import com.cms.peixun.modules.skills.fragment.AssistantFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionAnswerFragment;
import com.cms.peixun.modules.skills.fragment.question.QuestionFragment;
import com.cms.peixun.widget.AutoHeightViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        KeTeacherInfoModel teacher = new KeTeacherInfoModel();
        teacher.RealName = "王老师";

        List<Fragment> screens = new ArrayList<>();
        screens.add(AssistantFragment.newInstance());
        for (int type = 1; type <= 3; type++) {
            screens.add(QuestionFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
            screens.add(QuestionAnswerFragment.newInstance(type, 0, 3, "题目", false, null, QUESTION));
        }
        screens.add(ItemBoardFragment.getInstance(course));
        screens.add(ItemChargeInfoFragment.getInstance(course, null));
        screens.add(ItemTeacherInfoFragment.getInstance(new AutoHeightViewPager(host), course, 0, teacher));
        for (Fragment screen : screens) {
            open(host, screen);
        }

        View charge = screens.get(8).getView();
        assertEquals("免费", ((TextView) charge.findViewById(R.id.tv_charge_standard_online_price)).getText().toString());
        assertEquals("人数限制：40", ((TextView) charge.findViewById(R.id.tv_charge_standard_underline_limit_num)).getText().toString());
        assertEquals("王老师", ((TextView) screens.get(9).getView().findViewById(R.id.tv_username)).getText().toString());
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
