package com.cms.peixun.activity.export_assistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appointing an applicant as assistant: the detail screen's appoint button, once confirmed, asks
 * for the requirement in RMAssistantActivity, and the requirement it hands back is sent with the
 * appointment. The server stand-in has no assistant routes: the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class RMAssistantActivityTest {
    private volatile String appointed;
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        if (!request.startsWith("/api/sales/assistant/")) return null;
        this.appointed = request;
        return "{\"code\":1,\"msg\":\"任命成功\"}";
    });

    @Test
    public void requirementGoesBackWithTheAppointment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistantDetailActivity.class)
                .putExtra("detail", "{\"ApplyId\":31,\"AssistantUserId\":8,\"State\":0,\"realname\":\"周敏\",\"IsCanAppoint\":false}")
                .putExtra("currentState", 1);
        AssistantDetailActivity detail = Robolectric.buildActivity(AssistantDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_bindRMTap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) confirm = (DialogFragment) f;
        }
        confirm.getView().findViewById(R.id.okBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RMAssistantActivity.class.getName(), started.intent.getComponent().getClassName());

        RMAssistantActivity form = Robolectric.buildActivity(RMAssistantActivity.class, started.intent).setup().get();
        form.findViewById(R.id.tv_sure).performClick();
        assertFalse("a requirement is needed", form.isFinishing());
        ((EditText) form.findViewById(R.id.et_require)).setText("每周汇报一次");
        form.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ProgramHost.runUntil(() -> appointed != null, 10000);
        assertEquals("/api/sales/assistant/31/appointapply/8?require=每周汇报一次", appointed);
    }
}
