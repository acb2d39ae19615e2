/*
 * Checks the three entries of the card home list, each tapped by its label and followed to the
 * screen it starts. Screens.main first opens the organisation MainActivity for 1002, which sets up
 * the session the card screens run in. The home is then built directly with Robolectric rather
 * than reached by navigation. Held cards and the pool load asynchronously, so their counts and row
 * texts are polled together in one runUntil condition.
 */
package com.cms.peixun.activity.Card;

import android.widget.ListView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertTrue;

/**
 * The old card home (an orphan, opened from an intent) of the teacher 13800000002 in
 * 江南医疗: the own card, the cards held (周静's, opened, and 张敏's) and the pool of open cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void ownCardHeldCardsAndPool() throws Exception {
        Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1002, true);
        // Every later Screens.next(home, …) reads the next activity started from this same home
        // instance, so the three entries are tapped in turn without leaving it.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class).setup().get();
        ListView items = home.findViewById(R.id.lv_card_home_list);
        assertTrue(Screens.tap(items, "我的名片"));
        CardDetailActivity mine = Screens.next(home, CardDetailActivity.class);
        Screens.sees(mine, "带教老师");
        Screens.sees(mine, "13800000002");

        assertTrue(Screens.tap(items, "名片夹"));
        MyCardListActivity held = Screens.next(home, MyCardListActivity.class);
        ListView cards = ((PullToRefreshListView) held.findViewById(R.id.lv_card_my_card_list)).getRefreshableView();
        // Count and row texts are tested in one condition so that a half-loaded list keeps the
        // poll going instead of failing.
        assertTrue(ProgramHost.runUntil(() -> count(cards) == 2 && rowShows(cards, 0, "周静") && rowShows(cards, 1, "张敏"), 10000));
        // Adapter positions include the list's header rows, so adding getHeaderViewsCount opens
        // the first held card; its detail must show that card's address.
        cards.getAdapter().getView(cards.getHeaderViewsCount(), null, cards).performClick();
        CardDetailActivity hers = Screens.next(held, CardDetailActivity.class);
        Screens.sees(hers, "苏州市姑苏区十全街20号");

        assertTrue(Screens.tap(items, "名片池"));
        CardPoolActivity pool = Screens.next(home, CardPoolActivity.class);
        ListView open = ((PullToRefreshListView) pool.findViewById(R.id.lv_card_pool_list)).getRefreshableView();
        // Three open cards are expected, and the third row must hold the last seeded name.
        assertTrue(ProgramHost.runUntil(() -> count(open) == 3 && rowShows(open, 2, "吴昊"), 10000));
        Screens.unanswered(standIn.server);
    }
}
