/*
 * Each row is a bare name, with folders ending in a slash, and none of the icons the library's
 * picker draws for files and folders.
 */
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Picker screen of the LFilePicker stand-in: lists the folders and the files with an accepted
 * ending in one folder ("..": up a level). Tapping a folder opens it; tapping a file returns it
 * (single mode) or checks it, and the button returns the checked files (multiple mode). The
 * result's "paths" extra holds the absolute paths. Needs an activity entry in the manifest.
 */
public class FilePickerActivity extends Activity {
    static final String START_PATH = "lfilepicker.startPath";
    static final String TITLE = "lfilepicker.title";
    static final String FILTER = "lfilepicker.filter";
    static final String MULTI = "lfilepicker.multi";
    private final ArrayList<File> files = new ArrayList<>();
    private ListView list;
    private File folder;
    private String[] filter;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String start = intent.getStringExtra(START_PATH);
        folder = new File(start != null ? start : Environment.getExternalStorageDirectory().getAbsolutePath());
        filter = intent.getStringArrayExtra(FILTER);
        multi = intent.getBooleanExtra(MULTI, true);
        if (intent.getStringExtra(TITLE) != null) setTitle(intent.getStringExtra(TITLE));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                show(file);
            } else if (!multi) {
                finishWith(new ArrayList<>(Arrays.asList(file.getAbsolutePath())));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            Button choose = new Button(this);
            choose.setText("选中");
            choose.setOnClickListener(v -> {
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    if (list.isItemChecked(i) && files.get(i).isFile()) paths.add(files.get(i).getAbsolutePath());
                }
                finishWith(paths);
            });
            root.addView(choose);
        }
        setContentView(root);
        show(folder);
    }

    private void show(File dir) {
        folder = dir;
        files.clear();
        ArrayList<String> names = new ArrayList<>();
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (child.isDirectory() || accepted(child.getName())) {
                    files.add(child);
                    names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
    }

    private boolean accepted(String name) {
        if (filter == null || filter.length == 0) return true;
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ending : filter) {
            if (lower.endsWith(ending.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        finish();
    }
}
