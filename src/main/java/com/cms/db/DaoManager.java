/*
 * Keeps one holder for the database named by DB_NAME. init creates the open helper; getDaoMaster
 * and getDaoSession build the master and session from it on first call and reuse them after that.
 * closeConnection drops all three, so the next init starts fresh. Every method is synchronized on
 * the one instance.
 */
package com.cms.db;

import android.content.Context;

import com.cms.db.gen.DaoMaster;
import com.cms.db.gen.DaoSession;

/**
 * Opens the app's database once (from the Application) and hands out its session.
 */
public class DaoManager {

    private static final String DB_NAME = "learn_course.db";
    private static final DaoManager instance = new DaoManager();

    private Context context;
    private DaoMaster.OpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        return instance;
    }

    private DaoManager() {
    }

    /**
     * Opens the database of this application; called again with the same application it does
     * nothing.
     */
    public synchronized void init(Context context) {
        // The application context is kept when there is one, so the helper does not hold on to an
        // activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && app == this.context) {
            return;
        }
        // An init with a different context closes the old helper and session first, so the getters
        // reopen against the new one.
        closeConnection();
        this.context = app;
        helper = new DaoMaster.OpenHelper(app, DB_NAME);
    }

    public synchronized DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            if (helper == null) {
                throw new IllegalStateException("DaoManager.init(Context) has not been called");
            }
            daoMaster = new DaoMaster(helper.getWritableDb());
        }
        return daoMaster;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = getDaoMaster().newSession();
        }
        return daoSession;
    }

    public synchronized void closeConnection() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
        daoMaster = null;
    }
}
