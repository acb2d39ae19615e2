package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for LFilePicker's builder: opens FilePickerActivity for a result with requestCode; the
 * chosen files come back as the string array list extra "paths".
 */
public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private String startPath;
    private String title;
    private String[] fileFilter;
    private boolean multiMode = true;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /** File name endings to list, e.g. ".mp4"; folders are always listed. */
    public LFilePicker withFileFilter(String[] fileFilter) {
        this.fileFilter = fileFilter;
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** Icon set of the picker's list; this stand-in draws one plain list whatever the style. */
    public LFilePicker withIconStyle(int style) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.START_PATH, startPath)
                .putExtra(FilePickerActivity.TITLE, title)
                .putExtra(FilePickerActivity.FILTER, fileFilter)
                .putExtra(FilePickerActivity.MULTI, multiMode);
        activity.startActivityForResult(intent, requestCode);
    }
}
