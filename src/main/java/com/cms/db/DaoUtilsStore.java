package com.cms.db;

import com.cms.db.gen.DaoSession;
import com.cms.db.gen.LearnCourseDao;
import com.cms.db.table.LearnCourseLog;

public class DaoUtilsStore {

    /**
     * Built when the class is first used, so DaoManager must already provide a session by then;
     * built again when DaoManager has opened another application's database.
     */
    private static volatile DaoUtilsStore instance = new DaoUtilsStore();

    private CommonDaoUtils<LearnCourseLog> mLearnCourseDaoUtils;
    private final DaoSession session;

    public static synchronized DaoUtilsStore getInstance() {
        if (instance.session != DaoManager.getInstance().getDaoSession()) instance = new DaoUtilsStore();
        return instance;
    }

    private DaoUtilsStore() {
        session = DaoManager.getInstance().getDaoSession();
        LearnCourseDao learnCourseDao = session.getLearnCourseDao();
        mLearnCourseDaoUtils = new CommonDaoUtils<>(LearnCourseLog.class, learnCourseDao);
    }

    public CommonDaoUtils<LearnCourseLog> getLearnDaoUtils() {
        return mLearnCourseDaoUtils;
    }
}
