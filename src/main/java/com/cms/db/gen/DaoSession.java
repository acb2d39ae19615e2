/*
 * Gives callers the LearnCourseDao built from the schema's DAO configuration, each session with an
 * identity scope of its own.
 */
package com.cms.db.gen;

import com.cms.db.table.LearnCourseLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the app's DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig learnCourseDaoConfig;
    private final LearnCourseDao learnCourseDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope is separate from other sessions
        // made from the same master map.
        learnCourseDaoConfig = daoConfigMap.get(LearnCourseDao.class).clone();
        learnCourseDaoConfig.initIdentityScope(type);
        learnCourseDao = new LearnCourseDao(learnCourseDaoConfig, this);
        // Registering by entity class lets the session's generic calls, such as insert(entity),
        // find this DAO.
        registerDao(LearnCourseLog.class, learnCourseDao);
    }

    public void clear() {
        // Forgets cached entities, so later loads read rows from the database again.
        learnCourseDaoConfig.clearIdentityScope();
    }

    public LearnCourseDao getLearnCourseDao() {
        return learnCourseDao;
    }
}
