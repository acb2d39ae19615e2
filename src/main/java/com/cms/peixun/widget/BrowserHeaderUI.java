/*
 * Header bar built on UIHeaderBarView. It sets the visibility and drawable of its Next, Last and
 * LastLast buttons with one call each, and keeps named lists of buttons in a map keyed by tag.
 */
package com.cms.peixun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserHeaderUI extends UIHeaderBarView {

    Map<String, List<Button>> displayButtons = new HashMap<String, List<Button>>();

    public BrowserHeaderUI(Context context) {
        super(context);
    }

    public BrowserHeaderUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserHeaderUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setButtonLastStyle(boolean visable, int Background) {
        setButtonLastVisible(visable);
        setButtonLastDrawable(Background);
    }

    public void setButtonLastLastStyle(boolean visable, int Background) {
        setButtonLastLastVisible(visable);
        setButtonLastLastDrawable(Background);
    }

    public void setButtonNextStyle(boolean visable, int Background) {
        setButtonNextVisible(visable);
        setButtonNextDrawable(Background);
    }

    /**
     * Hides all three buttons, not only the Next one.
     */
    public void clearnButtonNextStyle() {
        mButtonNext.setVisibility(GONE);
        mButtonLast.setVisibility(GONE);
        mButtonLastLast.setVisibility(GONE);
    }

    public void addDisplayButtons(String tag, List<Button> displayButtons) {
        // A tag that is already present has its list replaced.
        this.displayButtons.put(tag, displayButtons);
    }

    public List<Button> getDisplayButton(String tag) {
        // Returns null for a tag that was never added or has been removed.
        return this.displayButtons.get(tag);
    }

    public void removeDisplayButtongs(String tag) {
        displayButtons.remove(tag);
    }

}
