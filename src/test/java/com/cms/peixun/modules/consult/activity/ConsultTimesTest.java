/*
 * Drives the consult time-range screen under Robolectric. The add button shows the range dialog.
 * The pick helper opens the hour-and-minute picker from the start or end field, turns its two
 * wheels and confirms, and the test then reads the range dialog's labels and the activity's list.
 * Each click is followed by idling the main looper, because dialog fragments are shown through
 * queued work and shown() only finds them once that work has run.
 */
package com.cms.peixun.modules.consult.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cms.base.widget.fragmentdialog.DialogSelectStartDateAndEndDate;
import com.cms.base.widget.fragmentdialog.DialogSelectTimeHM;
import com.cms.peixun.R;
import com.cms.peixun.widget.spinnerwheel.AbstractWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a consultation time range: the range dialog's start and end open the hour-and-minute
 * picker, whose choice comes back as two-digit hour and minute, and the range is listed with its
 * number of priced periods.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultTimesTest {

    @Test
    public void pickedHoursAndMinutesMakeTheRange() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConsultSetTimeIntervalActivity.class);
        // consultConfig is JSON with Slots 25 and Spaces 5. Under this config, the 90 minutes from
        // 09:30 to 11:00 are expected below to count as 3 priced periods.
        intent.putExtra("consultConfig", "{\"Slots\":25,\"Spaces\":5}");
        ConsultSetTimeIntervalActivity activity = Robolectric.buildActivity(ConsultSetTimeIntervalActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogSelectStartDateAndEndDate range = shown(activity, DialogSelectStartDateAndEndDate.class);

        // The wheel index is passed as the hour or minute itself, so the test relies on wheel item
        // n meaning value n: items 9 and 30 must read back as 09:30.
        pick(activity, range.getView().findViewById(R.id.rl_starttime), 9, 30);
        assertEquals("09", text(range.getView(), R.id.tv_start_time_hour));
        assertEquals("30", text(range.getView(), R.id.tv_start_time_minute));
        // Minute 0 checks the padding: it must show as "00", just as hour 9 shows as "09".
        pick(activity, range.getView().findViewById(R.id.rl_endtime), 11, 0);
        assertEquals("11", text(range.getView(), R.id.tv_end_time_hour));
        assertEquals("00", text(range.getView(), R.id.tv_end_time_minute));

        range.getView().findViewById(R.id.okBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Confirming the range closes the dialog and adds exactly one row, and getItem(0) is
        // compared directly with the row's full text.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("09:30-11:00（共计3个计价时段）", list.getAdapter().getItem(0));
    }

    /** Opens the picker from the range dialog, turns its wheels to hour:minute and confirms. */
    private static void pick(ConsultSetTimeIntervalActivity activity, View opener, int hour, int minute) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogSelectTimeHM picker = shown(activity, DialogSelectTimeHM.class);
        View okBtn = picker.getView().findViewById(R.id.okBtn);
        // The picker's OK button carries, as its tag, the view that holds both wheels, and the
        // helper reaches the wheels only through that tag.
        View wheels = (View) okBtn.getTag();
        ((AbstractWheel) wheels.findViewById(R.id.spinner_wheel_hour)).setCurrentItem(hour);
        ((AbstractWheel) wheels.findViewById(R.id.spinner_wheel_minute)).setCurrentItem(minute);
        okBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment of the requested type held by the activity's support fragment
     * manager. It therefore sees only dialogs whose show transaction has already run, and when
     * none matches it fails the test with the type's name.
     */
    private static <T extends DialogFragment> T shown(ConsultSetTimeIntervalActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root, or the cast fails; the text is copied to a
        // String so it compares with assertEquals.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
