package com.cms.peixun.modules.living;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.lifecycle.Lifecycle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.reply.ReplyBarView;
import com.cms.peixun.BaseApplication;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.entertainment.activity.LivingListActivity;
import com.cms.peixun.modules.living.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.peixun.modules.skills.activity.PlanCourseDetailActivity;
import com.cms.peixun.modules.skills.activity.PlanListActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.cms.peixun.modules.training.activity.PlanRollCallTest;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2New;
import com.tencent.trtc.RoomMembers;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import com.lzy.okgo.OkGo;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student 刘洋 (13702400001) joining the live class 数控编程直播 of 李强 from the skill tab
 * of the enterprise main screen (his class, its plan, the live course's 参加培训): the room's
 * presenter, audience and chat so far; a message said and one of the teacher's, both shown as the
 * push service passes them on and kept for the room; the teacher's video when the teacher (another member of
 * the TRTC room) comes in; and leaving the room. The room's learning time reported, the lesson's
 * quiz once the teacher has left, the face roll-call of a plan that asks for it, and the purchase
 * gate of a broadcast entered from the personal live list.
 * Asking the teacher to link the microphone: refused without link-mic minutes and while the
 * teacher forbids it; asked, allowed by the teacher, the student's camera on, and ended; a request
 * called off before it is sent, and one the teacher refuses.
 * 李强 hosting it from the course page's 开始直播 (his live course in the home tab's list):
 * refused without audio/video minutes; started with the camera on, one student's link-mic request
 * allowed and that of 郑凯, who holds the course, refused by his name, and stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13702400001");

    private static final String ROOM = "root/1001/trtc/room/2401/msg";
    private final List<ActivityController<LivingActivity>> rooms = new ArrayList<>();

    /** Every room opened is left and closed before the stand-in goes: leaving (onPause) is
     *  answered, which stops the room's learning timer, and nothing of it runs on. */
    @After
    public void leaveTheRooms() throws Exception {
        for (ActivityController<LivingActivity> room : rooms) {
            if (room.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) room.pause();
            room.stop().destroy();
        }
        ProgramHost.settle();
    }

    /** The live room of chapter 2401 behind the enterprise main screen, with the extras the skill
     *  tab's goLive gives it (its continue-learning card hides itself when the last chapter is
     *  live, FragmentSkill.showLearningView), once its audience is in. */
    private ActivityController<LivingActivity> open(MainActivity main) throws Exception {
        Intent intent = new Intent(main, LivingActivity.class).putExtra("catalogid", 2401).putExtra("planId", 2401)
                .putExtra("courseId", 2401).putExtra("coursetype", 1).putExtra("islianmailive", true);
        return inRoom(intent, 3);
    }

    /** The room the intent opens, once its audience (of the size given) is in. The push
     *  connection the main screen started is up first, as on a phone: the room subscribes to its
     *  topics once, on entering. */
    private ActivityController<LivingActivity> inRoom(Intent intent, int audience) throws Exception {
        assertTrue(ProgramHost.runUntil(() -> BaseApplication.getInstance().getMqttManager().isMqttConnected(), 15000));
        ActivityController<LivingActivity> controller = Robolectric.buildActivity(LivingActivity.class, intent).setup();
        rooms.add(controller);
        ListView users = ((PullToRefreshListView) controller.get().findViewById(R.id.lv_userslist)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(users) == audience, 15000));
        ProgramHost.runUntil(() -> false, 500);
        return controller;
    }

    /** The student's way in from the skill tab: his class, its plan, the plan's live course and
     *  the course page's 参加培训. */
    private ActivityController<LivingActivity> fromPlan(MainActivity main) throws Exception {
        PlanListActivity plans = tap(main, Screens.view(main, R.id.listview_class), "数控编程提升班", PlanListActivity.class);
        PlanDetailActivity plan = tap(plans, plans.findViewById(R.id.listview), "[PX002401]数控编程提升计划", PlanDetailActivity.class);
        PlanCourseDetailActivity course = tap(plan, plan.findViewById(R.id.listview), "数控编程直播课", PlanCourseDetailActivity.class);
        Screens.sees(course, "参加培训");
        course.findViewById(R.id.btn_bindleadCourse).performClick();
        Intent live = shadowOf(course).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), live.getComponent().getClassName());
        return inRoom(live, 3);
    }

    /** The course page's 开始直播, as its teacher sees it, and the room it opens (its audience with
     *  郑凯, who holds the course). */
    private ActivityController<LivingActivity> host(TrainingDetailNewActivity course) throws Exception {
        TextView start = course.findViewById(R.id.tv_bindleadCourse);
        assertTrue(ProgramHost.runUntil(() -> "开始直播".contentEquals(start.getText()), 10000));
        start.performClick();
        Intent live = shadowOf(course).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), live.getComponent().getClassName());
        return inRoom(live, 4);
    }

    /** Taps the list's row showing text once it shows; the screen the row opens. */
    private static <T extends Activity> T tap(Activity screen, AdapterView<?> list, String text, Class<T> type) throws Exception {
        assertTrue(text, ProgramHost.runUntil(() -> Screens.tap(list, text), 10000));
        return Screens.next(screen, type);
    }

    /** The room left and opened again once the user has bought audio/video minutes (given here). */
    private ActivityController<LivingActivity> reopen(MainActivity main, ActivityController<LivingActivity> left, int userId) throws Exception {
        left.pause();
        minutes(userId);
        return open(main);
    }

    /** An hour of audio/video minutes bought by the user (given here). */
    private void minutes(int userId) {
        JSONObject minutes = new JSONObject();
        minutes.put("UserId", userId);
        minutes.put("Minutes", 60);
        standIn.server.insert("trtcminutes", null, minutes);
    }

    /** A room message from the teacher's app: a link-mic command as LivingActivity.sendMsg builds it. */
    private static void teacherSays(String desc, String data) throws Exception {
        says("13800000002", "2", desc, data);
    }

    /** A link-mic command from another member's app. */
    private static void says(String account, String userId, String desc, String data) throws Exception {
        JSONObject command = new JSONObject();
        command.put("cmd", "linkmic");
        command.put("data", data);
        JSONObject elem = new JSONObject();
        elem.put("elem_type", 3);
        elem.put("custom_elem_data", command.toJSONString());
        elem.put("custom_elem_desc", desc);
        JSONArray elems = new JSONArray();
        elems.add(elem);
        JSONObject message = new JSONObject();
        message.put("message_sender", userId);
        message.put("message_elem_array", elems.toJSONString());
        MqttClient teacher = new MqttClient("wss://push.prod-training.example/push/wxmp?t=android-wlxt-app", account, new MemoryPersistence());
        teacher.connect();
        teacher.publish(ROOM, message.toJSONString().getBytes("UTF-8"), 1, false);
        teacher.disconnect();
    }

    /** OK in the confirmation the screen shows. */
    private static void confirm(FragmentActivity room) {
        press(room, R.id.okBtn);
    }

    /** The button of the confirmation the screen shows. */
    private static void press(FragmentActivity room, int button) {
        room.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> shown = room.getSupportFragmentManager().getFragments();
        ((DialogFragment) shown.get(shown.size() - 1)).getDialog().findViewById(button).performClick();
    }

    /** Waits until the screen asks, in a confirmation, what text says. */
    private static void asks(FragmentActivity room, String text) throws InterruptedException {
        assertTrue(text, ProgramHost.runUntil(() -> room.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ProgramHost.shows(((DialogFragment) f).getDialog().getWindow().getDecorView(), text)), 10000));
    }

    /** The room's kept messages whose content holds text. */
    private long kept(String text) {
        return standIn.server.rows("trtcmsg").stream().filter(m -> m.getString("Elems").contains(text)).count();
    }

    /** The room's learning time reported by its timer, and the lesson's quiz asked for once
     *  the teacher leaves the room, answered in part and marked. */
    @Test
    public void theRoomReportsLearningTimeAndAsksForTheQuiz() throws Exception {
        // The lesson asks the two questions seeded for it (the seeded lesson asks none).
        standIn.server.row("catalog", "CatalogId", 2401).put("QuestionCount", 2);
        ActivityController<LivingActivity> controller = fromPlan(Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1001, false));
        LivingActivity room = controller.get();
        // The timer ticks each second and reports at the 30th: its count is moved on to the 29th.
        assertTrue(ProgramHost.runUntil(() -> room.timer_LearningTimeout != null, 10000));
        room.learnTime = 29;
        JSONObject learnt = standIn.server.row("learn", "UserId", 2401);
        assertTrue(ProgramHost.runUntil(() -> learnt.getIntValue("Duration") > 0, 10000));
        long sinceStart = System.currentTimeMillis() / 1000
                - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 08:00:00").getTime() / 1000;
        assertTrue(Math.abs(sinceStart - learnt.getIntValue("Duration")) < 60);

        TRTCCloud teacher = RoomMembers.create();
        teacher.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "2", "sig-2", 2401, "", ""), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        ProgramHost.settle();
        teacher.exitRoom();
        asks(room, "课程已结束，请完成问答考核");
        confirm(room);
        ActivityController<QuestionActivity> quiz = Robolectric.buildActivity(QuestionActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        ViewPager pages = quiz.get().findViewById(R.id.view_pager);
        assertTrue(ProgramHost.runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2, 10000));
        ProgramHost.settle();
        for (int i = 0; i < 2; i++) {
            Fragment page = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i);
            ProgramHost.settle();
            if (((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString().endsWith("G01指令表示哪种运动？"))
                page.getView().findViewById(R.id.ll_option1).performClick();
            quiz.get().findViewById(R.id.btn_next_question).performClick();
        }
        ProgramHost.settle();
        asks(quiz.get(), "您还没有答完所有的题目，确认现在交卷吗？");
        confirm(quiz.get());
        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text)).getText().toString().endsWith(" 50.00分"), 10000));
        JSONObject paper = standIn.server.row("questionlog", "PlanId", 2401);
        assertEquals(50, paper.getDoubleValue("AnswerScore"), 0.01);
        assertEquals(2401, paper.getIntValue("CatalogId"));
        quiz.pause().stop().destroy();
        // Left while the network is gone: the learning timer stops all the same.
        ProgramHost.pointAt(RuntimeEnvironment.getApplication(), 9);
        controller.pause();
        assertTrue(ProgramHost.runUntil(() -> room.timer_LearningTimeout == null, 5000));
        Screens.unanswered(standIn.server);
    }

    /** The live class's face roll-call: with the plan asking for roll-calls (set here, as PlanRollCallTest
     *  does) and the student's face verified, the room tells the student of them, asks the stand-in when one is due and opens it;
     *  the student refuses it. */
    @Test
    public void theRoomCallsTheRollWhenThePlanAsks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        standIn.server.row("plan", "PlanId", 2401).put("IsNeedAuth", true);
        JSONObject image = new JSONObject();
        image.put("Content", Base64.getEncoder().encodeToString(Files.readAllBytes(Screens.picture(app).toPath())));
        JSONObject verified = new JSONObject(); // 刘洋's face verified with the face service
        verified.put("UserId", 2401);
        verified.put("Status", 1);
        verified.put("FaceImage", standIn.server.insert("faceimage", "ImageId", image).get("ImageId"));
        standIn.server.insert("faceperson", null, verified);
        PlanRollCallTest.cameraWithoutPreview(app);
        LivingActivity room = fromPlan(Screens.main(app, MainActivity.class, 1001, false)).get();
        asks(room, "温馨提示");
        confirm(room);
        DialogRollCall2New[] call = {null};
        assertTrue(ProgramHost.runUntil(() -> (call[0] = (DialogRollCall2New) room.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogRollCall2New).findFirst().orElse(null)) != null && call[0].getDialog() != null, 20000));
        JSONObject opened = standIn.server.row("rollcall", "PlanId", 2401);
        assertEquals(2401, opened.getIntValue("CatalogId"));
        assertEquals(0, opened.getIntValue("State"));
        call[0].getDialog().findViewById(R.id.btn_refusedPhoto).performClick();
        assertTrue(ProgramHost.runUntil(() -> "已拒绝点名".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, opened.getIntValue("State"));
        Screens.unanswered(standIn.server);
    }

    /** The live room's purchase gate: 韩雪 of 乐享直播 joins 高远's broadcast from the personal live list (a
     *  dead entry, started from an intent behind the main screen); the room takes the course for her first (free, so she
     *  is enrolled) and then lets her in. */
    @Test
    public void aViewerIsEnrolledInTheBroadcastOnEntering() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", "13702450001");
        Screens.main(app, MainActivity.class, 2450, false);
        assertTrue(ProgramHost.runUntil(() -> BaseApplication.getInstance().getMqttManager().isMqttConnected(), 15000));
        LivingListActivity list = Robolectric.buildActivity(LivingListActivity.class, new Intent(app, LivingListActivity.class)).setup().get();
        GridView lives = list.findViewById(R.id.gv_living_courseList);
        assertTrue(ProgramHost.runUntil(() -> Screens.tap(lives, "吉他弹唱直播"), 10000));
        assertTrue(ProgramHost.runUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
        assertEquals(null, standIn.server.row("coursebuy", "UserId", 2450));
        ActivityController<LivingActivity> controller = Robolectric.buildActivity(LivingActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        rooms.add(controller);
        TextView presenter = controller.get().findViewById(R.id.tv_name);
        assertTrue(ProgramHost.runUntil(() -> "高远".contentEquals(presenter.getText()), 10000));
        assertEquals(2450, standIn.server.row("coursebuy", "UserId", 2450).getIntValue("CourseId"));
        assertEquals(2450, standIn.server.row("trtconline", "UserId", 2450).getIntValue("RoomId"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aStudentAsksToLinkTheMicrophone() throws Exception {
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1001, false);
        ActivityController<LivingActivity> controller = open(main);
        controller.get().findViewById(R.id.iv_lianmai).performClick();
        assertEquals("您没有连麦时长", ShadowToast.getTextOfLatestToast());
        controller = reopen(main, controller, 2401);
        LivingActivity room = controller.get();
        teacherSays("全员禁止连麦", "2|2|ban|2401");
        ProgramHost.runUntil(() -> false, 1000);
        room.findViewById(R.id.iv_lianmai).performClick();
        assertEquals("不允许连麦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, kept("请求连麦"));

        teacherSays("开启连麦", "2|2|open|2401");
        ProgramHost.runUntil(() -> false, 1000);
        room.findViewById(R.id.iv_lianmai).performClick();
        confirm(room);
        assertEquals("请求成功耐心等待", ShadowToast.getTextOfLatestToast());
        assertTrue(ProgramHost.runUntil(() -> kept("2|2401|request|2401") == 1, 10000));

        teacherSays("允许连麦", "2|2401|apply|2401");
        TRTCVideoLayoutManager videos = room.findViewById(R.id.trtc_video_view_layout);
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2401", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) != null, 10000));

        room.findViewById(R.id.iv_lianmai).performClick();
        confirm(room);
        assertTrue(ProgramHost.runUntil(() -> kept("2|2401|finish|2401") == 1, 10000));
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2401", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) == null, 10000));

        // A request called off in its confirmation sends nothing; one sent is refused by the teacher.
        room.findViewById(R.id.iv_lianmai).performClick();
        press(room, R.id.cancelBtn);
        room.findViewById(R.id.iv_lianmai).performClick();
        confirm(room);
        assertTrue(ProgramHost.runUntil(() -> kept("2|2401|request|2401") == 2, 10000));
        teacherSays("拒绝连麦", "2|2401|reject|2401");
        assertTrue(ProgramHost.runUntil(() -> "您的请求被拒绝".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(2, kept("2|2401|request|2401"));
        controller.pause();
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("trtconline", "UserId", 2401) == null, 10000));
        ProgramHost.settle();
        Screens.unanswered(standIn.server);
    }

    /** 李强 signed in, on his course 数控编程直播课, which 郑凯 holds. */
    private TrainingDetailNewActivity theTeachersLiveCourse() throws Exception {
        SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).saveParam("USERNAME", "13800000002");
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1001, false);
        Screens.tab(main, 0);
        TrainingDetailNewActivity course = tap(main, main.findViewById(R.id.listview), "数控编程直播课", TrainingDetailNewActivity.class);
        JSONObject buyer = new JSONObject(); // 郑凯 holds the course (given here)
        buyer.put("UserId", 2301);
        buyer.put("CourseId", 2401);
        buyer.put("DataType", 2);
        standIn.server.insert("coursebuy", null, buyer);
        return course;
    }

    @Test
    public void theTeacherHostsTheLiveClass() throws Exception {
        TrainingDetailNewActivity course = theTeachersLiveCourse();
        ActivityController<LivingActivity> controller = host(course);
        assertEquals("音视频时长已用完", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause();
        minutes(2);
        controller = host(course);
        LivingActivity room = controller.get();
        TextView start = room.findViewById(R.id.btn_changeLiveState);
        start.performClick();
        assertEquals("结束直播", start.getText().toString());
        TRTCVideoLayoutManager videos = room.findViewById(R.id.trtc_video_view_layout);
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) != null, 10000));

        says("13702400001", "2401", "请求连麦", "2|2401|request|2401");
        asks(room, "刘洋向你发起连麦申请");
        confirm(room);
        assertTrue(ProgramHost.runUntil(() -> kept("2|2401|apply|2401") == 1, 10000));
        says("13702300001", "2301", "请求连麦", "2|2301|request|2401");
        asks(room, "郑凯向你发起连麦申请");
        press(room, R.id.cancelBtn);
        assertTrue(ProgramHost.runUntil(() -> kept("2|2301|reject|2401") == 1, 10000));
        // 刘洋's link-mic ended from the room's link-mic list.
        room.findViewById(R.id.tv_lianmai_list).performClick();
        ListView linked = ((PullToRefreshListView) room.findViewById(R.id.lv_userslist)).getRefreshableView();
        android.view.View row = linked.getAdapter().getView(Screens.position(linked, "刘洋"), null, linked);
        assertTrue(ProgramHost.shows(row, "结束连麦"));
        row.findViewById(R.id.btn_right).performClick();
        assertTrue(ProgramHost.runUntil(() -> kept("2|2401|finish|2401") == 1, 10000));

        start.performClick();
        assertEquals("开始直播", start.getText().toString());
        assertTrue(ProgramHost.runUntil(() -> kept("直播结束") == 1 && standIn.server.row("trtconline", "UserId", 2) == null, 10000));
        controller.pause();
        ProgramHost.settle();
        Screens.unanswered(standIn.server);
    }

    /** 李强 muting 刘洋 in his room through the user list's operation (no row offers it yet): it goes
     *  to the IM console (caught here, no stand-in serves it) with contenttype=json in the URL and
     *  the command as the JSON body. */
    @Test
    public void theTeacherMutesAStudent() throws Exception {
        TrainingDetailNewActivity course = theTeachersLiveCourse();
        minutes(2);
        LivingActivity room = host(course).get();
        List<okhttp3.Request> console = new CopyOnWriteArrayList<>();
        List<String> bodies = new CopyOnWriteArrayList<>();
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            okhttp3.Request sent = chain.request();
            if (!"console.tim.qq.com".equals(sent.url().host())) return chain.proceed(sent);
            Buffer body = new Buffer();
            sent.body().writeTo(body);
            bodies.add(body.readUtf8());
            console.add(sent);
            return new okhttp3.Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{\"ActionStatus\":\"OK\",\"ErrorCode\":0}")).build();
        }).build());
        room.userlistAdapter.userOperationListener.userOperation("禁言", 2401);
        assertTrue(ProgramHost.runUntil(() -> console.size() == 1, 10000));
        assertEquals("json", console.get(0).url().queryParameter("contenttype"));
        assertEquals(room.userSig, console.get(0).url().queryParameter("usersig"));
        assertEquals("application/json; charset=utf-8", String.valueOf(console.get(0).body().contentType()));
        JSONObject command = JSONObject.parseObject(bodies.get(0));
        assertEquals("2401 2401 60", command.getString("GroupId") + " " + command.getString("Members_Account") + " " + command.getString("ShutUpTime"));
    }

    @Test
    public void aStudentJoinsTheLiveClass() throws Exception {
        ActivityController<LivingActivity> controller = fromPlan(Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1001, false));
        LivingActivity room = controller.get();

        ListView chat = room.findViewById(R.id.lv_im_msg);
        assertTrue(ProgramHost.runUntil(() -> chat.getAdapter().getCount() == 2, 10000));
        assertEquals("李强", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(ProgramHost.shows(chat.getAdapter().getView(1, null, chat), "陈晨：老师好"));
        assertEquals("学员 ： 1/3", ((TextView) room.findViewById(R.id.tv_online_num)).getText().toString());
        assertEquals(2401, standIn.server.row("trtconline", "RoomId", 2401).getIntValue("UserId"));

        ReplyBarView bar = room.findViewById(R.id.reply_content_ll);
        bar.getEditText().setText("老师，G01是直线插补吗");
        bar.findViewById(R.id.tv_send).performClick();
        MqttClient teacher = new MqttClient("wss://push.prod-training.example/push/wxmp?t=android-wlxt-app", "13800000002", new MemoryPersistence());
        teacher.connect();
        teacher.publish("root/1001/trtc/room/2401/msg",
                "{\"message_sender\":\"2\",\"message_unique_id\":2499,\"message_elem_array\":\"[{\\\"elem_type\\\":0,\\\"text_elem_content\\\":\\\"是的\\\"}]\"}"
                        .getBytes("UTF-8"), 1, false);
        teacher.disconnect();
        assertTrue(ProgramHost.runUntil(() -> chat.getAdapter().getCount() == 4
                && Screens.position(chat, "刘洋：老师，G01是直线插补吗") >= 0 && Screens.position(chat, "李强：是的") >= 0, 10000));
        assertTrue(ProgramHost.runUntil(() -> standIn.server.rows("trtcmsg").stream().filter(m -> "2401".equals(m.getString("RoomId"))).count() == 4, 10000));
        assertTrue(standIn.server.row("trtcmsg", "UserId", 2401).getString("Elems").contains("G01是直线插补吗"));

        TRTCCloud camera = RoomMembers.create();
        camera.enterRoom(new TRTCCloudDef.TRTCParams(1400000001, "2", "sig-2", 2401, "", ""), TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        camera.startLocalPreview(true, null);
        camera.startLocalAudio();
        TRTCVideoLayoutManager videos = room.findViewById(R.id.trtc_video_view_layout);
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) != null, 10000));
        camera.exitRoom();

        controller.pause();
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("trtconline", "RoomId", 2401) == null, 10000));
        Screens.unanswered(standIn.server);
    }
}
