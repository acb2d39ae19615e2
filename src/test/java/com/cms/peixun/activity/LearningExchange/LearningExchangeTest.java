/*
 * Exercises the learning-exchange screens for login 13800000002 (user 2), signed into organisation
 * 1002 through the organisation MainActivity. list() opens the session and the list screen. page()
 * selects a detail tab and returns its page, menu() taps a row of the latest bottom popup, and
 * fill() types and picks the form fields. started() builds the screen that a tap launched for a
 * result from the recorded intent; done() waits for that screen to finish and hands its result
 * code and intent back to the caller. Each test checks both the screen text and the server's
 * subject, reply, attachment, speakuser or wallet tables.
 */
package com.cms.peixun.activity.LearningExchange;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshGridView;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.BaseReplyEditorActivity;
import com.cms.peixun.activity.Tags.TagManagerActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.bean.json.User;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Learning-exchange topics (学习交流; a dead entry, opened from an intent) of the teacher
 * 13800000002 in 江南医疗: 周静's topic he takes part in, its document opened, tagged and replied
 * to; his own topics, one started with a picture, the other edited, and one of those asking to
 * speak in it allowed; a topic's red packet paid only from the wallet; 张敏, with no part in his
 * open topic, asking to speak.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningExchangeTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Set by list() or directly by the test, and read by menu() and the picture helpers, so it
     * must be set before they run.
     */
    private Application app;

    /**
     * Waits until the session's user id is 2 before building the list, so the list screen is
     * created only after the login has been stored.
     */
    private LearningExchangeListActivity list() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.main(app, MainActivity.class, 1002, true);
        assertTrue(ProgramHost.runUntil(() -> User.userid(app) == 2, 10000));
        return Robolectric.buildActivity(LearningExchangeListActivity.class).setup().get();
    }

    /**
     * Both the lists and the pages hold the pull-to-refresh wrapper, and the rows live in its
     * inner ListView.
     */
    private static ListView rows(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The page of a tab of the detail (or speakers) screen, tapped. */
    private static View page(Activity screen, int index) {
        ((TabLayout) screen.findViewById(R.id.tl_learning_exchange_detail_tab)).getTabAt(index).select();
        // Selecting the tab first moves the ViewPager, and the page view is then taken from the
        // adapter's item at the same index.
        ViewPager pages = screen.findViewById(R.id.vp_learning_exchange_detail_tab_body);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    /** The row of the menu shown from the bottom that reads text, tapped. */
    private void menu(String text) {
        // The bottom menu is the latest PopupWindow shown in the application, so a menu must have
        // just been opened.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.bottom_popup_menu_lv);
        // Screens.position gives the index of the row showing the text; the click goes to tv_1
        // inside a freshly built row view, not to the list item.
        items.getAdapter().getView(Screens.position(items, text), null, items).findViewById(R.id.tv_1).performClick();
    }

    /** The new topic's title, content, type and direction, picked as a user does. */
    private void fill(AddOrEditLearningExchangeActivity form, String title, String content, String type, String direct) {
        ((EditText) form.findViewById(R.id.et_learning_exchange_detail_title)).setText(title);
        ((EditText) form.findViewById(R.id.et_learning_exchange_detail_content)).setText(content);
        // The type is picked in an AlertDialog; tap returns false when no entry matches, which
        // fails the assertion.
        form.findViewById(R.id.tv_learning_exchange_detail_type).performClick();
        assertTrue(Screens.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textview_alert_text), type));
        form.findViewById(R.id.tv_learning_exchange_detail_direct).performClick();
        menu(direct);
    }

    /** The screen the last tap on from started for a result, created; its result handed back by done. */
    private static <T extends Activity> T started(Activity from, Class<T> type, ShadowActivity.IntentForResult[] asked) {
        // asked[0] keeps the request so that done can deliver the result against the same intent.
        asked[0] = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, asked[0].intent).setup().get();
    }

    private static void done(Activity from, Activity screen, ShadowActivity.IntentForResult asked) throws InterruptedException {
        // The screen finishes only after its server call returns, so this is polled rather than
        // checked once.
        assertTrue(ProgramHost.runUntil(screen::isFinishing, 10000));
        // receiveResult matches the result to the request by its intent and calls the caller's
        // onActivityResult with the code and data.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void topicTaggedAndRepliedTo() throws Exception {
        LearningExchangeListActivity list = list();
        ListView topics = rows(list.getWindow().getDecorView(), R.id.lv_learning_exchange_list);
        assertTrue(ProgramHost.runUntil(() -> count(topics) == 2, 10000));
        // Topic 3701 is shown second, and its row names its starter.
        assertTrue(rowShows(topics, 0, "新护士带教经验交流") && rowShows(topics, 1, "静脉输液护理规范讨论") && rowShows(topics, 1, "发起人: 周静"));
        // Attachment 2301 is given to topic 3701 before it is opened, so the detail screen loads
        // one document.
        standIn.server.row("subject", "SubjectId", 3701).put("AttachmentIds", "2301");
        // Item positions include the list's header, so with one header position 2 is the second
        // topic (the same counting puts the only topic at position 1 further down).
        topics.performItemClick(null, 2, 0);
        LearningExchangeDetailActivity topic = Screens.next(list, LearningExchangeDetailActivity.class);
        View base = page(topic, 0);
        Screens.sees(topic, "李强 等2人(已读2人)");
        assertTrue(ProgramHost.shows(base, "技术") && ProgramHost.shows(base, "共同学习"));
        // the topic's document, downloaded and handed to the one app that views files
        ComponentName viewer = new ComponentName("cn.files.viewer", "cn.files.viewer.ViewActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "*/*"));
        GridView documents = base.findViewById(R.id.gv_learning_exchange_detail_attachment);
        assertTrue(ProgramHost.runUntil(() -> documents.getAdapter().getCount() == 1, 10000));
        documents.performItemClick(null, 0, 0);
        Intent[] chooser = {null};
        // getNextStartedActivity removes the intent from the queue, so the first non-null one is
        // kept in chooser[0] and not fetched twice.
        assertTrue(ProgramHost.runUntil(() -> chooser[0] != null || (chooser[0] = shadowOf(topic).getNextStartedActivity()) != null, 10000));
        // The chooser wraps the real VIEW intent in EXTRA_INTENT, and its data Uri points at the
        // downloaded file.
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("数控车床操作手册：开机、回零、对刀、试切。", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        View tags = base.findViewById(R.id.lv_learning_exchange_detail_tags);
        ((View) Screens.find(tags, "添加标签").getParent()).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        TagManagerActivity manager = started(topic, TagManagerActivity.class, asked);
        GridView choices = ((PullToRefreshGridView) manager.findViewById(R.id.lv_tag_manager_list)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> choices.getAdapter().getCount() == 3, 10000));
        assertTrue(Screens.tap(choices, "护理质量"));
        manager.findViewById(R.id.btn_tag_manager_ok).performClick();
        done(topic, manager, asked[0]);
        assertTrue(ProgramHost.runUntil(() -> Screens.find(tags, "护理质量") != null, 10000));
        // After the tag is added, the topic's TagIds holds both ids as a JSON array.
        assertEquals("[3701,3703]", standIn.server.row("subject", "SubjectId", 3701).getString("TagIds"));

        View replyPage = page(topic, 1);
        ListView replies = rows(replyPage, R.id.lv_learning_exchange_detail_reply_list);
        // Replies are listed newest first, so the older of the two sits at index 1.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 2 && rowShows(replies, 1, "我们科室目前每30分钟巡视一次。"), 10000));
        replyPage.findViewById(R.id.btn_learning_exchange_detail_reply_add).performClick();
        BaseReplyEditorActivity editor = started(topic, BaseReplyEditorActivity.class, asked);
        ((EditText) editor.findViewById(R.id.et_base_reply_editor_content)).setText("建议高危患者每15分钟巡视一次。");
        editor.findViewById(R.id.btn_base_reply_editor_submit).performClick();
        done(topic, editor, asked[0]);
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 3 && rowShows(replies, 0, "建议高危患者每15分钟巡视一次。"), 10000));
        // The reply is stored under Thread "Subject:" plus the topic id, here 3701.
        assertEquals("Subject:3701", standIn.server.row("reply", "Contents", "建议高危患者每15分钟巡视一次。").getString("Thread"));

        // 周静's 第1条 quoted: the quote shows at once, without pulling the list down.
        replies.getAdapter().getView(2 + replies.getHeaderViewsCount(), null, replies).performClick();
        menu("引用(第1条)");
        editor = started(topic, BaseReplyEditorActivity.class, asked);
        ((EditText) editor.findViewById(R.id.et_base_reply_editor_content)).setText("同意，夜间可按风险分级。");
        editor.findViewById(R.id.btn_base_reply_editor_submit).performClick();
        done(topic, editor, asked[0]);
        // The new reply appears at once with its quote line, with no manual refresh.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 4 && rowShows(replies, 0, "同意，夜间可按风险分级。") && rowShows(replies, 0, "引用第(1)条"), 10000));
        // RefIds records the quoted reply.
        assertEquals("3701", standIn.server.row("reply", "Contents", "同意，夜间可按风险分级。").getString("RefIds"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void ownTopicsStartedEditedAndASpeakerAllowed() throws Exception {
        LearningExchangeListActivity list = list();
        ListView topics = rows(list.getWindow().getDecorView(), R.id.lv_learning_exchange_list);
        assertTrue(ProgramHost.runUntil(() -> count(topics) == 2, 10000));
        // tv_ok on the list opens a blank form for a new topic.
        list.findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        AddOrEditLearningExchangeActivity form = started(list, AddOrEditLearningExchangeActivity.class, asked);
        // An empty form stops at the title check with a toast and does not finish.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        fill(form, "夜班交接班要点", "交接班时重点核对哪些内容？", "管理", "分别学习");
        form.findViewById(R.id.btn_learning_exchange_detail_add_picture).performClick();
        Screens.pickPicture(app, form);
        form.findViewById(R.id.btn_save).performClick();
        done(list, form, asked[0]);
        assertTrue(ProgramHost.runUntil(() -> count(topics) == 3 && rowShows(topics, 0, "夜班交接班要点"), 10000));
        JSONObject made = standIn.server.row("subject", "Title", "夜班交接班要点");
        // The choice "管理" is stored as TypeId 86, and "分别学习" as IsDirect 1.
        assertEquals(86, made.getIntValue("TypeId"));
        assertEquals(1, made.getIntValue("IsDirect"));
        // AttachmentIds holds the id that the attachment row is found by.
        assertEquals("picture", standIn.server.row("attachment", "id", made.getString("AttachmentIds")).getString("FileName"));

        // With three topics now listed, position 2 (after the header) is the user's own older
        // topic, 3702.
        topics.performItemClick(null, 2, 0);
        LearningExchangeDetailActivity topic = Screens.next(list, LearningExchangeDetailActivity.class);
        View base = page(topic, 0);
        Screens.sees(topic, "2 人待审核");
        // This tv_ok is the one inside the detail's title bar, which opens the edit form.
        topic.findViewById(R.id.tbv_learning_exchange_detail_title).findViewById(R.id.tv_ok).performClick();
        form = started(topic, AddOrEditLearningExchangeActivity.class, asked);
        EditText title = form.findViewById(R.id.et_learning_exchange_detail_title);
        // The form loads the existing title asynchronously; waiting for it makes the new title
        // replace the loaded one instead of being typed before it arrives.
        assertTrue(ProgramHost.runUntil(() -> "新护士带教经验交流".equals(title.getText().toString()), 10000));
        title.setText("新护士入科带教经验交流");
        form.findViewById(R.id.btn_learning_exchange_detail_add_picture).performClick();
        Screens.pickPicture(app, form);
        form.findViewById(R.id.btn_save).performClick();
        done(topic, form, asked[0]);
        Screens.sees(topic, "新护士入科带教经验交流");
        // The newly added picture is listed on the base page as picture.png.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(base, "picture.png"), 10000));
        assertEquals("新护士入科带教经验交流", standIn.server.row("subject", "SubjectId", 3702).getString("Title"));

        base.findViewById(R.id.tv_learning_exchange_detail_speakers).performClick();
        LearningExchangeSpeakersActivity speakers = started(topic, LearningExchangeSpeakersActivity.class, asked);
        ListView asking = rows(page(speakers, 0), R.id.lv_learning_exchange_detail_speakers);
        assertTrue(ProgramHost.runUntil(() -> count(asking) == 2 && rowShows(asking, 0, "陈洁"), 10000));
        // Position 1 is the first asker row, the one checked above.
        asking.performItemClick(null, 1, 0);
        menu("允许发言");
        assertTrue(ProgramHost.runUntil(() -> count(asking) == 1, 10000));
        // Allowing the request sets that speakuser row's State to 1.
        assertEquals(1, standIn.server.row("speakuser", "SpeakUserId", 3701).getIntValue("State"));
        ListView allowed = rows(page(speakers, 1), R.id.lv_learning_exchange_detail_speakers);
        // The allowed tab now lists two speakers, one of them the newly allowed one.
        assertTrue(ProgramHost.runUntil(() -> count(allowed) == 2, 10000));
        // The speakers screen is finished by hand, and done returns its result, so the detail
        // updates its pending count from 2 to 1.
        speakers.finish();
        done(topic, speakers, asked[0]);
        Screens.sees(topic, "1 人待审核");
        Screens.unanswered(standIn.server);
    }

    /** A picture whose upload fails stops the save, which keeps it for the next try. */
    @Test
    public void aFailedPictureUploadStopsTheSave() throws Exception {
        LearningExchangeListActivity list = list();
        list.findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        AddOrEditLearningExchangeActivity form = started(list, AddOrEditLearningExchangeActivity.class, asked);
        fill(form, "夜班交接班要点", "交接班时重点核对哪些内容？", "管理", "分别学习");
        form.findViewById(R.id.btn_learning_exchange_detail_add_picture).performClick();
        Screens.pickPicture(app, form);
        // the picture cannot be read when it is sent
        assertTrue(Screens.picture(app).delete());
        form.findViewById(R.id.btn_save).performClick();
        assertTrue(ProgramHost.runUntil(() -> "内容和附件修改失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, ProgramHost.settle());
        // The failed upload leaves the form open, and no subject row is written.
        assertFalse(form.isFinishing());
        assertEquals(null, standIn.server.row("subject", "Title", "夜班交接班要点"));

        // Screens.picture is called again so the picture can be read on the second save.
        Screens.picture(app);
        form.findViewById(R.id.btn_save).performClick();
        done(list, form, asked[0]);
        JSONObject made = standIn.server.row("subject", "Title", "夜班交接班要点");
        // The second save stores the kept picture as the new topic's attachment.
        assertEquals("picture", standIn.server.row("attachment", "id", made.getString("AttachmentIds")).getString("FileName"));
    }

    /** The speakers screen turned (made anew from its saved state) still lists its topic's askers. */
    @Test
    public void aTurnedSpeakersScreenKeepsItsTopic() throws Exception {
        list();
        // The screen is opened for topic 3702 only through EXTRA_MUST_IN_SUBJECT_ID.
        Intent open = new Intent(app, LearningExchangeSpeakersActivity.class).putExtra(LearningExchangeSpeakersActivity.EXTRA_MUST_IN_SUBJECT_ID, 3702);
        // recreate() destroys the activity and rebuilds it from its saved state.
        LearningExchangeSpeakersActivity speakers = Robolectric.buildActivity(LearningExchangeSpeakersActivity.class, open).setup().recreate().get();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // restored first page is found by that tag.
        View asking = speakers.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_learning_exchange_detail_tab_body + ":0").getView();
        ListView rows = rows(asking, R.id.lv_learning_exchange_detail_speakers);
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 2 && rowShows(rows, 0, "陈洁"), 10000));
    }

    /** A topic's red packet is paid from the starter's wallet: refused while it is empty. */
    @Test
    public void redPacketOnlyFromTheWallet() throws Exception {
        LearningExchangeListActivity list = list();
        list.findViewById(R.id.tv_ok).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        AddOrEditLearningExchangeActivity form = started(list, AddOrEditLearningExchangeActivity.class, asked);
        fill(form, "护理技能竞赛有奖讨论", "说说你的备赛经验。", "技术", "共同学习");
        ((Switch) form.findViewById(R.id.sw_learning_exchange_detail_red_packet_open)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_learning_exchange_detail_red_package_total)).setText("50");
        ((EditText) form.findViewById(R.id.et_learning_exchange_detail_red_package_time)).setText("3");
        ((EditText) form.findViewById(R.id.et_learning_exchange_detail_red_package_percent)).setText("30");
        form.findViewById(R.id.btn_save).performClick();
        // The wallet is empty, so the save is refused with a toast and no subject row is written.
        assertTrue(ProgramHost.runUntil(() -> "内容和附件修改失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, standIn.server.row("subject", "Title", "护理技能竞赛有奖讨论"));

        JSONObject wallet = standIn.server.row("wallet", "UserId", 2);
        // Once the balance is raised to 8000, the same form is saved again.
        wallet.put("Balance", 8000);
        form.findViewById(R.id.btn_save).performClick();
        done(list, form, asked[0]);
        ListView topics = rows(list.getWindow().getDecorView(), R.id.lv_learning_exchange_list);
        assertTrue(ProgramHost.runUntil(() -> rowShows(topics, 0, "护理技能竞赛有奖讨论"), 10000));
        // The total of 50 is stored as 5000, a hundredfold.
        assertEquals(5000, standIn.server.row("subject", "Title", "护理技能竞赛有奖讨论").getJSONObject("RedPacket").getIntValue("RedPacketMaxMoney"));
        // Paying the packet takes 5000 from the wallet, leaving 8000 − 5000 = 3000.
        assertEquals(3000, wallet.getIntValue("Balance"));
        String grab = standIn.server.row("subject", "Title", "护理技能竞赛有奖讨论").getJSONObject("RedPacket").getString("GrabStareTime");
        // Keeping only the digits of GrabStareTime gives a time in milliseconds; its distance from
        // now, divided by 86400000 and rounded, should be the 3 days entered.
        assertEquals(3, Math.round((Long.parseLong(grab.replaceAll("\\D", "")) - System.currentTimeMillis()) / 86400000.0));
    }

    /** A member of the organisation who has no part in an open topic asks to speak in it first. */
    @Test
    public void speakingAskedForInAnOpenTopic() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // USERNAME is saved before entering, so this test runs as user 1 instead of the rule's
        // login.
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", "13800000001");
        Screens.main(app, MainActivity.class, 1002, true);
        assertTrue(ProgramHost.runUntil(() -> User.userid(app) == 1, 10000));
        LearningExchangeListActivity list = Robolectric.buildActivity(LearningExchangeListActivity.class).setup().get();
        ListView topics = rows(list.getWindow().getDecorView(), R.id.lv_learning_exchange_list);
        // User 1 sees only the one open topic.
        assertTrue(ProgramHost.runUntil(() -> count(topics) == 1 && rowShows(topics, 0, "新护士带教经验交流"), 10000));
        topics.performItemClick(null, 1, 0);
        LearningExchangeDetailActivity topic = Screens.next(list, LearningExchangeDetailActivity.class);
        Screens.sees(topic, "新护士带教经验交流");
        Button speak = page(topic, 1).findViewById(R.id.btn_learning_exchange_detail_reply_add);
        // For a member with no part in the topic, the reply button reads "申请发言".
        assertTrue(ProgramHost.runUntil(() -> "申请发言".contentEquals(speak.getText()), 10000));
        speak.performClick();
        assertTrue(ProgramHost.runUntil(() -> "发言待审核".contentEquals(speak.getText()), 10000));
        // The new speakuser row for user 1 has State 0, pending, compared with 1 once a request is
        // allowed.
        assertEquals(0, standIn.server.rows("speakuser").stream().filter(x -> x.getIntValue("UserId") == 1).findFirst().get().getIntValue("State"));
        speak.performClick();
        // While the request is pending, a second press opens no reply editor.
        assertEquals(null, shadowOf(topic).getNextStartedActivity());
        Screens.unanswered(standIn.server);
    }
}
