/*
 * Builds a ReplyBarView in a bare activity and checks that its face grid's adapter count matches
 * the smiley text array and that a cell's text carries exactly one ImageSpan. It then inserts face
 * 3 after the existing character and face 0 before it. Finally it checks the combined text and
 * that an image span covers the start.
 */
package com.cms.common.widget.reply;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cms.peixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reply bar's face panel: its grid holds every face of default_smiley_texts in order, each
 * drawn as a face, and tapping one puts that face's text in at the cursor.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyBarViewFacesTest {

    @Test
    public void tappingAFaceInsertsItsTextAtTheCursor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReplyBarView bar = new ReplyBarView(activity);
        activity.setContentView(bar);
        String[] faces = activity.getResources().getStringArray(R.array.default_smiley_texts);

        GridView grid = (GridView) bar.findViewById(R.id.faces_gv);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(faces.length, adapter.getCount());
        TextView cell = (TextView) adapter.getView(3, null, grid);
        assertEquals(1, ((Spanned) cell.getText()).getSpans(0, cell.getText().length(), ImageSpan.class).length);

        bar.getEditText().setText("好");
        // With the cursor after the single existing character, face 3 is added at the end.
        bar.getEditText().setSelection(1);
        grid.performItemClick(cell, 3, adapter.getItemId(3));
        // Moving the cursor to 0 makes the next face go before the existing text. The expected
        // order then shows that insertion follows the cursor instead of appending.
        bar.getEditText().setSelection(0);
        grid.performItemClick(adapter.getView(0, null, grid), 0, adapter.getItemId(0));

        assertEquals(faces[0] + "好" + faces[3], bar.getEditText().getText().toString());
        // The inserted text is drawn as a face, so at least one ImageSpan covers position 0, where
        // face 0 was placed.
        assertTrue(bar.getEditText().getText().getSpans(0, 1, ImageSpan.class).length > 0);
    }
}
