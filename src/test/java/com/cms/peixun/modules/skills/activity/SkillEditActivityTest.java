package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.bean.user.GraduallyUsersEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class group edited by the admin 13800000001 (class manager of organisation 1001) from
 * the skill tab's edit icon: its head teacher loaded, a missing scheduler refused, a scheduler
 * picked from the organisation's tree, and the class saved under its new name. The picker lists the
 * organisation's members by pinyin, all on a tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SkillEditActivityTest {
    @Rule
    public final SkillTab tab = new SkillTab("13800000001");

    /** Taps a picker field of the form, picks a person in the organisation's tree and confirms. */
    private static void pick(Activity form, View field, String name) throws Exception {
        field.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, asked.intent).setup().get();
        ListView people = ((PullToRefreshListView) picker.findViewById(R.id.person_listView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(people, name), 10000));
        for (int i = 0; i < people.getChildCount(); i++) {
            View row = people.getChildAt(i);
            if (ProgramHost.shows(row, name)) people.performItemClick(row, people.getPositionForView(row), 0);
        }
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void anAdminPicksASchedulerAndRenamesTheClass() throws Exception {
        FragmentActivity main = tab.open();
        ListView classes = main.findViewById(R.id.listview_class);
        for (int i = 0; i < classes.getChildCount(); i++)
            if (ProgramHost.shows(classes.getChildAt(i), "数控技能提升班")) classes.getChildAt(i).findViewById(R.id.iv_edit).performClick();

        SkillEditActivity edit = Robolectric.buildActivity(SkillEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView manager = edit.findViewById(R.id.tv_manager), planner = edit.findViewById(R.id.tv_planner);
        assertTrue(ProgramHost.runUntil(() -> "张敏".contentEquals(manager.getText()), 10000));
        assertEquals("数控技能提升班", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("计划员不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(tab.server().row("class", "DepartId", 20011).get("UpdateTime"));

        pick(edit, planner, "王芳");
        assertEquals("王芳", planner.getText().toString());

        ((EditText) edit.findViewById(R.id.et_title)).setText("数控车工技能提升班");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "课程班修改成功"), 10000));
        assertEquals("数控车工技能提升班", tab.server().row("class", "DepartId", 20011).getString("DepartName"));
        assertTrue(tab.server().rows("classuser").stream().anyMatch(u -> u.getIntValue("DepartId") == 20011
                && u.getIntValue("UserId") == 3 && u.getIntValue("Role") == 2));
    }

    /** Adding a class has no entry the code shows (the skill tab's add icon stays hidden), so the
     *  form opens from an intent without extras, as that icon would open it, over the skill tab. */
    @Test
    public void anAdminAddsAClass() throws Exception {
        tab.open();
        SkillEditActivity add = Robolectric.buildActivity(SkillEditActivity.class).setup().get();
        pick(add, add.findViewById(R.id.tv_manager), "李强");
        pick(add, add.findViewById(R.id.tv_planner), "王芳");
        ((EditText) add.findViewById(R.id.et_title)).setText("钳工技能提升班");
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "课程班添加成功"), 10000));
        int id = tab.server().row("class", "DepartName", "钳工技能提升班").getIntValue("DepartId");
        assertEquals(2, tab.server().rows("classuser").stream().filter(u -> u.getIntValue("DepartId") == id).count());
    }

    /** The picker the add form's planner field opens, once its tree and people are loaded. */
    private SelectUserActivity planners() throws Exception {
        tab.open();
        SkillEditActivity add = Robolectric.buildActivity(SkillEditActivity.class).setup().get();
        add.findViewById(R.id.tv_planner).performClick();
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(ProgramHost.runUntil(() -> names(picker, R.id.origanization_depart_tree).contains("生产部")
                && names(picker, R.id.person_listView).contains("李强"), 10000));
        ProgramHost.settle();
        return picker;
    }

    /** The names a list of the picker holds, row by row: departments or people. */
    private static List<String> names(Activity picker, int list) {
        Adapter rows = ((PullToRefreshListView) picker.findViewById(list)).getRefreshableView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            names.add(item instanceof GraduallyUsersEntity ? ((GraduallyUsersEntity) item).RealName : String.valueOf(item));
        }
        return names;
    }

    /** The picker lists each member once, though both the tree and the people load at its start. */
    @Test
    public void thePickerListsEachMemberOnce() throws Exception {
        assertEquals(1, Collections.frequency(names(planners(), R.id.person_listView), "李强"));
    }

    /** A department without sub-departments picked in the tree: the tree stays and the header
     *  names that department. */
    @Test
    public void aDepartmentWithoutSubDepartmentsKeepsTheTree() throws Exception {
        SelectUserActivity picker = planners();
        ListView tree = ((PullToRefreshListView) picker.findViewById(R.id.origanization_depart_tree)).getRefreshableView();
        int at = names(picker, R.id.origanization_depart_tree).indexOf("培训部");
        tree.performItemClick(tree.getAdapter().getView(at, null, tree), at, 0);
        ProgramHost.settle();
        assertTrue(names(picker, R.id.origanization_depart_tree).contains("生产部"));
        assertEquals("培训部", ((TextView) picker.findViewById(R.id.origanization_name)).getText().toString());
    }
}
