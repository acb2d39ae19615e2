package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2New;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static com.cms.peixun.modules.training.activity.TrainingAVDetailActivityTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face roll-calls while a plan's lesson is learnt: 王芳 (user 3), verified with a face
 * photo, continues the lesson of her plan that asks for roll-calls from the skill tab. Her phone
 * has a camera whose preview never starts here (Robolectric draws no surface), so accepting the
 * first roll-call falls back, as the dialog's code does, to the camera app, whose photo the face
 * service matches: the roll-call passes. She refuses the second, and lets the third run out; each
 * end is stored by the stand-in and written to the learning log. Leaving the player ends an open
 * roll-call's timer, as its onPause does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRollCallTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");

    @Test
    public void aRollCallPassesWithTheCameraAppsPhotoTheNextIsRefusedAndTheLastRunsOut() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        JSONObject plan = standIn.server.row("plan", "PlanId", 1);
        plan.put("IsNeedAuth", true);
        byte[] face = Files.readAllBytes(Screens.picture(app).toPath());
        TrainingAVDetailActivity player = openPlayer(app, face);

        DialogRollCall2New first = rollCall(player, null);
        first.getDialog().findViewById(R.id.btn_takePhoto).performClick();
        photo(player, () -> first.imagePath, face);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(first.getDialog().findViewById(R.id.rl_success), "点名成功"), 10000));
        assertTrue(ProgramHost.runUntil(() -> logged(Constants_LearnCourse.type_rollcall_auth_toserver), 10000));
        assertEquals(1, call(0).getIntValue("State"));

        DialogRollCall2New second = rollCall(player, first);
        second.getDialog().findViewById(R.id.btn_refusedPhoto).performClick();
        assertTrue(ProgramHost.runUntil(() -> "已拒绝点名".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ProgramHost.runUntil(() -> logged(Constants_LearnCourse.type_button_click_rollcall_reject), 10000));
        assertEquals(2, call(1).getIntValue("State"));

        plan.put("AuthCountDown", 2);
        rollCall(player, second);
        assertTrue(ProgramHost.runUntil(() -> logged(Constants_LearnCourse.type_rollcall_timeout), 10000));
        assertTrue(TrainingDetailNewActivityTest.shown(player, "点名延误提示"));
        assertTrue(ProgramHost.runUntil(() -> call(2).getIntValue("State") == 3, 10000));
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aRollCallTheServerTurnsDownIsNotSubmittedAsPassed() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        byte[] face = Files.readAllBytes(Screens.picture(app).toPath());
        TrainingAVDetailActivity player = openPlayer(app, face);

        DialogRollCall2New first = rollCall(player, null);
        call(0).put("State", 3); // the server has already ended this roll-call: its verify answers -1
        first.getDialog().findViewById(R.id.btn_takePhoto).performClick();
        photo(player, () -> first.imagePath, face);
        assertTrue(ProgramHost.runUntil(() -> shown(first, R.id.tv_status, "点名已结束(2秒后自动关闭)!"), 10000));
        assertTrue(ProgramHost.runUntil(() -> first.getDialog() == null, 10000));
        assertFalse(logged(Constants_LearnCourse.type_rollcall_auth_toserver));
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aFaceCheckAnsweredWithoutItsResultLetsTheRollCallBeTakenAgain() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        byte[] face = Files.readAllBytes(Screens.picture(app).toPath());
        TrainingAVDetailActivity player = openPlayer(app, face);

        DialogRollCall2New first = rollCall(player, null);
        standIn.server.rows("session").forEach(s -> s.put("Token", "ended")); // her login ends: the face service answers {code, msg} alone
        first.getDialog().findViewById(R.id.btn_takePhoto).performClick();
        photo(player, () -> first.imagePath, face);
        assertTrue(ProgramHost.runUntil(() -> first.getDialog().findViewById(R.id.btn_bindResignTap).isShown(), 10000));
        assertTrue(shown(first, R.id.tv_status, "拍照失败，请重新拍照后再试！"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && ProgramHost.shows(d.getWindow().getDecorView(), "正在点名...")));
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aRollCallThatAsksForACodePassesWithTheCodeTypedIn() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        JSONObject plan = standIn.server.row("plan", "PlanId", 1);
        plan.put("IsNeedAuth", true);
        plan.put("AuthVCode", "2468");
        byte[] face = Files.readAllBytes(Screens.picture(app).toPath());
        TrainingAVDetailActivity player = openPlayer(app, face);

        DialogRollCall2New first = rollCall(player, null);
        EditText code = first.getDialog().findViewById(R.id.et_input_val);
        assertTrue(code.isShown());
        first.getDialog().findViewById(R.id.btn_takePhoto).performClick(); // accepted before the code is typed
        photo(player, () -> first.imagePath, face);
        assertTrue(ProgramHost.runUntil(() -> "请输入验证码！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        code.setText("2468");
        first.getDialog().findViewById(R.id.btn_takePhoto).performClick();
        photo(player, () -> first.imagePath, face);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(first.getDialog().findViewById(R.id.rl_success), "点名成功"), 10000));
        assertEquals(1, call(0).getIntValue("State"));
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }

    private ActivityController<MainActivity> home;
    private ActivityController<TrainingAVDetailActivity> screen;

    /** User 3, whose face is on file, continues plan 1's course from the home page and closes
     *  the player's notice. */
    private TrainingAVDetailActivity openPlayer(Application app, byte[] face) throws Exception {
        JSONObject image = new JSONObject();
        image.put("Content", Base64.getEncoder().encodeToString(face));
        JSONObject verified = new JSONObject();
        verified.put("UserId", 3);
        verified.put("Status", 1);
        verified.put("FaceImage", standIn.server.insert("faceimage", "ImageId", image).get("ImageId"));
        standIn.server.insert("faceperson", null, verified);
        cameraWithoutPreview(app);
        String host = SharedPreferencesUtils.getInstance(app).getParam("HOST", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + host + ":" + standIn.server.port() + "/video/12.mp4"),
                new ShadowMediaPlayer.MediaInfo(2400 * 1000, 0));
        ProgramHost.enter(app, 1001, false);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity main = home.get();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.ll_learnling_catalog), "已学完25.0%"), 10000));
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        screen = Robolectric.buildActivity(TrainingAVDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        TrainingAVDetailActivity player = screen.get();
        assertTrue(TrainingDetailNewActivityTest.shown(player, "我知道了"));
        fragment(player.getSupportFragmentManager().getFragments(), DialogFragment.class).getDialog().findViewById(R.id.okBtn).performClick();
        return player;
    }

    /** A phone with a camera whose preview never starts here (Robolectric draws no surface), and
     *  a camera app, to which the roll-call dialogs fall back. */
    public static void cameraWithoutPreview(Application app) throws Exception {
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ComponentName cameraApp = new ComponentName("com.android.camera", "com.android.camera.Camera");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(cameraApp);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(cameraApp, capture);
    }

    /** The camera app a screen's dialog started takes the photo into the file the dialog named
     *  (its EXTRA_OUTPUT) and returns. */
    public static void photo(Activity screen, Supplier<String> file, byte[] photo) throws Exception {
        ShadowActivity.IntentForResult[] shot = {null};
        assertTrue("the camera app", ProgramHost.runUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) shot[0] = next;
            return shot[0] != null;
        }, 5000));
        Files.write(Paths.get(file.get()), photo);
        shadowOf(screen).receiveResult(shot[0].intent, Activity.RESULT_OK, null);
    }

    /** The roll-call dialog after another, once the lesson has played on to it. */
    private static DialogRollCall2New rollCall(FragmentActivity player, DialogRollCall2New before) throws Exception {
        DialogRollCall2New[] call = {null};
        assertTrue("a roll-call", ProgramHost.runUntil(() -> {
            call[0] = fragment(player.getSupportFragmentManager().getFragments(), DialogRollCall2New.class);
            boolean shown = call[0] != null && call[0] != before && call[0].getDialog() != null && call[0].getDialog().isShowing();
            if (!shown) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the lesson plays on a second
            return shown;
        }, 120000));
        return call[0];
    }

    /** Whether the dialog's view of that id is on screen with that text. */
    private static boolean shown(DialogRollCall2New call, int id, String text) {
        TextView view = call.getDialog() == null ? null : call.getDialog().findViewById(id);
        return view != null && view.isShown() && text.contentEquals(view.getText());
    }

    /** The stand-in's roll-call of plan 1 at that place in turn. */
    private JSONObject call(int turn) {
        return standIn.server.rows("rollcall").stream().filter(c -> c.getIntValue("PlanId") == 1).collect(Collectors.toList()).get(turn);
    }

    /** Whether the learning log holds the roll-call's end of that type for plan 1. */
    private static boolean logged(String type) {
        return RecordToDbUtils.queryNotUpload().stream().anyMatch(l -> (Constants_LearnCourse.type_popwindow + type).equals(l.getType())
                && "planId:1".equals(l.getContent()));
    }
}
