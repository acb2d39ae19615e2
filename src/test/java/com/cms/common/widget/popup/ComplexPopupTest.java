package com.cms.common.widget.popup;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.modules.assistance.activity.AssistanceListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The action sheet as the assistants list uses it to pick which list to show: its rows are the
 * screen's choices in order, and a tapped row's id goes back to the screen, which closes the
 * sheet and shows that list.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplexPopupTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void aTappedRowChoosesTheList() {
        AssistanceListActivity activity = Robolectric.buildActivity(AssistanceListActivity.class).setup().get();
        activity.findViewById(R.id.rl_type).performClick();

        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        RecyclerView rows = (RecyclerView) sheet.getContentView().findViewById(R.id.rv_complex);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        assertEquals(6, rows.getChildCount());
        View third = rows.getChildAt(2);
        assertEquals("我申请的", ((TextView) third.findViewById(R.id.tv_complex_item)).getText().toString());

        third.findViewById(R.id.ll_complex_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(sheet.isShowing());
        assertEquals("我申请的", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
    }
}
