/*
 * Feeds the face grid from the string array default_smiley_texts. Position, id and item all index
 * that one array, so a tapped position maps straight to its face text. Each cell is a centred
 * TextView whose text goes through TextForTextToImage before it is shown.
 */
package com.cms.peixun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.widget.chatface.TextForTextToImage;

/**
 * The chat face panel's grid: cell i shows face i of default_smiley_texts, drawn as chat text
 * shows it, so a tap on position i inserts item i. getItem gives the face's text.
 */
public class GridViewFaceAdapter extends android.widget.BaseAdapter {
    private final Context context;
    private final String[] faceTexts;
    private final TextForTextToImage faceParser;

    public GridViewFaceAdapter(Context context) {
        this.context = context;
        // The array is read once, so the count and the positions stay fixed for the adapter's
        // lifetime.
        this.faceTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
        this.faceParser = new TextForTextToImage(context);
    }

    @Override
    public int getCount() {
        return faceTexts.length;
    }

    @Override
    public String getItem(int position) {
        return faceTexts[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, matching the index into faceTexts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, and only its text and description change. A new cell is
        // sized once.
        TextView face = (TextView) convertView;
        if (face == null) {
            face = new TextView(context);
            // Fixed cell height of 40 dp in pixels, truncated. At density 2.0 that is 80 px, and
            // at 1.5 it is 60 px.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            face.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            face.setGravity(Gravity.CENTER);
        }
        face.setText(faceParser.replace(faceTexts[position]));
        // The raw face text becomes the cell's content description, since the shown text is the
        // converted form.
        face.setContentDescription(faceTexts[position]);
        return face;
    }
}
