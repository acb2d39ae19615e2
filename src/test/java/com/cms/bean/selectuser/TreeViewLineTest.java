/*
 * Draws a root tree node twice, collapsed and then expanded, into bitmaps using native graphics at
 * xhdpi. It checks that each bitmap has painted pixels and that the two images differ.
 */
package com.cms.bean.selectuser;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The organisation tree's node view decodes its arrow icons from the mipmaps when inflated and
 * draws the one that matches the node's state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "xhdpi")
public class TreeViewLineTest {

    /**
     * Builds a node with an empty attribute set and measures it unconstrained, so its size comes
     * from its own content. It then lays the node out at that size and paints it onto a
     * transparent ARGB_8888 bitmap of the same size. A measured size of zero would make
     * createBitmap throw.
     */
    private static Bitmap draw(boolean expanded) {
        TreeViewLine line = new TreeViewLine(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        line.setNodeType(TreeViewLine.NODE_TYPE_ROOT);
        line.setExpanded(expanded);
        line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        line.layout(0, 0, line.getMeasuredWidth(), line.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(line.getMeasuredWidth(), line.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A new bitmap starts with every pixel at zero (fully transparent), so any nonzero pixel means
     * the view painted something. An empty bitmap returns false.
     */
    private static boolean anyPixel(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) != 0) return true;
        return false;
    }

    @Test
    public void rootNodeDrawsTheArrowOfItsState() {
        Bitmap collapsed = draw(false);
        Bitmap expanded = draw(true);
        assertTrue(anyPixel(collapsed));
        assertTrue(anyPixel(expanded));
        // sameAs compares size, config and every pixel. A mismatch means the two states draw
        // different images rather than the same one.
        assertFalse(collapsed.sameAs(expanded));
    }
}
