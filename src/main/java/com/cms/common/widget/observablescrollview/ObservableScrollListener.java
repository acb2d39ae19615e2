/*
 * Declares the callbacks a scrolling container can send: each scroll step with its new and old
 * offsets, plus stop and edge events that carry a top offset.
 */
package com.cms.common.widget.observablescrollview;

import android.view.ViewGroup;

public interface ObservableScrollListener {
    
    void onScroll(ViewGroup observableLl, int l, int t, int oldl, int oldt);
    
    void onStop(int top);
    
    void onTop(int top);
    
    void onBottom(int top);
    
    void outTop(int top);
    
    void outBottom(int top);
}
