package com.cms.db;

import com.cms.db.gen.LearnCourseDao;
import com.cms.db.table.LearnCourseLog;

public class DaoUtilsStore {

    /**
     * Built when the class is first used, so DaoManager must already provide a session by then.
     */
    private static volatile DaoUtilsStore instance = new DaoUtilsStore();

    private CommonDaoUtils<LearnCourseLog> mLearnCourseDaoUtils;

    public static DaoUtilsStore getInstance() {
        return instance;
    }

    private DaoUtilsStore() {
        LearnCourseDao learnCourseDao = DaoManager.getInstance().getDaoSession().getLearnCourseDao();
        mLearnCourseDaoUtils = new CommonDaoUtils<>(LearnCourseLog.class, learnCourseDao);
    }

    public CommonDaoUtils<LearnCourseLog> getLearnDaoUtils() {
        return mLearnCourseDaoUtils;
    }
}
