package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The skill tab (技能提升) of organisation 1001's main screen, as the signed-in account reaches
 *  it behind the organisation chooser, and the class pages its rows open. */
final class SkillTab {
    private SkillTab() {
    }

    /** The main screen on its skill tab, its class list loaded. */
    static FragmentActivity open(Application app) throws Exception {
        ProgramHost.enter(app, 1001, false);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(3).performClick();
        ListView classes = main.findViewById(R.id.listview_class);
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
    static PlanListActivity classPage(FragmentActivity main, String name) {
        return Robolectric.buildActivity(PlanListActivity.class, tap(main, main.findViewById(R.id.listview_class), name)).setup().get();
    }
}
