/*
 * Plays a local video file by copying the path extra into the "url" extra that GsyPlayerActivity
 * reads.
 */
package com.cms.activity.videoplay;

import android.os.Bundle;
import android.util.Log;

import com.cms.peixun.common.Util;

public class PlayVideoActivity extends GsyPlayerActivity {
    public static final String PARAM_LOCAL_PATH = "VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String localPath = getIntent().getStringExtra(PARAM_LOCAL_PATH);
        if (!Util.isNullOrEmpty(localPath))
            Log.i(PlayVideoActivity.class.getSimpleName(), localPath);
        // Must run before super.onCreate, which reads "url". With no attachment passed, a missing
        // path leaves url null, and the parent then shows its empty-address dialog.
        getIntent().putExtra("url", localPath);
        super.onCreate(savedInstanceState);

    }

}
