/*
 * Opens a new meeting form, follows its address field to the place form it starts for a result,
 * and hands that form's result back with receiveResult, since screens built separately in
 * Robolectric are not linked. The form must then show the address and hold both coordinates.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cms.peixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The place of an offline meeting: the meeting form opens the place form, and the address and
 * coordinates it hands back become the meeting's.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPlaceChooseActivityTest {

    @Test
    public void chosenPlaceBecomesTheMeetingAddress() {
        EditMeetingActivity form = Robolectric.buildActivity(EditMeetingActivity.class).setup().get();
        form.findViewById(R.id.tv_offline_address).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The class name of the queued intent proves which screen the address field asked for.
        assertEquals(MapPlaceChooseActivity.class.getName(), started.intent.getComponent().getClassName());

        MapPlaceChooseActivity place = Robolectric.buildActivity(MapPlaceChooseActivity.class, started.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_address)).setText("上海市浦东新区世纪大道100号");
        ((EditText) place.findViewById(R.id.et_latitude)).setText("31.2397");
        place.findViewById(R.id.btn_sure).performClick();
        // With latitude but no longitude the place form stays open; once both are filled it sets
        // RESULT_OK.
        assertFalse("coordinates are needed", place.isFinishing());
        ((EditText) place.findViewById(R.id.et_longitude)).setText("121.4998");
        place.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());

        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(place).getResultIntent());
        assertEquals("上海市浦东新区世纪大道100号", form.tv_offline_address.getText().toString());
        // Coordinates are compared as doubles within 1e-9 of the typed values.
        assertEquals(31.2397, form.latitude, 1e-9);
        assertEquals(121.4998, form.longitude, 1e-9);
    }
}
