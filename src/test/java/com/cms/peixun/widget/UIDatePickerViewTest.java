package com.cms.peixun.widget;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;

import com.cms.peixun.R;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UIDatePickerViewTest {

    @Test
    public void turningTheWheelsChoosesTheDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIDatePickerView picker = new UIDatePickerView(activity, (AttributeSet) null);
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.JANUARY, 31, 10, 30);
        picker.setCalendar(start);
        picker.resetCurrent();
        activity.setContentView(picker);
        shadowOf(Looper.getMainLooper()).idle();

        WheelDrag.drag((WheelVerticalView) picker.findViewById(R.id.spinner_wheel_year), 2);
        // January 31 to February: the day falls back to the 1st, as February 2026 has no 31st.
        WheelDrag.drag((WheelVerticalView) picker.findViewById(R.id.spinner_wheel_month), 1);
        WheelDrag.drag((WheelVerticalView) picker.findViewById(R.id.spinner_wheel_day), 27);
        WheelDrag.drag((WheelVerticalView) picker.findViewById(R.id.spinner_wheel_hour), -3);

        Calendar chosen = picker.getCalendar();
        assertEquals(2026, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, chosen.get(Calendar.MONTH));
        assertEquals(28, chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, chosen.get(Calendar.MINUTE));
    }
}
