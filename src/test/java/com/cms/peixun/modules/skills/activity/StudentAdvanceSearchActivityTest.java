/*
 * Drives the student search form through its sex popup and its start-date dialog, then checks that
 * the search finishes with RESULT_OK and hands back the chosen sex code, the chosen date and an
 * empty end time. All steps run in order on one activity instance. Each popup has to be idled onto
 * the main looper before its views can be read.
 */
package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.widget.UIArrayDatePickerView;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student search form: the sex wheel (a list popup on dialog_popup_selector) and the start
 * date wheels fill the form, and the search hands both back to the student list.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentAdvanceSearchActivityTest {

    @Test
    public void theWheelsChosenGoBackWithTheSearch() {
        // setup() runs the form through create, start and resume, so its views exist before they
        // are clicked.
        StudentAdvanceSearchActivity form = Robolectric.buildActivity(StudentAdvanceSearchActivity.class).setup().get();

        form.findViewById(R.id.tv_sex).performClick();
        // The click only posts the popup; idling the main looper lets it show, so
        // getLatestPopupWindow can find it.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Moves the wheel one entry on; that entry is 女, which the search later sends as sex 2.
        WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_province), 1);
        popup.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("女", ((TextView) form.findViewById(R.id.tv_sex)).getText().toString());

        form.findViewById(R.id.tv_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.okBtn);
        // The expected date starts from the picker's own calendar, read before any drag, so the
        // check does not hang on the day the test runs.
        Calendar expected = ((UIArrayDatePickerView) ok.getTag()).getCalendar();
        // A year on, then back to the 1st of the month.
        WheelDrag.drag((WheelVerticalView) dialog.findViewById(R.id.spinner_wheel_year), 1);
        // Dragging by 1 minus the current day lands on day 1; on the 17th, for example, the wheel
        // moves 1 - 17 = -16 entries.
        WheelDrag.drag((WheelVerticalView) dialog.findViewById(R.id.spinner_wheel_day), 1 - expected.get(Calendar.DAY_OF_MONTH));
        ok.performClick();
        // The same two changes made on the wheels are applied to the expected calendar.
        expected.add(Calendar.YEAR, 1);
        expected.set(Calendar.DAY_OF_MONTH, 1);
        // Locale.US keeps the formatted digits plain ASCII whatever the device locale is.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expected.getTime());
        assertEquals(day, ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());

        form.findViewById(R.id.btn_search).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Bundle data = shadowOf(form).getResultIntent().getBundleExtra("data");
        assertEquals(2, data.getInt("sex"));
        assertEquals(day, data.getString("startTime"));
        // No end date was picked, so the form sends an empty string rather than leaving the key
        // out.
        assertEquals("", data.getString("endTime"));
    }
}
