/*
 * Saves a user id in preferences and writes two log records through RecordToDbUtils.record. It
 * reads them straight from LEARN_COURSE_LOG in insert order to check type, content, upload flag,
 * user id, device text and time. It then checks the not-uploaded query and that uploadAllRecord
 * sets the flag on both rows.
 */
package com.cms.db;

import android.app.Application;
import android.database.Cursor;

import com.cms.db.table.Constants_LearnCourse;
import com.cms.db.table.LearnCourseLog;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The learning log as the app keeps it (BaseApplication opens the database): rows written by
 * RecordToDbUtils.record are in SQLite, are listed as not uploaded, and uploadAllRecord marks
 * them uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordToDbUtilsTest {

    @Test
    public void recordedRowsAreReadBackAndMarkedUploaded() {
        Application app = RuntimeEnvironment.getApplication();
        // The USER_ID column of each written row is expected to hold the 42 saved here.
        SharedPreferencesUtils.getInstance(app).saveParam("LOGIN_USER_ID", 42);

        RecordToDbUtils.record(app, Constants_LearnCourse.type_player_playing, "");
        RecordToDbUtils.record(app, Constants_LearnCourse.type_server_from_server_data
                + Constants_LearnCourse.type_err_catch_server + "/api/x", "bad answer");

        Cursor c = DaoManager.getInstance().getDaoMaster().getDatabase().rawQuery(
                "SELECT TYPE, CONTENT, UPLOAD, USER_ID, PHONE_INFO, TIME FROM LEARN_COURSE_LOG ORDER BY _id", null);
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(Constants_LearnCourse.type_player_playing, c.getString(0));
            // UPLOAD is read as text, and a fresh record holds "0", meaning not yet uploaded.
            assertEquals("0", c.getString(2));
            assertEquals(42, c.getInt(3));
            // The stored device description must contain the SDK_INT: 35 entry.
            assertTrue(c.getString(4).contains("SDK_INT: 35"));
            // TIME must be filled with a positive value at record time.
            assertTrue(c.getLong(5) > 0);
            c.moveToNext();
            assertEquals("server_from_server_data:err_catch_server:/api/x", c.getString(0));
            assertEquals("bad answer", c.getString(1));
        } finally {
            // The cursor is closed in finally so a failed assertion still releases it.
            c.close();
        }

        List<LearnCourseLog> pending = RecordToDbUtils.queryNotUpload();
        // Both rows are pending before any upload.
        assertEquals(2, pending.size());

        // uploadAllRecord updates the flag rather than deleting rows. The pending query returns
        // none, yet the COUNT below still finds both rows with UPLOAD = 1.
        RecordToDbUtils.uploadAllRecord();
        assertEquals(0, RecordToDbUtils.queryNotUpload().size());
        Cursor uploaded = DaoManager.getInstance().getDaoMaster().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM LEARN_COURSE_LOG WHERE UPLOAD = ?", new String[]{"1"});
        try {
            uploaded.moveToFirst();
            assertEquals(2, uploaded.getInt(0));
        } finally {
            uploaded.close();
        }
    }
}
