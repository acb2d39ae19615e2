package com.cms.activity.person;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cms.activity.ReplyActivity;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.TradeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher profile form's pickers: the trade picker starts from the profile's trades and hands
 * back the checked ones; the video editor (ReplyActivity in video-only mode) opens the recorder,
 * which on this camera-less machine ends cancelled, and a recording delivered as the recorder
 * delivers it ("ffmpeg" broadcast) is uploaded and comes back as the profile's video path.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfoPickersTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private ModifyInfoActivity openProfile() {
        Intent intent = new Intent(app, ModifyInfoActivity.class).putExtra("info",
                "{\"UserId\":1,\"RealName\":\"张明\",\"Sex\":1,\"Trade\":\"制造业\",\"Trades\":[\"制造业\"]}");
        return Robolectric.buildActivity(ModifyInfoActivity.class, intent).setup().get();
    }

    @Test
    public void tradePickerHandsBackTheCheckedTrades() {
        ModifyInfoActivity profile = openProfile();
        profile.findViewById(R.id.iv_add_trade).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(TradeActivity.class.getName(), started.intent.getComponent().getClassName());

        TradeActivity picker = Robolectric.buildActivity(TradeActivity.class, started.intent).setup().get();
        LinearLayout boxes = picker.findViewById(R.id.container_ll);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            assertEquals(box.getText().toString().equals("制造业"), box.isChecked());
            if (box.getText().toString().equals("建筑业")) box.setChecked(true);
        }
        picker.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("制造业,建筑业", result.getStringExtra("typenames"));

        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(2, profile.layout_trades.getChildCount());
        assertEquals(2, profile.keTeacherInfo.Trades.length);
    }

    @Test
    public void recordedVideoIsUploadedAndBecomesTheProfileVideo() throws Exception {
        ModifyInfoActivity profile = openProfile();
        profile.findViewById(R.id.tv_no_video).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), started.intent.getComponent().getClassName());

        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ContentFragment content = (ContentFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals(View.GONE, editor.findViewById(R.id.et_input).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.photo).getVisibility());

        // The recorder opens with the file to write; without a camera it ends cancelled.
        editor.findViewById(R.id.video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult record = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(FFmpegRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        FFmpegRecordActivity recorder = Robolectric.buildActivity(FFmpegRecordActivity.class, record.intent).setup().get();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertEquals("", content.getAttIds());

        // A recording as a device delivers it.
        File video = new File(record.intent.getStringExtra("file"));
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        app.sendBroadcast(new Intent("ffmpeg").setPackage(app.getPackageName()).putExtra("path", video.getPath()));
        // the editor uploads a delivered file 800 ms later (by the main looper's clock)
        assertTrue(ProgramHost.runUntil(() -> content.getAttIds().matches("\\d+"), 10000));

        editor.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        String videoUrl = "/up/" + content.getAttIds() + ".mp4";
        assertEquals(videoUrl, result.getStringExtra("videoUrl"));

        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(videoUrl, profile.keTeacherInfo.VideoUrl);
        assertEquals(View.VISIBLE, profile.iv_play.getVisibility());
        assertFalse(profile.tv_no_video.getVisibility() == View.VISIBLE);
    }
}
