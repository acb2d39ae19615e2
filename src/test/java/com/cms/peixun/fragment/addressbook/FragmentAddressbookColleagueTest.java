package com.cms.peixun.fragment.addressbook;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.adapter.multi.TreePoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cms.peixun.ProgramHost.runUntil;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The colleague tree of 乐享直播 for 高远 (13702450002), where the user 韩雪 and the organisation's
 * top depart both have the id 2450.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAddressbookColleagueTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13702450002");
    private final Application app = RuntimeEnvironment.getApplication();

    private static TreePoint row(ListView tree, String name) {
        for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++)
            if (name.equals(((TreePoint) tree.getAdapter().getItem(i)).NNAME)) return (TreePoint) tree.getAdapter().getItem(i);
        return null;
    }

    /** The user and the depart of the same id are two rows of the tree with two point IDs. */
    @Test
    public void userAndDepartOfOneIdKeepTheirOwnPoints() throws Exception {
        MainActivity main = Screens.main(app, MainActivity.class, 2450, false);
        View book = Screens.tab(main, 1);
        assertTrue(runUntil(() -> book.findViewById(R.id.listView) != null, 10000));
        ListView tree = book.findViewById(R.id.listView);
        assertTrue(runUntil(() -> row(tree, "韩雪") != null && row(tree, "乐享直播") != null, 10000));
        assertNotEquals(row(tree, "韩雪").ID, row(tree, "乐享直播").ID);
    }
}
