package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The skill tab (技能提升) of organisation 1001's main screen, as an account reaches it behind
 *  the organisation chooser on a device that granted the permissions and agreed to the terms,
 *  with the server stand-in signed in as that account; and the class pages its rows open. */
final class SkillTab extends ExternalResource {
    final ProgramHost.StandIn standIn;
    Application app;

    SkillTab(String account) {
        standIn = new ProgramHost.StandIn(account);
    }

    @Override
    public Statement apply(Statement base, Description description) {
        return standIn.apply(super.apply(base, description), description);
    }

    @Override
    protected void before() throws Exception {
        app = Screens.begin(RuntimeEnvironment.getApplication());
    }

    Server server() {
        return standIn.server;
    }

    /** The main screen on its skill tab, its class list loaded. */
    FragmentActivity open() throws Exception {
        ProgramHost.enter(app, 1001, false);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView classes = Screens.tab(main, 3).findViewById(R.id.listview_class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(classes, "数控技能提升班"), 10000));
        return main;
    }

    /** Taps the row of a list that shows text; the screen the tap started. */
    static Intent tap(Activity screen, AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (ProgramHost.shows(list.getChildAt(i), text)) list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The class page a class row of the skill tab opens. */
    PlanListActivity classPage(String name) throws Exception {
        FragmentActivity main = open();
        return Robolectric.buildActivity(PlanListActivity.class, tap(main, main.findViewById(R.id.listview_class), name)).setup().get();
    }

    /** The page of a plan of the class 数控技能提升班, from its row on the class page, loaded. */
    PlanDetailActivity plan(String row) throws Exception {
        PlanListActivity classPage = classPage("数控技能提升班");
        ListView plans = classPage.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plans, row), 10000));
        PlanDetailActivity plan = Robolectric.buildActivity(PlanDetailActivity.class, tap(classPage, plans, row)).setup().get();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plan.findViewById(R.id.tv_plan_title), row.replaceAll("^\\[.*?\\]", "")), 10000));
        return plan;
    }

    /** Signs in as another account before the skill tab is opened. */
    void signIn(String account) {
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", account);
    }
}
