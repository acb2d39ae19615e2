package com.cms.peixun.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import com.cms.peixun.R;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UICityPopWindowTest {

    @Test
    public void turningProvinceAndCityWheelsAndConfirmingReportsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UICityPopWindow popup = new UICityPopWindow(activity);
        final UICityPopWindow.ProvinceAndCityItem[] chosen = new UICityPopWindow.ProvinceAndCityItem[2];
        popup.setOnCityConfirmListener(new UICityPopWindow.OnCityConfirmListener() {
            @Override
            public void onClick(UICityPopWindow.ProvinceAndCityItem province, UICityPopWindow.ProvinceAndCityItem city) {
                chosen[0] = province;
                chosen[1] = city;
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View content = popup.getContentView();

        // orgcity.json: the third province is 河北省; its cities follow 全部, 石家庄市 and 唐山市 first.
        WheelDrag.drag((WheelVerticalView) content.findViewById(R.id.id_province), 2);
        WheelDrag.drag((WheelVerticalView) content.findViewById(R.id.id_city), 2);
        content.findViewById(R.id.btn_myinfo_sure).performClick();

        assertEquals(130000, chosen[0].id);
        assertEquals("唐山市", chosen[1].name);
        assertEquals(130200, chosen[1].id);
        assertFalse(popup.isShowing());
    }
}
