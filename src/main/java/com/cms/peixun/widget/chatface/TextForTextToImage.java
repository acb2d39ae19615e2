package com.cms.peixun.widget.chatface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.cms.peixun.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the face codes of chat text as images: each bracketed run that is one of the
 * default_smiley_texts (such as "[微笑]") gets an image span over it, so the text keeps the code
 * (and is sent as typed) while the image is shown. Each face is a round placeholder in a colour of
 * its own.
 */
public class TextForTextToImage {

    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Face size in dp.
     */
    private static final int FACE_SIZE = 20;

    private final Context context;

    private final String[] faceTexts;

    public TextForTextToImage(Context context) {
        this.context = context;
        this.faceTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
    }

    /**
     * The text with an image over each face code; other text and the spans it had are kept. Null
     * gives an empty text.
     */
    public CharSequence replace(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        Matcher matcher = FACE_CODE.matcher(text);
        while (matcher.find()) {
            int index = indexOfFace(matcher.group());
            if (index >= 0) {
                result.setSpan(new ImageSpan(getFaceDrawable(index), ImageSpan.ALIGN_BOTTOM), matcher.start(),
                        matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    private int indexOfFace(String code) {
        for (int i = 0; i < faceTexts.length; i++) {
            if (faceTexts[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }

    private Drawable getFaceDrawable(int index) {
        GradientDrawable face = new GradientDrawable();
        face.setShape(GradientDrawable.OVAL);
        face.setColor(Color.HSVToColor(new float[]{360f * index / faceTexts.length, 0.6f, 0.95f}));
        int size = (int) (FACE_SIZE * context.getResources().getDisplayMetrics().density);
        face.setBounds(0, 0, size, size);
        return face;
    }
}
