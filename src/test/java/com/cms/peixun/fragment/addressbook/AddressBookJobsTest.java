package com.cms.peixun.fragment.addressbook;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.NewFriendsActivity;
import com.cms.peixun.activity.User.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.ProgramHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The address book of 华东智造 behind the organisation chooser: the department tree and a
 * colleague's page, and friends: marking a colleague as known, which they see as a new
 * request, and requests accepted or declined.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** The address book tab, the account signed in. */
    private View addressBook(String account) throws Exception {
        ProgramHost.signIn(account);
        main = Screens.main(app, MainActivity.class, 1001, false);
        return Screens.tab(main, 1);
    }

    /** Taps the shown text's nearest ancestor that takes taps, once the text shows. */
    private static void tap(View root, String text) throws InterruptedException {
        assertTrue(text, runUntil(() -> Screens.find(root, text) != null, 10000));
        View v = Screens.find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The new-friend requests, opened from the friends page. */
    private NewFriendsActivity requests(View book) throws InterruptedException {
        friends(book);
        book.findViewById(R.id.rl_bindNewFriendTap).performClick();
        return Screens.next(main, NewFriendsActivity.class);
    }

    /** The friends page of the address book (the page's second part when it has the colleagues
     *  too), once it is there. */
    private static ListView friends(View book) throws InterruptedException {
        assertTrue(runUntil(() -> book.findViewById(R.id.lv_contacts) != null, 10000));
        if (book.findViewById(R.id.tabbarView).getVisibility() == View.VISIBLE)
            book.findViewById(R.id.tabbarView).findViewById(R.id.rl_right).performClick();
        return book.findViewById(R.id.lv_contacts);
    }

    private JSONObject request(int from, int to) {
        return standIn.server.rows("friend").stream().filter(f -> f.getIntValue("UserId") == from
                && f.getIntValue("FriendUserId") == to).findFirst().orElse(null);
    }

    /** 李强 opens 培训部 (何伟, 赵磊) and 生产部 in the tree, then 刘洋's page, and
     *  marks him as known; 刘洋 finds the request among his new ones. */
    @Test
    public void colleagueMarkedAsKnown() throws Exception {
        View book = addressBook("13800000002");
        // the tree is a part that the page adds once the profile has come back
        assertTrue(runUntil(() -> book.findViewById(R.id.listView) != null, 10000));
        ListView tree = book.findViewById(R.id.listView);
        tap(tree, "培训部");
        assertTrue(runUntil(() -> Screens.find(tree, "何伟") != null && Screens.find(tree, "赵磊") != null, 10000));
        tap(tree, "生产部");
        tap(tree, "刘洋");
        UserDetailActivity page = Screens.next(main, UserDetailActivity.class);
        Screens.sees(page, "认识TA");
        assertTrue(ProgramHost.shows(page.getWindow().getDecorView(), "向TA交换名片"));
        tap(page.getWindow().getDecorView(), "认识TA");
        assertTrue(runUntil(() -> "已标记成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, request(2, 2401).getIntValue("Status"));
        page.finish();

        NewFriendsActivity requests = requests(addressBook("13702400001"));
        ListView fresh = requests.findViewById(R.id.listview_new);
        assertTrue(runUntil(() -> Screens.count(fresh) == 1 && Screens.rowShows(fresh, 0, "李强"), 10000));
        assertTrue(Screens.rowShows(fresh, 0, "认识"));
        requests.finish();
        Screens.unanswered(standIn.server);
    }

    /** Of 李强's requests, the two waiting are accepted and declined and keep their
     *  answers beside the one answered before; the one accepted joins 郑凯 and 冯雪 in 王芳's list. */
    @Test
    public void requestsAcceptedAndDeclined() throws Exception {
        NewFriendsActivity requests = requests(addressBook("13800000002"));
        ListView before = requests.findViewById(R.id.listview_before);
        assertTrue(runUntil(() -> Screens.count(before) == 3, 10000));
        assertTrue(Screens.rowShows(before, 0, "何伟") && Screens.rowShows(before, 1, "王芳") && Screens.rowShows(before, 2, "相互认识"));
        before.getAdapter().getView(1, null, before).findViewById(R.id.tv_agree).performClick();
        assertTrue(runUntil(() -> Screens.count(before) == 3 && Screens.rowShows(before, 1, "相互认识"), 10000));
        before.getAdapter().getView(0, null, before).findViewById(R.id.tv_refuse).performClick();
        assertTrue(runUntil(() -> Screens.count(before) == 3 && Screens.rowShows(before, 0, "我不认识TA"), 10000));
        assertEquals(1, request(3, 2).getIntValue("Status"));
        assertEquals(2, request(2201, 2).getIntValue("Status"));
        requests.finish();

        ListView friends = friends(addressBook("13800000003"));
        assertTrue(runUntil(() -> friends.getAdapter().getCount() == 3 && Screens.position(friends, "李强") >= 0
                && Screens.position(friends, "郑凯") >= 0 && Screens.position(friends, "冯雪") >= 0, 10000));
        Screens.unanswered(standIn.server);
    }
}
