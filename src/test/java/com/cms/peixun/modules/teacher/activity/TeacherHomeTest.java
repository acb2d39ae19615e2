/*
 * Drives the teacher home of the account the rule is created with, under Robolectric and against
 * the rule's server. Before each test, the home is opened from the organisation main screen's
 * fourth tab. Tiles in the home's module grid are found by module id, not by position, and they
 * lead to the circle list, the message board and the entries that need the teacher's details.
 * Editors that return a result are built by hand from the started intent, then filled in, and
 * their result intent is handed back to the screen that asked. After each action the server's
 * stored rows are read to confirm what was sent, and most tests end with Screens.unanswered.
 */
package com.cms.peixun.modules.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.google.android.material.tabs.TabLayout;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.BaseReplyEditorActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleDetailActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleListActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleMyStudentArticleCommentActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleMyStudentArticleDoCommentActivity;
import com.cms.peixun.activity.StudentCircle.StudentCircleMyStudentArticleDoForwardActivity;
import com.cms.peixun.activity.User.AddMessageBoardActivity;
import com.cms.peixun.activity.User.MessageBoardDetailActivity;
import com.cms.peixun.activity.User.MessageBoardListActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivityTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher home of the teacher 13800000002, opened from the 我的 tab of the organisation main
 * screen. Its master-apprentice circles (师徒交流): the teacher's own and two others', a post
 * with a picture in the own circle (an empty one refused), its courses and students. A
 * student's article, reached from the students tab, praised, collected, commented and forwarded.
 * Its message board (留言板): the messages, one opened (its document downloaded and opened)
 * and answered with a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherHomeTest {
    /**
     * A new rule is made for each test with the account to log in as; its server holds the rows
     * the tests edit and read back.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    Application app;
    MainActivity main;
    TeacherHomeActivity home;
    /**
     * circle is set only by openOwnCircle and is read by tab, so tab works only after
     * openOwnCircle has run in the same test.
     */
    StudentCircleDetailActivity circle;

    /**
     * Takes a root view rather than an activity, so both a fragment page's view and an activity's
     * decor view can be searched. The list is the ListView inside the pull-to-refresh wrapper.
     */
    static ListView rows(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Before
    public void openTeacherHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = Screens.main(app, MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() == View.VISIBLE, 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        // Here the home is built straight from the intent main started and set up. The started
        // intent is taken without waiting, because the icon click has already happened.
        home = Robolectric.buildActivity(TeacherHomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the teacher home's tile of the id. */
    private void tile(String id) {
        GridView tiles = home.findViewById(R.id.gv_functions);
        // The scan starts at position 0 and stops at the first Module whose id equals the
        // argument. For example, tile("6") finds the circle-list tile wherever it sits. The id
        // must be in the grid, because the loop has no bound of its own.
        int tile = 0;
        while (!id.equals(((Module) tiles.getAdapter().getItem(tile)).id)) tile++;
        tiles.performItemClick(null, tile, 0);
    }

    private void openOwnCircle() throws InterruptedException {
        tile("6");
        StudentCircleListActivity list = next(home, StudentCircleListActivity.class);
        ListView circles = rows(list.getWindow().getDecorView(), R.id.lv_student_circle_list);
        // Three circles are listed. Data rows 1 and 2 must show the two other teachers' circles
        // before the own circle is opened.
        assertTrue(ProgramHost.runUntil(() -> count(circles) == 3, 10000));
        assertTrue(rowShows(circles, 1, "吴昊的学员圈") && rowShows(circles, 2, "周静的学员圈"));
        // The click position counts header rows, as teacherRow's result does, and this click opens
        // the teacher's own circle, not either of the two checked above.
        circles.performItemClick(null, 1, 0);
        circle = next(list, StudentCircleDetailActivity.class);
    }

    /** In the reply editor: a picture picked from the gallery and the text, submitted; the result
     *  handed back to the screen that asked. */
    private void submit(BaseReplyEditorActivity editor, ShadowActivity.IntentForResult started, Activity host, String text) throws Exception {
        // A picture is added first and the text after; the empty-submit case in
        // postWithAPictureCoursesAndStudents shows that a submit without text is refused.
        editor.findViewById(R.id.btn_base_reply_editor_add_picture).performClick();
        Screens.pickPicture(app, editor);
        ((EditText) editor.findViewById(R.id.et_base_reply_editor_content)).setText(text);
        editor.findViewById(R.id.btn_base_reply_editor_submit).performClick();
        // The result code is checked on the editor before it is delivered, so a submit the editor
        // does not accept fails here.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // receiveResult gives host the editor's result under the request in started, as the
        // framework would when the editor finishes. The posted reply appears only after this.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The page of the tab, tapped. */
    private View tab(int index) throws InterruptedException {
        ((TabLayout) circle.findViewById(R.id.tl_student_circle_detail_tab)).getTabAt(index).select();
        // The page fragment is taken from the pager's adapter at the same index as the selected
        // tab.
        ViewPager pages = circle.findViewById(R.id.vp_student_circle_detail_tab_body);
        androidx.fragment.app.Fragment page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(index);
        // The list ids follow the tab order: 0 is replies, 1 is courses and 2 is students. Any
        // index above 2 throws.
        int list = new int[]{R.id.lv_student_circle_detail_reply_list, R.id.lv_student_circle_detail_course_list,
                R.id.lv_student_circle_detail_my_student_list}[index];
        // Selecting a tab does not give the page a view at once, so the loop polls until the
        // fragment's view exists and contains that tab's list.
        assertTrue(ProgramHost.runUntil(() -> page.getView() != null && page.getView().findViewById(list) != null, 10000));
        return page.getView();
    }

    @Test
    public void postWithAPictureCoursesAndStudents() throws Exception {
        openOwnCircle();
        ListView replies = rows(tab(0), R.id.lv_student_circle_detail_reply_list);
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 2, 10000));
        // tab(0) is called again to get the page view for the add button; it selects the tab that
        // is already showing.
        tab(0).findViewById(R.id.btn_student_circle_detail_reply_add).performClick();
        FragmentActivity host = circle;
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        BaseReplyEditorActivity editor = Robolectric.buildActivity(BaseReplyEditorActivity.class, started.intent).setup().get();
        // Submitting with nothing entered is refused with a toast, and the same editor is then
        // used for the real post.
        editor.findViewById(R.id.btn_base_reply_editor_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        submit(editor, started, host, "下周一考核静脉穿刺，请提前练习。");

        // After the post there are three replies. The new one is at the first data position, right
        // after the header rows, so the newest reply is listed first.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 3, 10000));
        JSONObject posted = (JSONObject) replies.getAdapter().getItem(replies.getHeaderViewsCount());
        assertEquals("下周一考核静脉穿刺，请提前练习。", posted.getString("ReplyContent"));
        assertEquals(1, posted.getJSONArray("Attachments").size());
        // The stored reply's thread names the circle as StudentCircle:1002:2, and its
        // AttachmentIds holds exactly the one attachment id the adapter shows.
        JSONObject stored = standIn.server.row("reply", "ReplyId", posted.get("ReplyId"));
        assertEquals("StudentCircle:1002:2", stored.getString("Thread"));
        assertEquals(posted.getJSONArray("Attachments").getJSONObject(0).getString("id"), stored.getString("AttachmentIds"));

        ListView courses = rows(tab(1), R.id.lv_student_circle_detail_course_list);
        assertTrue(ProgramHost.runUntil(() -> count(courses) == 2, 10000));
        // Either of the two course rows may hold the named course, so the order of courses is not
        // relied on.
        assertTrue(rowShows(courses, 0, "无菌操作技术要点") || rowShows(courses, 1, "无菌操作技术要点"));
        ListView students = rows(tab(2), R.id.lv_student_circle_detail_my_student_list);
        assertTrue(ProgramHost.runUntil(() -> count(students) == 4, 10000));
        assertTrue(rowShows(students, 0, "陈洁"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aStudentsArticle() throws Exception {
        openOwnCircle();
        ListView students = rows(tab(2), R.id.lv_student_circle_detail_my_student_list);
        // Four students must be listed, with the named student at data row 0, before the click
        // opens that student's details.
        assertTrue(ProgramHost.runUntil(() -> count(students) == 4 && rowShows(students, 0, "陈洁"), 10000));
        students.performItemClick(null, 1, 0);
        UserDetailActivity user = next(circle, UserDetailActivity.class);
        // the student's part of the page is added once the user's details are answered
        assertTrue(ProgramHost.runUntil(() -> user.findViewById(R.id.lv_user_detail_student_article_list) != null, 10000));
        ListView articles = rows(user.getWindow().getDecorView(), R.id.lv_user_detail_student_article_list);
        assertTrue(ProgramHost.runUntil(() -> count(articles) == 1, 10000));
        // Unlike the other item clicks here, this one passes the row view the adapter builds for
        // position 1 instead of null.
        articles.performItemClick(articles.getAdapter().getView(1, null, articles), 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(user).getNextStartedActivityForResult();
        StudentCircleMyStudentArticleCommentActivity article = Robolectric.buildActivity(StudentCircleMyStudentArticleCommentActivity.class, opened.intent).setup().get();
        TextView admires = article.findViewById(R.id.tv_student_circle_detail_my_student_article_comment_admires);
        TextView favorites = article.findViewById(R.id.tv_student_circle_detail_my_student_article_comment_favorites);
        ListView list = rows(article.getWindow().getDecorView(), R.id.ptrlv_student_circle_detail_my_student_article_comment_list);
        // The list opens with the article text at row 0 and an existing comment at row 2.
        assertTrue(ProgramHost.runUntil(() -> rowShows(list, 0, "今天完成了第一次独立穿刺，感谢李老师！") && rowShows(list, 2, "继续加油！"), 10000));

        admires.performClick(); // praised by the teacher already: taken back
        // each tap reloads the article once answered; two reloads in flight may come back in
        // either order, the older last, so the second tap waits as a user's would
        ProgramHost.settle();
        favorites.performClick();
        // Both counts must end at 1, with the praise taken back and the collect added, and the
        // list grows to four rows.
        assertTrue(ProgramHost.runUntil(() -> "1".equals(admires.getText().toString()) && "1".equals(favorites.getText().toString())
                && count(list) == 4, 10000));
        JSONObject stored = standIn.server.row("article", "ArticleId", 2);
        // The stored id lists show that only user 1 still praises the article and that user 2 has
        // collected it.
        assertEquals("[1]", stored.getJSONArray("PraiseUserIds").toJSONString());
        assertEquals("[2]", stored.getJSONArray("CollectUserIds").toJSONString());

        article.findViewById(R.id.tv_student_circle_detail_my_student_article_comment_comments).performClick();
        ShadowActivity.IntentForResult comment = shadowOf(article).getNextStartedActivityForResult();
        StudentCircleMyStudentArticleDoCommentActivity writer = Robolectric.buildActivity(StudentCircleMyStudentArticleDoCommentActivity.class, comment.intent).setup().get();
        // An empty comment is refused with a toast before the text is entered.
        writer.findViewById(R.id.btn_student_circle_detail_my_student_article_do_comment).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) writer.findViewById(R.id.et_student_circle_detail_my_student_article_do_comment_content)).setText("手法很稳，继续保持。");
        writer.findViewById(R.id.btn_student_circle_detail_my_student_article_do_comment).performClick();
        assertTrue(ProgramHost.runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The writer is backed out of, and its result is then given to the article screen, which
        // must list the new comment as row 3 of five.
        writer.onBackPressed();
        shadowOf(article).receiveResult(comment.intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(list) == 5 && rowShows(list, 3, "手法很稳，继续保持。"), 10000));

        article.findViewById(R.id.tv_student_circle_detail_my_student_article_comment_forwards).performClick();
        ShadowActivity.IntentForResult forward = shadowOf(article).getNextStartedActivityForResult();
        StudentCircleMyStudentArticleDoForwardActivity forwarder = Robolectric.buildActivity(StudentCircleMyStudentArticleDoForwardActivity.class, forward.intent).setup().get();
        ((EditText) forwarder.findViewById(R.id.et_student_circle_detail_my_student_article_do_forward_content)).setText("推荐大家看看");
        forwarder.findViewById(R.id.btn_student_circle_detail_my_student_article_do_forward).performClick();
        assertTrue(ProgramHost.runUntil(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The forward is stored in articletrans under the article's id, and the typed text is kept
        // as Experience.
        assertEquals("推荐大家看看", standIn.server.row("articletrans", "ArticleId", 2).getString("Experience"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void messageBoardAnswered() throws Exception {
        tile("7");
        MessageBoardListActivity board = next(home, MessageBoardListActivity.class);
        ListView messages = rows(board.getWindow().getDecorView(), R.id.lv_user_detail_message_board);
        // The board lists two messages, and the first row carries the 未回复 prefix in front of its
        // text.
        assertTrue(ProgramHost.runUntil(() -> count(messages) == 2, 10000));
        assertTrue(rowShows(messages, 0, "[未回复]李老师，夜班交接时的核对表在哪里下载？"));
        // Before the second message is opened, the server row is given attachment 2301, so the
        // detail has a document in its attachment grid to tap.
        standIn.server.row("feedback", "FeedbackId", 2901).put("AttachmentIds", "2301");
        messages.performItemClick(null, 1, 0);
        MessageBoardDetailActivity detail = next(board, MessageBoardDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(detail.getWindow().getDecorView(), "未回复"), 10000));
        // the message's document, downloaded and handed to the one app that views files
        TrainingAVDetailActivityTest.fileViewer(app);
        ((GridView) detail.findViewById(R.id.gv_user_detail_message_board_detail_base_attachment)).performItemClick(null, 0, 0);
        // A one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent it returns, so once an intent is kept, no more are taken.
        Intent[] chooser = {null};
        assertTrue(ProgramHost.runUntil(() -> chooser[0] != null || (chooser[0] = shadowOf(detail).getNextStartedActivity()) != null, 10000));
        // The started intent is a chooser; the view intent sits in its EXTRA_INTENT, and the file
        // at that intent's data path is read back as UTF-8 and must match the document's text.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("数控车床操作手册：开机、回零、对刀、试切。", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        ((TabLayout) detail.findViewById(R.id.tl_message_board_detail_tab)).getTabAt(1).select();
        ListView replies = rows(detail.getWindow().getDecorView(), R.id.lv_user_detail_message_board_detail_reply_list);
        detail.findViewById(R.id.btn_user_detail_message_board_detail_reply_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        BaseReplyEditorActivity editor = Robolectric.buildActivity(BaseReplyEditorActivity.class, started.intent).setup().get();
        submit(editor, started, detail, "核对表在科室共享盘的护理文件夹里。");
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 1 && rowShows(replies, 0, "核对表在科室共享盘的护理文件夹里。"), 10000));
        // The reply is found by the thread Bug:2901, which carries the message's id, and it must
        // hold exactly one numeric attachment id.
        JSONObject stored = standIn.server.row("reply", "Thread", "Bug:2901");
        assertTrue(stored.getString("AttachmentIds").matches("\\d+"));

        // Opening the same message again from the list that is still open must now show 已回复.
        messages.performItemClick(null, 1, 0);
        MessageBoardDetailActivity again = next(board, MessageBoardDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(again.getWindow().getDecorView(), "已回复"), 10000));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void newMessageToAnotherTeacher() throws Exception {
        // Tab 0 of main holds the teacher list used to reach the other teacher.
        Screens.tab(main, 0);
        ListView teachers = main.findViewById(R.id.gv_teacherList);
        // At least two teachers must load, and the named one must be found, before the tap; the
        // row position found already includes the header rows.
        assertTrue(ProgramHost.runUntil(() -> count(teachers) >= 2 && teacherRow(teachers, "周静") >= 0, 10000));
        teachers.performItemClick(null, teacherRow(teachers, "周静"), 0);
        // The user screen is started only after answers have arrived, so waitFor polls for it
        // instead of taking it at once.
        UserDetailActivity teacher = waitFor(main, UserDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> teacher.findViewById(R.id.btn_user_detail_teacher_fragment_reply) != null, 10000));
        teacher.findViewById(R.id.btn_user_detail_teacher_fragment_reply).performClick();
        AddMessageBoardActivity add = next(teacher, AddMessageBoardActivity.class);

        add.findViewById(R.id.btn_user_detail_add_message_board_submit).performClick();
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        // After the empty submit, no feedback row exists for teacher 2901, so the refusal sent
        // nothing to the server.
        assertNull(standIn.server.row("feedback", "TeacherUserId", 2901));
        GridView files = add.findViewById(R.id.gv_user_detail_add_message_board_attachments);
        // The first cell of the attachments grid starts the picture pick, which
        // Screens.pickPicture answers.
        files.performItemClick(null, 0, 0);
        Screens.pickPicture(app, add);
        ((EditText) add.findViewById(R.id.et_user_detail_add_message_board_content)).setText("周老师，护理管理的讲义能分享吗？");
        add.findViewById(R.id.btn_user_detail_add_message_board_submit).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ProgramHost.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "留言发送成功"), 10000));
        // The stored message must carry exactly one numeric attachment id, the uploaded picture.
        JSONObject stored = standIn.server.row("feedback", "TeacherUserId", 2901);
        assertTrue(stored.getString("AttachmentIds").matches("\\d+"));

        // My-messages lists only the one message just sent, with the 未回复 prefix.
        add.findViewById(R.id.btn_user_detail_add_message_board_my_message).performClick();
        MessageBoardListActivity mine = next(add, MessageBoardListActivity.class);
        ListView messages = rows(mine.getWindow().getDecorView(), R.id.lv_user_detail_message_board);
        assertTrue(ProgramHost.runUntil(() -> count(messages) == 1 && rowShows(messages, 0, "[未回复]周老师，护理管理的讲义能分享吗？"), 10000));
        Screens.unanswered(standIn.server);
    }

    /** Before the teacher's own details have come (here no server answers), 师门动态 and 课库市场
     *  open nothing, and the home stays up. */
    @Test
    public void entriesNeedingTheDetailsBeforeTheyCome() throws Exception {
        // Binding a socket to a free port and closing it at once leaves a port that nothing
        // listens on. With the app pointed there, every request fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        ProgramHost.pointAt(app, closed.getLocalPort());
        // The home is built with no intent, and none of the teacher's details can arrive.
        home = Robolectric.buildActivity(TeacherHomeActivity.class).setup().get();
        ProgramHost.settle();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // All activities started during setup are drained first, so the null check after the two
        // taps sees only what tiles 8 and 14 started.
        tile("8");
        tile("14");
        assertNull(shadowOf(home).getNextStartedActivity());
        // The home must neither start a screen nor finish when those entries are tapped.
        assertFalse(home.isFinishing());
    }

    /** The position (with the header row) of the teacher's row in the home's list, or -1. */
    static int teacherRow(ListView teachers, String name) {
        // Data rows are searched through count and rowShows, and the header count is then added,
        // because performItemClick positions include header rows. With one header, data row 0
        // comes back as 1.
        for (int i = 0; i < count(teachers); i++) if (rowShows(teachers, i, name)) return i + teachers.getHeaderViewsCount();
        return -1;
    }

    /** The screen from next started once the answers it waits for have come. */
    static <T extends Activity> T waitFor(Activity from, Class<T> type) throws InterruptedException {
        // peekNextStartedActivity looks at the intent without removing it, so next can still take
        // that same intent and build the screen.
        assertTrue(ProgramHost.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        return next(from, type);
    }
}
