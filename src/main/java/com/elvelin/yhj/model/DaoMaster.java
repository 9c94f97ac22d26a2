/*
 * Entry point for greenDAO. The static helpers create or drop the table of UserCompanyHistoryDao,
 * and the nested open helpers call them when SQLite creates or upgrades the file. An instance
 * wraps an open database, registers the DAO class and hands out DaoSession objects that share that
 * registration. Open the database through DevOpenHelper or another OpenHelper subclass, then
 * construct DaoMaster with it.
 */
package com.elvelin.yhj.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO 的入口：建表，并为数据库创建 DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to SQLiteOpenHelper as the database version and to the master. Raising it sends
     * existing installs through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserCompanyHistoryDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserCompanyHistoryDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false means a plain CREATE TABLE, since the file is new here and the table cannot
            // exist yet.
            createAllTables(db, false);
        }
    }

    /**
     * 开发用：版本升级时删掉所有表重建
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            // Dropping with IF EXISTS lets an upgrade succeed even when the table is missing. All
            // stored rows are lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registering builds the DaoConfig for the class, and each newSession passes these configs
        // on.
        registerDaoClass(UserCompanyHistoryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means that, within one session, loading the same key returns the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
