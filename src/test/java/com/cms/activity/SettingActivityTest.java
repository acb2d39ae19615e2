package com.cms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.person.ModifyInfoActivity;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.activity.person.TeacherInfoActivity;
import com.cms.activity.person.UserInfoActivity;
import com.cms.activity.person.UserInfoEditActivity;
import com.cms.db.RecordToDbUtils;
import com.cms.db.table.Constants_LearnCourse;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.TradeActivity;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.cynelin.cms.ffmpegrecord.FFmpegRecordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, reached from the Mine tab of either main screen, with the session the organisation
 * chooser stores: the update check (also silent on the main screens), clearing the cache,
 * uploading the operation log, logging out, and the personal and the expert profile, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");
    final Application app = RuntimeEnvironment.getApplication();

    /** The main screen of the organisation, its tab "mine" tapped, and Settings opened there. */
    private SettingActivity settings(FragmentActivity main, int mine) throws Exception {
        Screens.tab(main, mine);
        assertTrue(ProgramHost.runUntil(() -> main.findViewById(R.id.ll_setting) != null, 10000));
        main.findViewById(R.id.ll_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, next).setup().get();
    }

    private static AlertDialog alert(String title) throws InterruptedException {
        assertTrue(title, ProgramHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A newer version is offered with its update log by each main screen's silent check;
     *  confirmed, it downloads with the progress dialog and goes to the installer through the
     *  file provider. Settings' manual check says the app is the newest when the versions match. */
    @Test
    public void updateCheckDownloadAndInstall() throws Exception {
        JSONObject version = standIn.server.row("appversion", "UseFor", 32);
        version.put("VersionCode", 2);
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", "13800000002");
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        AlertDialog offer = alert("发现新版本");
        assertTrue(shadowOf(offer).getMessage().toString().contains("首个版本：登录、选择组织、注册与找回密码。"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = alert("更新");
        assertEquals("新版本已下载，点击确定开始安装！", shadowOf(install).getMessage().toString());
        ProgressDialog download = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, download.getProgress());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent installer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("com.cms.peixun.fileprovider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        version.put("Md5", "00000000000000000000000000000000"); // the package kept above is no longer the one offered
        FragmentActivity orgMain = Screens.main(app, com.cms.peixun.activity.organization.MainActivity.class, 1002, true);
        alert("发现新版本").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        version.put("VersionCode", 1);
        SettingActivity settings = settings(orgMain, 3);
        settings.findViewById(R.id.item_app_update).performClick();
        assertTrue(ProgramHost.runUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Screens.unanswered(standIn.server);
    }

    /** The clearing prompt shows the size of what the app cached; confirmed, the caches
     *  are emptied and the next prompt shows 0K. */
    @Test
    public void clearingTheCache() throws Exception {
        SettingActivity settings = settings(Screens.main(app, MainActivity.class, 1001, false), 2);
        ACache.get(settings).put("courses", new String(new char[3072]).replace('\0', 'a'));
        String prompt = clearPrompt(settings);
        assertTrue(prompt, prompt.matches("确定要清理缓存3\\.\\d\\dK数据吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("确定要清理缓存0K数据吗？", clearPrompt(settings));
        assertNull(ACache.get(settings).getAsString("courses"));
        Screens.unanswered(standIn.server);
    }

    private static String clearPrompt(SettingActivity settings) throws InterruptedException {
        settings.findViewById(R.id.item_clear_catch).performClick();
        ProgramHost.settle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.add_content_et)).getText().toString();
    }

    /** The learning-log rows the app wrote are uploaded as one file, which the stand-in
     *  keeps, and are then marked uploaded. */
    @Test
    public void uploadingTheOperationLog() throws Exception {
        SettingActivity settings = settings(Screens.main(app, MainActivity.class, 1001, false), 2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        // the push connection logs its start too: it is in before the log goes up
        assertTrue(ProgramHost.runUntil(() -> RecordToDbUtils.queryNotUpload().stream()
                .anyMatch(l -> Constants_LearnCourse.type_mqtt_connectSuccess.equals(l.getType())), 10000));
        RecordToDbUtils.record(settings, Constants_LearnCourse.type_player_playing, "数控车床基础");
        RecordToDbUtils.record(settings, Constants_LearnCourse.type_button_click, "点名确定");
        settings.findViewById(R.id.item_problem_upload).performClick();
        ProgramHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(RecordToDbUtils.queryNotUpload().isEmpty());

        JSONObject file = standIn.server.row("attachment", "ModelId", 79);
        assertTrue(file.getString("FileName"), file.getString("FileName").startsWith("lcl-3-"));
        assertEquals(3, file.getIntValue("UserId"));
        String log = new String(new URL("http://127.0.0.1:" + standIn.server.port() + "/Attachment/DownloadFile/"
                + file.getIntValue("id")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("type=player_playing, content=数控车床基础") && log.contains("content=点名确定"));
        Screens.unanswered(standIn.server);
    }

    /** Logging out leaves the organisation on the stand-in, clears the session and the saved
     *  account, and opens LoginActivity over nothing. */
    @Test
    public void loggingOut() throws Exception {
        SettingActivity settings = settings(Screens.main(app, MainActivity.class, 1001, false), 2);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        String token = prefs.getParam("mosoa", "");
        settings.findViewById(R.id.tv_logout).performClick();
        ProgramHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> shadowOf(settings).peekNextStartedActivity() != null, 10000));
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, standIn.server.row("session", "Token", token).getIntValue("RootId"));
        assertEquals("", prefs.getParam("mosoa", "x"));
        assertEquals("", prefs.getParam("USERNAME", "x"));
        assertEquals(0, (int) prefs.getParam("LOGIN_USER_ID", -1));
        Screens.unanswered(standIn.server);
    }

    /** The view under root showing text (a check box, a row...), or null. */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts the picker screen the form asked for, checks these boxes, taps OK and hands the
     *  result back to the form. */
    private static void pick(Activity form, Class<? extends Activity> picker, String... boxes) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, asked.intent).setup().get();
        for (String box : boxes) {
            assertTrue(box, ProgramHost.runUntil(() -> find(screen.getWindow().getDecorView(), box) != null, 10000));
            ((CheckBox) find(screen.getWindow().getDecorView(), box)).setChecked(true);
        }
        screen.findViewById(R.id.ok_btn).performClick();
        shadowOf(form).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Settings' 个人信息 in the enterprise, opening the profile screen of the account's kind. */
    private <T extends Activity> ActivityController<T> personalInfo(Class<T> screen) throws Exception {
        SettingActivity settings = settings(Screens.main(app, MainActivity.class, 1001, false), 2);
        settings.findViewById(R.id.item_personal_info).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The intro video through the form's video editor (ReplyActivity): the recorder, which on
     *  this camera-less machine ends cancelled, and a recording delivered as the recorder
     *  delivers it ("ffmpeg" broadcast), uploaded; returns the video's path. */
    private String recordVideo(Activity form) throws Exception {
        form.findViewById(R.id.tv_no_video).performClick();
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, asked).setup().get();
        editor.findViewById(R.id.video).performClick();
        ProgramHost.settle();
        Intent record = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertTrue(Robolectric.buildActivity(FFmpegRecordActivity.class, record).setup().get().isFinishing());
        File video = new File(record.getStringExtra("file"));
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        app.sendBroadcast(new Intent("ffmpeg").setPackage(app.getPackageName()).putExtra("path", video.getPath()));
        ContentFragment content = (ContentFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(ProgramHost.runUntil(() -> content.getAttIds().matches("\\d+"), 10000));
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return "/up/" + content.getAttIds() + ".mp4";
    }

    /** A non-expert's profile from Settings; the edit form refuses to save without a field,
     *  then saves the field picked and the school typed, which the profile shows when it opens
     *  again. */
    @Test
    public void personalProfile() throws Exception {
        ActivityController<UserInfoActivity> profile = personalInfo(UserInfoActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(profile.get().findViewById(R.id.item_hometown), "无锡"), 10000));
        profile.get().findViewById(R.id.btn_edit).performClick();
        profile.pause();
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入期望领域", ShadowToast.getTextOfLatestToast());

        ((TextView) edit.findViewById(R.id.item_school).findViewById(R.id.et_content)).setText("无锡职业技术学院");
        edit.findViewById(R.id.item_field).findViewById(R.id.rl_item).performClick();
        pick(edit, FieldActivity.class, "数控加工");
        edit.findViewById(R.id.btn_save).performClick();
        ProgramHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the form closes 2 s after saving
        assertTrue(edit.isFinishing());
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        JSONObject user = standIn.server.row("user", "UserId", 3);
        assertEquals("数控加工", user.getString("Field"));
        assertEquals("无锡职业技术学院", user.getString("School"));

        profile.resume();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(profile.get().findViewById(R.id.item_field), "数控加工")
                && ProgramHost.shows(profile.get().findViewById(R.id.item_school), "无锡职业技术学院"), 10000));
        Screens.unanswered(standIn.server);
    }

    /** An expert's profile from Settings; the form saves the introduction typed, the fields
     *  and trades picked and the intro video recorded, which the profile shows when it opens
     *  again. */
    @Test
    public void expertProfile() throws Exception {
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", "13800000002");
        ActivityController<TeacherInfoActivity> profile = personalInfo(TeacherInfoActivity.class);
        View page = profile.get().getWindow().getDecorView();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(page, "二十年车间管理经验，主讲精益生产与数控操作。")
                && ProgramHost.shows(page, "精益生产"), 10000));
        profile.get().findViewById(R.id.tv_edituser).performClick();
        profile.pause();
        ModifyInfoActivity edit = Robolectric.buildActivity(ModifyInfoActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        ((TextView) edit.findViewById(R.id.et_Introduction)).setText("主讲精益生产、数控操作与安全生产。");
        edit.findViewById(R.id.iv_add_field).performClick();
        pick(edit, FieldActivity.class, "安全生产");
        edit.findViewById(R.id.iv_add_trade).performClick();
        pick(edit, TradeActivity.class, "建筑业");
        String videoUrl = recordVideo(edit);
        edit.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the form closes 2 s after saving
        assertTrue(edit.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JSONObject teacher = standIn.server.row("teacher", "UserId", 2); // the first, in 1001
        assertEquals("精益生产,安全生产", teacher.getString("Field"));
        assertEquals("制造业,建筑业", teacher.getString("Trade"));
        assertEquals(videoUrl, teacher.getString("VideoUrl"));

        profile.resume();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(page, "主讲精益生产、数控操作与安全生产。")
                && ProgramHost.shows(page, "安全生产") && ProgramHost.shows(page, "建筑业")
                && profile.get().findViewById(R.id.iv_play).getVisibility() == View.VISIBLE, 10000));
        Screens.unanswered(standIn.server);
    }
}
