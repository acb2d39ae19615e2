package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.bean.meeting.PlatformMeetingSearchItem;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.search.SearchByTagActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting jobs in 江南医疗 for the expert 李强 (13800000002), from the organisation main
 * screen's address book to a colleague's meetings and on to the meeting hub, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
        ProgramHost.enter(app, 1002, true);
    }

    /** No request went unanswered but the pictures of users without one (the site's root). */
    void unanswered() {
        assertFalse(standIn.server.log().stream().anyMatch(l -> l.startsWith("no route") && !l.endsWith(" /")));
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void sees(Activity screen, String text) throws InterruptedException {
        assertTrue("shows " + text, ProgramHost.runUntil(() -> ProgramHost.shows(screen.getWindow().getDecorView(), text), 10000));
    }

    /** The shown TextView under root whose text starts with a prefix. */
    static TextView find(View root, String prefix) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    static View rowOf(View view) {
        while (!(view.getParent() instanceof android.widget.AdapterView)) view = (View) view.getParent();
        return view;
    }

    static ListAdapter meetings(MeetingListActivity list) {
        return ((HeaderViewListAdapter) ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshScrollView))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** 陈洁's meetings, from the address book of the organisation's main screen. */
    MeetingListActivity colleaguesMeetings() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(1).performClick();
        sees(main, "陈洁");
        rowOf(find(main.getWindow().getDecorView(), "陈洁")).performClick();
        UserDetailActivity colleague = next(main, UserDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> colleague.findViewById(R.id.btn_user_detail_student_meeting) != null, 10000));
        colleague.findViewById(R.id.btn_user_detail_student_meeting).performClick();
        MeetingListActivity list = next(colleague, MeetingListActivity.class);
        sees(list, "陈洁的会议");
        assertTrue(ProgramHost.runUntil(() -> meetings(list).getCount() == 2, 10000));
        return list;
    }

    @Test
    public void browsingAndSearchingMeetings() throws Exception {
        MeetingListActivity list = colleaguesMeetings();
        sees(list, "静脉治疗专科交流会");
        sees(list, "新护士岗前培训说明会");

        list.findViewById(R.id.iv_adv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        sees(search, "学术会议");
        find(search.getWindow().getDecorView(), "学术会议").performClick();
        search.findViewById(R.id.tv_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okBtn).performClick();
        search.findViewById(R.id.rl_tag).performClick();
        ShadowActivity.IntentForResult tagAsked = shadowOf(search).getNextStartedActivityForResult();
        SearchByTagActivity tags = Robolectric.buildActivity(SearchByTagActivity.class, tagAsked.intent).setup().get();
        sees(tags, "岗前培训");
        ((CompoundButton) find(tags.getWindow().getDecorView(), "护理")).setChecked(true);
        shadowOf(search).receiveResult(tagAsked.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        search.findViewById(R.id.tv_search).performClick();
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        assertTrue(ProgramHost.runUntil(() -> meetings(list).getCount() == 1, 10000));
        assertEquals("静脉治疗专科交流会", ((PlatformMeetingSearchItem) meetings(list).getItem(0)).Title);
        sees(list, "标签：护理 分类：学术会议");
        list.pullToRefreshScrollView.getRefreshableView().performItemClick(null, 1, 0);
        MeetingDetailActivity hub = next(list, MeetingDetailActivity.class);
        sees(hub, "静脉治疗专科交流会");
        assertEquals("时间：2030-05-10 14:00:00 至 2030-05-10 17:00:00\n状态：尚未开始",
                ((TextView) hub.findViewById(R.id.tv_meeting_info)).getText().toString());
        unanswered();
    }
}
