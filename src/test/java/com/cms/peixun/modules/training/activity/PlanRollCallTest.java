package com.cms.peixun.modules.training.activity;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2New;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static com.cms.peixun.modules.training.activity.TrainingAVDetailActivityTest.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face roll-call while a plan's lesson is learnt (J032), on a phone whose camera's preview
 * never starts here (Robolectric draws no surface): 王芳 (user 3), verified, continues the lesson
 * of her plan that asks for roll-calls from the skill tab; she refuses the roll-call, which is
 * reported to the stand-in and written to the learning log.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanRollCallTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");

    @Test
    public void aRollCallIsRefusedAndTheNextRunsOut() throws Exception {
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        JSONObject verified = new JSONObject();
        verified.put("UserId", 3);
        verified.put("Status", 1);
        standIn.server.insert("faceperson", null, verified);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        String host = SharedPreferencesUtils.getInstance(app).getParam("HOST", "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + host + ":" + standIn.server.port() + "/video/12.mp4"),
                new ShadowMediaPlayer.MediaInfo(2400 * 1000, 0));
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.ll_learnling_catalog), "已学完25.0%"), 10000));
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        TrainingAVDetailActivity player = Screens.next(main, TrainingAVDetailActivity.class);
        assertTrue(TrainingDetailNewActivityTest.shown(player, "我知道了"));
        fragment(player.getSupportFragmentManager().getFragments(), DialogFragment.class).getDialog().findViewById(R.id.okBtn).performClick();

        rollCall(player).getDialog().findViewById(R.id.btn_refusedPhoto).performClick();
        assertTrue(ProgramHost.runUntil(() -> "已拒绝点名".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ProgramHost.runUntil(() -> logged(Constants_LearnCourse.type_button_click_rollcall_reject), 5000));
        assertEquals(2, standIn.server.rows("rollcall").get(0).getIntValue("State"));
    }

    /** The roll-call dialog, once the lesson has played on to it. */
    private static DialogRollCall2New rollCall(FragmentActivity player) throws Exception {
        for (int s = 0; s < 120; s++) {
            DialogRollCall2New call = fragment(player.getSupportFragmentManager().getFragments(), DialogRollCall2New.class);
            if (call != null && call.getDialog() != null && call.getDialog().isShowing()) return call;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        throw new AssertionError("no roll-call");
    }

    /** Whether the learning log holds the roll-call's end of that type for plan 1. */
    private static boolean logged(String type) {
        return RecordToDbUtils.queryNotUpload().stream().anyMatch(l -> (Constants_LearnCourse.type_popwindow + type).equals(l.getType())
                && "planId:1".equals(l.getContent()));
    }
}
