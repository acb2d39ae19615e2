package com.cms.common.widget;

import android.content.Context;

import com.cms.peixun.widget.CProgressDialog;

/**
 * The app's loading dialog (a spinner with a line of text) under the name the screens use; it is
 * CProgressDialog.
 */
public class MainProgressDialog extends CProgressDialog {

    public MainProgressDialog(Context context) {
        super(context);
    }
}
