package com.cms.base.widget;

import android.content.Context;

/**
 * The wheel picker over the id/name pairs of a JSON asset, under the package some screens import
 * it from; it is com.cms.common.widget.UICommonPopwindow (OnConfirmListener included).
 */
public class UICommonPopwindow extends com.cms.common.widget.UICommonPopwindow {

    public UICommonPopwindow(Context context, String fileName) {
        super(context, fileName);
    }
}
