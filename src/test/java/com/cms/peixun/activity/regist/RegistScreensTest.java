package com.cms.peixun.activity.regist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cms.common.ThreadUtils;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.CompanyListActivity;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.common.utils.CountdownTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration and password reset typed into their screens, opened from LoginActivity, with the
 * SMS code read from the server stand-in's log; the three-step registration, which nothing opens,
 * from an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistScreensTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    Activity login;

    @Before
    public void start() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The code the server last texted to phone, from its log. */
    private String smsCode(String phone) throws Exception {
        String sent = "SMS to " + phone + ": verification code ";
        assertTrue("a code is sent", ProgramHost.runUntil(
                () -> standIn.server.log().stream().anyMatch(l -> l.contains(sent)), 10000));
        String line = standIn.server.log().stream().filter(l -> l.contains(sent)).reduce((a, b) -> b).get();
        return line.substring(line.indexOf(sent) + sent.length()).trim();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The code typed one digit a field, as the code screens ask, and sent. */
    private static void typeCode(Activity code, String digits) {
        int[] fields = {R.id.step_1, R.id.step_2, R.id.step_3, R.id.step_4, R.id.step_5, R.id.step_6};
        for (int i = 0; i < 6; i++) type(code, fields[i], digits.substring(i, i + 1));
        code.findViewById(R.id.btnRegist).performClick();
    }

    private Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        final Intent[] started = {null};
        assertTrue(ProgramHost.runUntil(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** RegistPersonFragment: the free phone number gets a code, the code is accepted, the account
     *  is made, logged in and greeted with "注册成功", whose button closes the screen. */
    @Test
    public void registrationWithTheCodeFromTheLog() throws Exception {
        login.findViewById(R.id.tv_regist).performClick();
        Activity regist = next(login, RegistPersonActivity.class);
        type(regist, R.id.etName, "13700000009");
        assertTrue(ProgramHost.runUntil(regist.findViewById(R.id.btnVerify)::isEnabled, 10000));
        regist.findViewById(R.id.btnVerify).performClick();
        type(regist, R.id.etVerify, smsCode("13700000009"));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(regist.findViewById(R.id.llVerifyError1), "验证码输入正确"), 10000));
        type(regist, R.id.etRealName, "赵云");
        type(regist, R.id.etPwd, "abc123");
        type(regist, R.id.etPwd_confirm, "abc123");
        ((CheckBox) regist.findViewById(R.id.readMark_ch)).setChecked(true);
        assertTrue(regist.findViewById(R.id.btnRegist).isEnabled());
        ShadowDialog.reset();
        regist.findViewById(R.id.btnRegist).performClick();

        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "注册成功"), 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(regist::isFinishing, 2000));
    }

    /** A code's countdown, cancelled (RegistPersonFragment does so when its view goes), ends and
     *  gives its thread back to the pool that the registration's own requests run on. */
    @Test
    public void aCancelledCountdownGivesItsThreadBack() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtils.THREAD_POOL_EXECUTOR;
        CountdownTask countdown = new CountdownTask(time -> { });
        countdown.execute(60);
        assertTrue(ProgramHost.runUntil(() -> pool.getActiveCount() > 0, 5000));
        countdown.cancleTask();
        assertTrue(ProgramHost.runUntil(() -> pool.getActiveCount() == 0, 5000));
    }

    /** RegistFindPwd → Next (one press of delete empties one field; the code from the log, one
     *  digit a field) → Finish (the new password), back to LoginActivity, where the new password
     *  logs in. */
    @Test
    public void passwordResetWithTheCodeFromTheLog() throws Exception {
        login.findViewById(R.id.tv_find_pwd).performClick();
        Activity find = next(login, RegistFindPwdActivity.class);
        type(find, R.id.etName, "13800000003");
        find.findViewById(R.id.btnRegist).performClick();

        Activity code = next(find, RegistFindPwdNextActivity.class);
        type(code, R.id.step_2, "2");
        type(code, R.id.step_3, "3");
        code.findViewById(R.id.step_3).requestFocus(); // one press of delete: step_3 emptied, step_2 kept
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", ((TextView) code.findViewById(R.id.step_3)).getText().toString());
        assertEquals("2", ((TextView) code.findViewById(R.id.step_2)).getText().toString());
        typeCode(code, smsCode("13800000003"));

        Activity finish = next(code, RegistFindPwdFinishActivity.class);
        type(finish, R.id.password_et, "654321");
        type(finish, R.id.password_et2, "654321");
        finish.findViewById(R.id.btnRegist).performClick();

        Activity again = next(finish, LoginActivity.class);
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        type(again, R.id.editview_login_account_name, "13800000003");
        type(again, R.id.editview_login_account_password, "654321");
        again.findViewById(R.id.button_login_account_login).performClick();
        assertTrue(ProgramHost.runUntil(again::isFinishing, 10000));
        assertEquals(CompanyListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** RegistNew (a free phone) → RegistNewNext (the code, one digit a field) → RegistNewFinish
     *  (a password too short is refused before anything is sent; then name and password) →
     *  LoginActivity, where the new account logs in. */
    @Test
    public void threeStepRegistrationMakesAnAccountThatLogsIn() throws Exception {
        Activity phone = Robolectric.buildActivity(RegistNewActivity.class).setup().get();
        type(phone, R.id.etName, "13702100021");
        phone.findViewById(R.id.btnRegist).performClick();

        Activity code = next(phone, RegistNewNextActivity.class);
        typeCode(code, smsCode("13702100021"));

        Activity finish = next(code, RegistNewFinishActivity.class);
        type(finish, R.id.name_et, "周明");
        type(finish, R.id.password_et, "12345");
        finish.findViewById(R.id.btnRegist).performClick();
        assertEquals("密码长度6-30个字符", ShadowToast.getTextOfLatestToast());
        ProgramHost.settle();
        assertNull(shadowOf(finish).getNextStartedActivity());
        assertNull(standIn.server.row("user", "UserName", "13702100021"));

        type(finish, R.id.password_et, "123456");
        finish.findViewById(R.id.btnRegist).performClick();
        Activity again = next(finish, LoginActivity.class);
        assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("周明", standIn.server.row("user", "UserName", "13702100021").getString("RealName"));
        type(again, R.id.editview_login_account_name, "13702100021");
        type(again, R.id.editview_login_account_password, "123456");
        again.findViewById(R.id.button_login_account_login).performClick();
        assertTrue(ProgramHost.runUntil(again::isFinishing, 10000));
        assertEquals(CompanyListActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Screens.unanswered(standIn.server);
    }
}
