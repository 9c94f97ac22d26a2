/*
 * Maps UserCompanyHistory to the USER_COMPANY_HISTORY table for greenDAO. createTable and
 * dropTable build the schema, bindValues writes an entity into a prepared statement, and
 * readEntity fills an entity from a cursor. Column order is the same everywhere: _id, BUYER_ID,
 * COMPANY_ID, DATE. This order matches each Property ordinal, so reordering it in one place means
 * changing it in all of them.
 */
package com.elvelin.yhj.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * 表 USER_COMPANY_HISTORY 的 DAO
 */
public class UserCompanyHistoryDao extends AbstractDao<UserCompanyHistory, Long> {

    public static final String TABLENAME = "USER_COMPANY_HISTORY";

    /**
     * 实体的各列，供 QueryBuilder 使用
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal, true marks _id as the primary key, and the
         * last argument is the SQL column name used in queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BuyerId = new Property(1, String.class, "buyerId", false, "BUYER_ID");
        public final static Property CompanyId = new Property(2, String.class, "companyId", false, "COMPANY_ID");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
    }

    public UserCompanyHistoryDao(DaoConfig config) {
        super(config);
    }

    public UserCompanyHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS
        // "USER_COMPANY_HISTORY" (...), so calling it on an existing table is harmless.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"BUYER_ID\" TEXT," +
                "\"COMPANY_ID\" TEXT," +
                "\"DATE\" INTEGER);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserCompanyHistory entity) {
        // The statement is reused and null fields are skipped below. Without clearing, a skipped
        // field would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // Binding no id leaves _id NULL, so AUTOINCREMENT assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String buyerId = entity.getBuyerId();
        if (buyerId != null) {
            stmt.bindString(2, buyerId);
        }
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(3, companyId);
        }
        Date date = entity.getDate();
        if (date != null) {
            // The date is written as epoch milliseconds, and readEntity turns it back with new
            // Date(long).
            stmt.bindLong(4, date.getTime());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so they can follow other
        // columns in a joined query.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected UserCompanyHistory readEntity(Cursor cursor, int offset) {
        UserCompanyHistory entity = new UserCompanyHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, UserCompanyHistory entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setBuyerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCompanyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // isNull is checked first because getLong on a NULL column cannot signal a missing value,
        // so a missing date stays null.
        entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    }

    @Override
    protected Long updateKeyAfterInsert(UserCompanyHistory entity, long rowId) {
        // Copies the new rowid into the entity so later update or delete calls find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(UserCompanyHistory entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Entities have a key, so greenDAO can update and delete them by id.
        return true;
    }
}
