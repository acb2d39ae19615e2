/*
 * Keeps learning-course log rows in the local database with an upload flag of "0", then flips the
 * flag to "1". record builds one row and inserts it, printing and swallowing any exception.
 * queryNotUpload returns the flagged rows and remembers that list. uploadAllRecord uses the
 * remembered list once, or queries again if there is none. The intended order is queryNotUpload,
 * send the rows, then uploadAllRecord.
 */
package com.cms.db;

import android.content.Context;

import com.cms.common.PhoneInfoUtils;
import com.cms.db.gen.LearnCourseDao;
import com.cms.db.table.LearnCourseLog;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

public class RecordToDbUtils {

    /**
     * Holds the list from the last queryNotUpload until uploadAllRecord takes it. It is volatile
     * so other threads see the newest reference.
     */
    private static volatile List<LearnCourseLog> sPendingUpload;

    public static List<LearnCourseLog> queryNotUpload() {
        WhereCondition mWhereCondition = LearnCourseDao.Properties.upload.eq("0");
        List<LearnCourseLog> result = DaoUtilsStore.getInstance().getLearnDaoUtils().queryByQueryBuilder(mWhereCondition);
        sPendingUpload = result;
        return result;
    }

    public static void uploadAllRecord() {
        // This marks the rows last returned by queryNotUpload, so any row inserted since that
        // call stays "0".
        List<LearnCourseLog> mLearnCourseLogs = sPendingUpload;
        // Cleared before use, so a second uploadAllRecord call queries again rather than reusing a
        // list it has already marked.
        sPendingUpload = null;
        if (mLearnCourseLogs == null) {
            WhereCondition mWhereCondition = LearnCourseDao.Properties.upload.eq("0");
            mLearnCourseLogs = DaoUtilsStore.getInstance().getLearnDaoUtils().queryByQueryBuilder(mWhereCondition);
        }
        for (int i = 0; i < mLearnCourseLogs.size(); i++) {
            mLearnCourseLogs.get(i).setUpload("1");
        }
        DaoUtilsStore.getInstance().getLearnDaoUtils().updateAll(mLearnCourseLogs);
    }

    public static void record(Context context, String type, String content) {
        try {
            LearnCourseLog mLearnCourseLog = new LearnCourseLog();
            mLearnCourseLog.setTime(new Date().getTime());
            HashMap<String, String> mPhoneInfo = PhoneInfoUtils.obtainSimpleInfo(context);
            StringBuffer info = new StringBuffer();
            // Entries {a=1, b=2} give "a: 1 , b: 2 , ", with a trailing separator. The order
            // follows HashMap iteration and is not fixed.
            for (Map.Entry<String, String> entry : mPhoneInfo.entrySet()
                    ) {
                info.append(entry.getKey() + ": " + entry.getValue());
                info.append(" , ");
            }
            mLearnCourseLog.setPhone_info(info.toString());
            mLearnCourseLog.setUpload("0");
            mLearnCourseLog.setContent(content);
            mLearnCourseLog.setType(type);
            // When no logged-in user id is stored, the row gets user id 0.
            mLearnCourseLog.setUserId(SharedPreferencesUtils.getInstance(context).getParam("LOGIN_USER_ID", 0).intValue());
            DaoUtilsStore.getInstance().getLearnDaoUtils().insert(mLearnCourseLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
