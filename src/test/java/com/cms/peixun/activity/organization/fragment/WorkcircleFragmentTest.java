/*
 * Opens the main screen's work-circle tab, takes its WorkcircleFragment from the pager adapter,
 * and works its feed rows, comment popup and reply editor. Each step is checked both in the views
 * and in the rows recorded by the server that the rule exposes. start runs before each test and
 * waits until the feed adapter holds two articles, so every test begins from the same two-article
 * feed. row rebuilds a row view from the adapter on each call, so assertions read the adapter's
 * current data after every praise, collect or comment.
 */
package com.cms.peixun.activity.organization.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The work circle (师生圈 tab of the organisation main screen) of the teacher 13800000002:
 * the feed from the server stand-in, praising and collecting an article, commenting on it in the
 * comment popup (an empty comment is refused), and posting an article with a picture through the
 * reply editor.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkcircleFragmentTest {
    /**
     * All three tests run as this account and post, praise or comment as it.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    Application app;
    MainActivity main;
    /**
     * These fields are set in start and shared by row and every test.
     */
    WorkcircleFragment circle;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = Screens.main(app, MainActivity.class, 1002, true);
        Screens.tab(main, 2);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Index 2 is the tab opened just above; the fragment's adapter, list and reply bar are
        // then read directly from its fields.
        circle = (WorkcircleFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // The adapter is created only when the feed arrives, so both its existence and the
        // two-article count are polled.
        assertTrue(ProgramHost.runUntil(() -> circle.adapter != null && circle.adapter.getCount() == 2, 10000));
    }

    private View row(int position) {
        // No convert view is passed, so each call builds a fresh row from the adapter's current
        // item rather than reusing a stale view.
        return circle.adapter.getView(position, null, circle.pullToRefreshListView.getRefreshableView());
    }

    @Test
    public void praiseCollectAndComment() throws Exception {
        assertEquals("静脉穿刺的三个要点", ((TextView) row(1).findViewById(R.id.tv_title)).getText().toString());
        row(1).findViewById(R.id.ll_bindPraiseTap).performClick();
        // The praise count updates after the server answers, so it is polled until it reads 2.
        assertTrue(ProgramHost.runUntil(() -> "2".equals(((TextView) row(1).findViewById(R.id.tv_PraiseCount)).getText().toString()), 10000));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.ll_bindCollectTap).performClick();
        assertTrue(ProgramHost.runUntil(() -> "2".equals(((TextView) row(1).findViewById(R.id.tv_CollectCount)).getText().toString()), 10000));
        // The server's article row (ArticleId 1, shown at feed row 1) now lists user id 2 among
        // both praisers and collectors.
        assertTrue(standIn.server.row("article", "ArticleId", 1).getJSONArray("PraiseUserIds").contains(2));
        assertTrue(standIn.server.row("article", "ArticleId", 1).getJSONArray("CollectUserIds").contains(2));

        assertEquals("2", ((TextView) row(1).findViewById(R.id.tv_CommentCount)).getText().toString());
        row(1).findViewById(R.id.ll_bindShowCommentTap).performClick();
        // The comment list is shown in a PopupWindow, which is reached through the application's
        // shadow rather than the activity.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView comments = ((PullToRefreshListView) popup.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(comments) == 2 && Screens.rowShows(comments, 0, "固定不牢是最常见的失误，说得对。")
                && Screens.rowShows(comments, 1, "进针角度这一条对我帮助最大。"), 10000));
        popup.findViewById(R.id.tv_send).performClick();
        // An empty comment is refused on the device with a toast and sends no request.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.et_reply_content)).setText("讲得很清楚");
        popup.findViewById(R.id.tv_send).performClick();
        // The feed item's comment count moves to 3 before the popup list is checked. The new
        // comment then appears at row 0, ahead of the two older ones.
        assertTrue(ProgramHost.runUntil(() -> circle.adapter.getItem(1).CommentCount == 3, 10000));
        assertTrue(ProgramHost.runUntil(() -> Screens.count(comments) == 3 && Screens.rowShows(comments, 0, "讲得很清楚"), 10000));
        assertEquals(1, standIn.server.row("articlecomment", "Contents", "讲得很清楚").getIntValue("ArticleId"));
        assertEquals("3", ((TextView) row(1).findViewById(R.id.tv_CommentCount)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_reply_content)).setText("下次讲讲固定的手法");
        // The second send proves the popup keeps working after a first post; the list and the feed
        // count both reach 4.
        popup.findViewById(R.id.tv_send).performClick(); // a second comment in the same popup
        assertTrue(ProgramHost.runUntil(() -> Screens.count(comments) == 4 && Screens.position(comments, "下次讲讲固定的手法") >= 0
                && circle.adapter.getItem(1).CommentCount == 4, 10000));
        Screens.unanswered(standIn.server);
    }

    /** Six comments, five a page: pulling up in the popup brings the first five, then the sixth
     *  once, and the popup opened again still holds all six. */
    @Test
    public void commentsPastTheFirstPage() throws Exception {
        for (int i = 1; i <= 4; i++) {
            JSONObject c = new JSONObject(true);
            c.put("ArticleId", 1); c.put("UserId", 2); c.put("Contents", "旧评论" + i); c.put("ToCommentId", 0);
            // The day counts down from 4 to 1 as i runs from 1 to 4, so the comment with i equal
            // to 4 is the oldest and is expected last, at row 5.
            c.put("CreateDate", "2020-01-0" + (5 - i) + " 08:00:00");
            standIn.server.insert("articlecomment", "CommentId", c);
        }
        row(1).findViewById(R.id.ll_bindShowCommentTap).performClick();
        PullToRefreshListView pull = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        for (int rows = 5; rows <= 6; rows++) {
            final int expected = rows;
            // Scrolling to the end before the drag places the list at its bottom, where a pull up
            // loads the next page.
            pull.getRefreshableView().setSelection(Screens.count(pull.getRefreshableView()));
            shadowOf(Looper.getMainLooper()).idle();
            // An upward drag from y 400 to y 100 pulls up. The first pass brings the count to 5
            // and the second to 6, each waiting until refreshing has ended.
            ProgramHost.drag(pull, 100, 400, 100, 100);
            assertTrue(ProgramHost.runUntil(() -> Screens.count(pull.getRefreshableView()) == expected && !pull.isRefreshing(), 10000));
        }
        ProgramHost.settle();
        // After settling, the count is still 6, so the sixth comment was added once and not
        // repeated.
        assertEquals(6, Screens.count(pull.getRefreshableView()));
        row(1).findViewById(R.id.ll_bindShowCommentTap).performClick();
        ListView again = ((PullToRefreshListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).getRefreshableView();
        // Reopening the popup for the same article shows all six without further pulls, with the
        // oldest comment last.
        assertEquals(6, Screens.count(again));
        assertTrue(Screens.rowShows(again, 5, "旧评论4"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void postAnArticleWithAPicture() throws Exception {
        circle.replyBarView.findViewById(R.id.iv_adv).performClick();
        // The reply bar's button starts ReplyActivity for a result. The captured intent is used to
        // build the editor, because Robolectric only records the start.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), started.intent.getComponent().getClassName());
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ContentFragment content = (ContentFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content_layout);

        editor.findViewById(R.id.photo).performClick();
        Screens.pickPicture(app, editor);
        // getAttIds matching digits only, with no separator, means exactly one attachment id is
        // held after the upload.
        assertTrue(ProgramHost.runUntil(() -> content.getAttIds().matches("\\d+"), 10000));

        ((EditText) editor.findViewById(R.id.et_title)).setText("病房交接班记录");
        ((EditText) editor.findViewById(R.id.et_input)).setText("交接班要当面核对。");
        editor.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not pass the editor's result back by itself, so it is handed to main
        // here to trigger the post.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // The new article is inserted at position 0, making three articles in the feed.
        assertTrue(ProgramHost.runUntil(() -> circle.adapter.getCount() == 3 && "病房交接班记录".equals(circle.adapter.getItem(0).Title), 10000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, circle.adapter.getItem(0).Attachment.size());
        // The server stores the same attachment id string that the editor reported.
        assertEquals(content.getAttIds(), standIn.server.row("article", "Title", "病房交接班记录").getString("Attachments"));
        Screens.unanswered(standIn.server);
    }
}
