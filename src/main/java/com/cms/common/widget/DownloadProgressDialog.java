package com.cms.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog of a new version's download: a bar on a 0-100 scale whose number line shows the
 * bytes as the caller formats them (e.g. "1.2M/5.0M"). A touch outside does not close it.
 */
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
