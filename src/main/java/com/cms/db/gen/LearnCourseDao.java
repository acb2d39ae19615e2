/*
 * Maps LearnCourseLog objects to rows of LEARN_COURSE_LOG and back for greenDAO. Statements filled
 * by bindValues and cursors read by readEntity use one fixed column order: _id, TIME, PHONE_INFO,
 * UPLOAD, CONTENT, TYPE, USER_ID, the same order as the Properties ordinals and the CREATE TABLE
 * text. The row id SQLite assigns on insert is written back into the entity, which is how later
 * updates and key lookups find it.
 */
package com.cms.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cms.db.table.LearnCourseLog;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table LEARN_COURSE_LOG (entity LearnCourseLog), written by hand in the form greenDAO's
 * generator gives.
 */
public class LearnCourseDao extends AbstractDao<LearnCourseLog, Long> {

    public static final String TABLENAME = "LEARN_COURSE_LOG";

    /**
     * Columns of the table; read by greenDAO's DaoConfig and used in where conditions.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must stay in step with the CREATE TABLE column order and with the cursor
         * offsets in readEntity; moving one column means changing all three.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property time = new Property(1, long.class, "time", false, "TIME");
        public final static Property phone_info = new Property(2, String.class, "phone_info", false, "PHONE_INFO");
        public final static Property upload = new Property(3, String.class, "upload", false, "UPLOAD");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property userId = new Property(6, int.class, "userId", false, "USER_ID");
    }

    public LearnCourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIME and USER_ID are NOT NULL because the entity holds them as primitive long and int;
        // the text columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"PHONE_INFO\" TEXT," +
                "\"UPLOAD\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"TYPE\" TEXT," +
                "\"USER_ID\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LearnCourseLog entity) {
        // greenDAO reuses statements, so without clearing, a null text field would keep the value
        // bound for the previous entity instead of being NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, parameter 1 stays NULL and SQLite picks the next row id for the
        // AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        bindText(stmt, 3, entity.getPhone_info());
        bindText(stmt, 4, entity.getUpload());
        bindText(stmt, 5, entity.getContent());
        bindText(stmt, 6, entity.getType());
        stmt.bindLong(7, entity.getUserId());
    }

    /**
     * Null strings are left unbound, which after clearBindings stores NULL.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LearnCourseLog entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // A NULL key column reads as null rather than 0, so a missing key is not mistaken for row
        // 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected LearnCourseLog readEntity(Cursor cursor, int offset) {
        LearnCourseLog entity = new LearnCourseLog();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, LearnCourseLog entity, int offset) {
        // Each column is read at offset plus its ordinal: with offset 0, _id is at 0 and USER_ID
        // at 6; a join query passes a larger offset.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setPhone_info(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpload(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(LearnCourseLog entity, long rowId) {
        // The row id from the insert becomes the entity's id, so a later update or delete of the
        // same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LearnCourseLog entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LearnCourseLog entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update() write changed entities back.
        return true;
    }
}
