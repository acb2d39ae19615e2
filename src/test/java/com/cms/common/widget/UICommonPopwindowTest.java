package com.cms.common.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.cms.peixun.R;
import com.cms.peixun.bean.NamePair;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * This popup takes the wheel of dialog_popup_selector as a com.cms.base.widget.wheelview.WheelView;
 * the layout names com.cms.common.widget.wheelview.WheelView, which the other popups take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UICommonPopwindowTest {

    @Test
    public void turningTheWheelAndConfirmingReportsThePair() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UICommonPopwindow popup = new UICommonPopwindow(activity, "sex.json");
        final NamePair[] chosen = new NamePair[1];
        popup.setOnConfirmListener(new UICommonPopwindow.OnConfirmListener() {
            @Override
            public void onClick(NamePair pair) {
                chosen[0] = pair;
            }

            @Override
            public void onChanged(String province) {
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View content = popup.getContentView();

        WheelDrag.drag((WheelVerticalView) content.findViewById(R.id.id_province), 1);
        content.findViewById(R.id.btn_myinfo_sure).performClick();

        assertEquals(2, chosen[0].id);
        assertEquals("女", chosen[0].name);
    }
}
