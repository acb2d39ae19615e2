package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MySpaceImageDetailActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.skills.activity.AssessmentActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.fragment.LiveCatalogFragment3;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson player, opened from a course's detail: a paid course's trial stops at the
 * trial limit; once the course is the student's (marked bought here), its lessons play in
 * LandLayoutVideo on the player stand-in, their learning is reported to the server stand-in and
 * kept there, the next lesson tapped plays by itself, and the quiz offered after the last is
 * handed in and marked.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingAVDetailActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    Application app;

    @Before
    public void start() throws Exception {
        app = Screens.begin(RuntimeEnvironment.getApplication());
    }

    /** The lesson's video, as the stand-in names it, plays for seconds. */
    private void video(int catalogId, int seconds) {
        String host = SharedPreferencesUtils.getInstance(app).getParam("HOST", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + host + ":" + standIn.server.port() + "/video/" + catalogId + ".mp4"),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    private JSONObject learnt(int catalogId) {
        return standIn.server.rows("learn").stream()
                .filter(l -> l.getIntValue("UserId") == 3 && l.getIntValue("CatalogId") == catalogId).findFirst().orElse(new JSONObject());
    }

    /** The student 王芳 opens the course from the home list and taps button (学习课程 or 试看). */
    private TrainingAVDetailActivity player(String course, int button) throws Exception {
        TrainingDetailNewActivity detail = TrainingDetailNewActivityTest.open(
                TrainingDetailNewActivityTest.main(app, "13800000003"), course);
        assertTrue(TrainingDetailNewActivityTest.shown(detail, button == R.id.tv_bindTry ? "购买8人 | 评分4分" : "学习课程"));
        detail.findViewById(button).performClick();
        return TrainingDetailNewActivityTest.next(detail, TrainingAVDetailActivity.class);
    }

    /** Puts on the device one app that views files of any type. */
    public static void fileViewer(Application app) throws Exception {
        ComponentName viewer = new ComponentName("cn.files.viewer", "cn.files.viewer.ViewActivity");
        IntentFilter any = new IntentFilter(Intent.ACTION_VIEW);
        any.addCategory(Intent.CATEGORY_DEFAULT);
        any.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, any);
    }

    static <T extends Fragment> T fragment(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = fragment(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    @Test
    public void aTrialStopsAtTheTrialLimit() throws Exception {
        video(2311, 1800);
        TrainingAVDetailActivity player = player("数控编程进阶", R.id.tv_bindTry);
        assertTrue(ProgramHost.runUntil(() -> learnt(2311).containsKey("StartTime"), 10000));
        for (int s = 0; s < 200 && !player.isFinishing(); s++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isFinishing());
        assertEquals("试看结束", ShadowToast.getTextOfLatestToast());
        assertEquals(false, learnt(2311).getBooleanValue("Finished"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void lessonsAreRecordedTheNextPlaysByItselfAndTheExamFollowsTheLast() throws Exception {
        JSONObject bought = new JSONObject();
        bought.put("UserId", 3);
        bought.put("CourseId", 2301);
        bought.put("DataType", 4);
        standIn.server.insert("coursebuy", null, bought);
        video(2311, 5);
        video(2312, 3);
        FragmentActivity player = player("数控编程进阶", R.id.tv_bindleadCourse);

        assertTrue(ProgramHost.runUntil(() -> learnt(2311).containsKey("StartTime"), 10000));
        assertTrue(ProgramHost.runUntil(() -> learnt(2311).getBooleanValue("Finished"), 30000));
        ListView lessons = fragment(player.getSupportFragmentManager().getFragments(), LiveCatalogFragment3.class)
                .getView().findViewById(R.id.listview);
        assertTrue(TrainingDetailNewActivityTest.shown(player, "第2节 循环指令编程"));
        ProgramHost.runUntil(() -> false, 1000);
        lessons.performItemClick(null, 1, 1);
        assertTrue(ProgramHost.runUntil(() -> learnt(2311).containsKey("StopTime") && learnt(2311).getIntValue("Duration") > 0, 10000));
        assertTrue(ProgramHost.runUntil(() -> learnt(2312).containsKey("StartTime"), 10000));
        assertTrue(ProgramHost.runUntil(() -> learnt(2312).getBooleanValue("Finished"), 30000));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "课程已结束，请完成问答考核"));

        // The quiz it offers, its first question answered rightly, is marked by the stand-in.
        Screens.dialog(player).findViewById(R.id.okBtn).performClick();
        QuestionActivity quiz = Screens.next(player, QuestionActivity.class);
        ViewPager pages = quiz.findViewById(R.id.view_pager);
        assertTrue(ProgramHost.runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3, 10000));
        Fragment first = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(0);
        ProgramHost.settle();
        String title = ((TextView) first.getView().findViewById(R.id.tv_title)).getText().toString();
        int right = standIn.server.rows("examquestion").stream().filter(q -> title.endsWith(q.getString("Title"))).findFirst().get().getString("Solution").charAt(0) - 'A';
        first.getView().findViewById(new int[]{R.id.ll_option1, R.id.ll_option2}[right]).performClick();
        for (int i = 0; i < 3; i++) quiz.findViewById(R.id.btn_next_question).performClick();
        Screens.dialog(quiz).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text)).getText().toString().endsWith(" 33.33分"), 10000));
        assertEquals(33.33, standIn.server.row("questionlog", "CourseId", 2301).getDoubleValue("AnswerScore"), 0.001);
        Screens.unanswered(standIn.server);
    }

    /** The courseware page from the player, on a device with one app that views files and
     *  the server at an address of its own, where the stand-in answers on port 80 too, as the
     *  app's files use HOST without the port: sound is downloaded from the stand-in and handed
     *  to the chooser, a picture opens in the image viewer, a video gets the code's "not yet"
     *  message. */
    @Test
    public void coursewareIsDownloadedAndOpened() throws Exception {
        fileViewer(app);
        InetAddress own = InetAddress.getByName("127.0.23.1");
        standIn.server.listen(new InetSocketAddress(own, standIn.server.port())).listen(new InetSocketAddress(own, 80));
        SharedPreferencesUtils.getInstance(app).saveParam("HOST", own.getHostAddress());
        video(11, 60);
        TrainingAVDetailActivity player = player("数控车床操作入门", R.id.tv_bindleadCourse);
        ProgramHost.settle();
        player.findViewById(R.id.tv_keJianText).performClick();
        KejianActivity kejian = TrainingDetailNewActivityTest.next(player, KejianActivity.class);
        ProgramHost.settle();
        ListView files = kejian.findViewById(R.id.listview);
        assertEquals(4, files.getAdapter().getCount());

        files.performItemClick(null, 3, 3);
        Intent[] chooser = {null};
        assertTrue(ProgramHost.runUntil(() -> chooser[0] != null || (chooser[0] = shadowOf(kejian).getNextStartedActivity()) != null, 10000));
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("cn.files.viewer", view.getPackage());
        assertEquals("安全操作讲解", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));

        files.performItemClick(null, 1, 1);
        Intent picture = shadowOf(kejian).getNextStartedActivity();
        assertEquals(MySpaceImageDetailActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("http://127.0.23.1/attachment/downloadpic/2302",
                picture.getStringArrayListExtra("pic_list").get(0));
        assertNotNull(ImageIO.read(new URL(picture.getStringArrayListExtra("pic_list").get(0)))); // a picture that shows

        files.performItemClick(null, 2, 2);
        assertEquals("PlayVideoActivity 暂未实现", ShadowToast.getTextOfLatestToast());
        Screens.unanswered(standIn.server);
    }

    /** The classroom assessment offered once a lesson is learnt: nothing typed is refused
     *  with the code's message; an answer with a photo from the camera is handed in and kept. */
    @Test
    public void theAssessmentIsAnsweredWithAPhotoAndHandedIn() throws Exception {
        // The seeded plan progress of this student (the skill tab's card) is set aside: the
        // course starts afresh at its first lesson.
        for (JSONObject l : standIn.server.rows("learn")) if (l.getIntValue("UserId") == 3 && l.getIntValue("CourseId") == 1) l.put("UserId", 0);
        video(11, 3);
        FragmentActivity player = player("数控车床操作入门", R.id.tv_bindleadCourse);
        assertTrue(TrainingDetailNewActivityTest.shown(player, "课程已结束，请完成课堂表现考核"));
        DialogFragment offer = fragment(player.getSupportFragmentManager().getFragments(), DialogFragment.class);
        offer.getDialog().findViewById(R.id.okBtn).performClick();
        AssessmentActivity assessment = TrainingDetailNewActivityTest.next(player, AssessmentActivity.class);
        ProgramHost.settle();
        Screens.sees(assessment, "满分：10.0");

        assessment.findViewById(R.id.tv_submit).performClick();
        assertTrue(ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请填写内容！"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) assessment.findViewById(R.id.et_input)).setText("床身、主轴箱、刀架");
        assessment.findViewById(R.id.photo).performClick();
        ProgramHost.settle();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        tap(menu, "使用相机拍照");
        ShadowActivity.IntentForResult camera = shadowOf(assessment).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(assessment).receiveResult(camera.intent, Activity.RESULT_OK, photo);
        assertTrue(ProgramHost.runUntil(() -> standIn.server.rows("attachment").stream()
                .anyMatch(a -> ".jpg".equals(a.getString("FileExt"))), 10000));
        ProgramHost.settle();
        assessment.findViewById(R.id.tv_submit).performClick();
        assertTrue(TrainingDetailNewActivityTest.shown(assessment, "提交成功"));
        JSONObject answer = standIn.server.rows("assessanswer").get(0);
        assertEquals(3, answer.getIntValue("UserId"));
        assertEquals(11, answer.getIntValue("CatalogId"));
        assertEquals("床身、主轴箱、刀架", answer.getString("Answers"));
        JSONObject uploaded = standIn.server.row("attachment", "id", answer.getString("AttachmentIds"));
        assertEquals(".jpg", uploaded.getString("FileExt"));
        Screens.unanswered(standIn.server);
    }

    /** Taps the view under root that reads text. */
    static void tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tap(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The comments under the player: an empty one is dropped before any request; one is
     *  posted from the reply bar; through the reply editor a comment is quoted, noted and the
     *  student's own edited; their own is sent again to the top, as is one written after it (a
     *  new comment, not a resend), whose copy is quoted and noted, and its 撤销重发 leaves the
     *  quote's label and the 批注 with the comment; a 批注 is edited in place and another deleted;
     *  the first is deleted and shows as deleted, as does the newest, whose number the next comment
     *  does not take; with more comments than a page, 跳转 to 第1条 lists the page from it. On a phone tall enough to list the comments under the player. */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void commentsArePostedQuotedNotedEditedPinnedAndDeleted() throws Exception {
        JSONObject bought = new JSONObject();
        bought.put("UserId", 3);
        bought.put("CourseId", 2301);
        standIn.server.insert("coursebuy", null, bought);
        video(2311, 600);
        FragmentActivity player = player("数控编程进阶", R.id.tv_bindleadCourse);
        ProgramHost.settle();
        player.findViewById(R.id.rl_reply).performClick();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "循环指令的例子能再多一些吗？"));

        EditText bar = player.findViewById(R.id.et_reply_content);
        player.findViewById(R.id.tv_send).performClick();
        ProgramHost.settle();
        assertEquals(2, standIn.server.rows("coursereply").size());
        bar.setText("G01是什么意思？");
        player.findViewById(R.id.tv_send).performClick();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "G01是什么意思？"));
        JSONObject mine = standIn.server.row("coursereply", "ReplyContent", "G01是什么意思？");
        assertEquals(3, mine.getIntValue("UserId"));

        edit(player, "G代码这一节讲得很清楚，已经能看懂程序了。", "引用(第1)条", "同感。");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "引用第(1)条"));
        assertEquals("2301", standIn.server.row("coursereply", "ReplyContent", "同感。").getString("RefContent"));
        edit(player, "循环指令的例子能再多一些吗？", "添加批注", "我也想要更多例子。");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "我也想要更多例子。"));
        JSONObject note = standIn.server.row("coursecomment", "Contents", "我也想要更多例子。");
        assertEquals(2302, note.getIntValue("ReplyId"));
        edit(player, "我也想要更多例子。", "编辑批注(第2)条", "我想要更多循环指令的例子。");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "我想要更多循环指令的例子。"));
        assertEquals("我想要更多循环指令的例子。", note.getString("Contents"));
        assertEquals(4, standIn.server.rows("coursereply").size());
        edit(player, "G01是什么意思？", "编辑", "G01和G00有什么区别？");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "G01和G00有什么区别？"));
        assertEquals("G01和G00有什么区别？", mine.getString("ReplyContent"));

        choose(player, "G01和G00有什么区别？", "重发");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "重发第3条"));
        assertEquals(2, standIn.server.rows("coursereply").stream().filter(c -> c.getIntValue("BaseId") == mine.getIntValue("ReplyId")).count());
        bar.setText("G02是什么意思？");
        player.findViewById(R.id.tv_send).performClick();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "G02是什么意思？"));
        choose(player, "G02是什么意思？", "重发");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "重发第6条"));
        edit(player, "G02是什么意思？", "引用(第6)条", "G02是顺时针圆弧。");
        edit(player, "G02是什么意思？", "添加批注", "注意圆弧方向。");
        choose(player, "G02是什么意思？", "撤销重发");
        assertTrue(ProgramHost.runUntil(() -> !TrainingDetailNewActivityTest.shownNow(player, "重发第6条"), 5000));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "引用第(6)条"));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "注意圆弧方向。"));
        choose(player, "注意圆弧方向。", "删除");
        assertTrue(ProgramHost.runUntil(() -> !TrainingDetailNewActivityTest.shownNow(player, "注意圆弧方向。") && TrainingDetailNewActivityTest.shownNow(player, "G02是什么意思？"), 10000));
        assertTrue(standIn.server.rows("coursecomment").stream().noneMatch(n -> "注意圆弧方向。".equals(n.getString("Contents"))));
        choose(player, "G01和G00有什么区别？", "删除");
        assertTrue(TrainingDetailNewActivityTest.shown(player, "该回复已被删除"));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "第3条"));
        assertFalse(TrainingDetailNewActivityTest.shownNow(player, "G01和G00有什么区别？"));
        assertEquals(2, standIn.server.rows("coursereply").stream().filter(c -> c.getIntValue("BaseId") == mine.getIntValue("ReplyId") && c.getBooleanValue("IsDel")).count());
        // The newest comment deleted keeps its number: the next one written gets the one after.
        choose(player, "G02是顺时针圆弧。", "删除");
        assertTrue(ProgramHost.runUntil(() -> !TrainingDetailNewActivityTest.shownNow(player, "G02是顺时针圆弧。") && TrainingDetailNewActivityTest.shownNow(player, "G02是什么意思？"), 10000));
        bar.setText("G03是什么意思？");
        player.findViewById(R.id.tv_send).performClick();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "G03是什么意思？"));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "第9条"));
        assertTrue(TrainingDetailNewActivityTest.shownNow(player, "第8条"));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "去评论"));
        for (int no = 10; no <= 12; no++) {
            JSONObject more = standIn.server.row("coursereply", "ReplyId", 2302).clone();
            more.put("GlobalNo", no);
            more.put("BaseNo", no);
            standIn.server.insert("coursereply", "ReplyId", more).put("BaseId", more.get("ReplyId"));
        }
        tap(player.getWindow().getDecorView(), "去评论");
        View go = Screens.dialog(player);
        ((EditText) go.findViewById(R.id.et_go)).setText("1");
        go.findViewById(R.id.okBtn).performClick();
        ProgramHost.settle();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "G代码这一节讲得很清楚，已经能看懂程序了。"));
        Screens.unanswered(standIn.server);
    }

    /** Taps the comment or 批注 reading text, then the menu item; a question asked is confirmed. */
    private void choose(FragmentActivity player, String text, String item) throws Exception {
        View[] row = {null};
        find(player.getWindow().getDecorView(), text, row);
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        row[0].performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        tap(menu, item);
        ProgramHost.settle();
        DialogFragment ask = fragment(player.getSupportFragmentManager().getFragments(), DialogFragment.class);
        if (ask != null && ask.getDialog() != null && ask.getDialog().isShowing()) ask.getDialog().findViewById(R.id.okBtn).performClick();
        ProgramHost.settle();
    }

    /** Chooses the menu item on the comment and writes typed in the reply editor it opens. */
    private void edit(FragmentActivity player, String text, String item, String typed) throws Exception {
        choose(player, text, item);
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        while (!ReplyActivity.class.getName().equals(started.intent.getComponent().getClassName()))
            started = shadowOf(player).getNextStartedActivityForResult();
        ReplyActivity editor = org.robolectric.Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_input)).setText(typed);
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(player).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ProgramHost.settle();
    }

    static void find(View root, String text, View[] found) {
        if (found[0] == null && root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) found[0] = root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), text, found);
    }
}
