package com.cms.db;

import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Insert, update, delete and query of one entity type through its DAO. Failures are logged and
 * reported as false or an empty list.
 */
public class CommonDaoUtils<T> {

    private static final String TAG = "CommonDaoUtils";

    private final Class<T> entityClass;
    private final AbstractDao<T, ?> dao;

    public CommonDaoUtils(Class<T> entityClass, AbstractDao<T, ?> dao) {
        this.entityClass = entityClass;
        this.dao = dao;
    }

    public boolean insert(T entity) {
        try {
            return dao.insert(entity) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insert " + entityClass.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Updates all rows in one transaction.
     */
    public boolean updateAll(List<T> entities) {
        return done("updateAll", () -> dao.updateInTx(entities));
    }

    public boolean delete(T entity) {
        return done("delete", () -> dao.delete(entity));
    }

    /**
     * Runs the change; a failure is logged under what and answers false.
     */
    private boolean done(String what, Runnable change) {
        try {
            change.run();
            return true;
        } catch (Exception e) {
            Log.e(TAG, what + " " + entityClass.getSimpleName(), e);
            return false;
        }
    }

    public List<T> queryAll() {
        try {
            return dao.loadAll();
        } catch (Exception e) {
            Log.e(TAG, "queryAll " + entityClass.getSimpleName(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Rows meeting all of the conditions.
     */
    public List<T> queryByQueryBuilder(WhereCondition condition, WhereCondition... more) {
        try {
            return dao.queryBuilder().where(condition, more).list();
        } catch (Exception e) {
            Log.e(TAG, "query " + entityClass.getSimpleName(), e);
            return new ArrayList<>();
        }
    }
}
