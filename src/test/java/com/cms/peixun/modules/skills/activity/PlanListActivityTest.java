/*
 * Follows a student from the skill tab's class list to one class's page and then into a plan. The
 * test checks the intent that a tapped row produces, builds the next screen from that intent, and
 * waits for each list to load from the server. It also checks the class page's people and buttons,
 * and its plan tabs: one tab narrows the list to a single plan, whose detail intent carries the
 * plan id and the student flag.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class groups of the skill tab, for the student 13800000003 behind the organisation
 * chooser: a class's page with its people and the student's plans in it, by tab, to a plan.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanListActivityTest {
    @Rule
    public final SkillTab tab = new SkillTab("13800000003");

    @Test
    public void aClassShowsItsPeopleAndMyPlansByTab() throws Exception {
        // The main screen is opened through the rule; the class list is checked at once, without a
        // wait.
        FragmentActivity main = tab.open();
        ListView classes = main.findViewById(R.id.listview_class);
        assertTrue(ProgramHost.shows(classes, "焊工技能提升班"));
        // The intent that the tapped row would start is returned and then checked for its target
        // screen.
        Intent open = SkillTab.tap(main, classes, "数控技能提升班");
        assertEquals(PlanListActivity.class.getName(), open.getComponent().getClassName());

        // The class page is built from that same intent, so it receives the extras set by the
        // class list.
        PlanListActivity screen = Robolectric.buildActivity(PlanListActivity.class, open).setup().get();
        View page = screen.getWindow().getDecorView();
        ListView plans = screen.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plans, "[PX002601]数控车工中级考证计划"), 10000));
        assertTrue(ProgramHost.shows(plans, "[PX000001]数控车工技能提升计划"));
        assertTrue(ProgramHost.shows(page, "负责人：张敏"));
        assertTrue(ProgramHost.shows(page, "学员人数：2人"));
        // For this account the certificate button is shown and student management is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_Certificate).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_student_manage).getVisibility());

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The page has four tabs; selecting index 2 (the third tab) should leave only one plan in
        // the list.
        assertEquals(4, tabs.getTabCount());
        tabs.getTabAt(2).select();
        // The test waits until the list holds exactly one row and the other plan is gone, so it
        // does not read the list before the tab's reload is done.
        assertTrue(ProgramHost.runUntil(() -> plans.getAdapter().getCount() == 1 && !ProgramHost.shows(plans, "[PX000001]数控车工技能提升计划"), 10000));
        // This row check confirms the data the test depends on: plan 2601 belongs to class 20011.
        assertEquals(20011, tab.server().row("plan", "PlanId", 2601).getIntValue("DepartId"));
        Intent detail = SkillTab.tap(screen, plans, "[PX002601]数控车工中级考证计划");
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry the plan id 2601 and the student flag, which the plan page
        // reads.
        assertEquals(2601, detail.getIntExtra("planid", 0));
        assertTrue(detail.getBooleanExtra("isStudent", false));
    }
}
