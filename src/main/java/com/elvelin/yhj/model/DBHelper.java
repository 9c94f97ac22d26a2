/*
 * Opens the local SQLite database named by Constants.DBNAME and, when the file is first created,
 * runs the SQL held in Constants.searchInfo.
 */
package com.elvelin.yhj.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvelin.yhj.global.Constants;

/**
 * 本地数据库（搜索历史）
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public DBHelper(Context context) {
        super(context, Constants.DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Constants.searchInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only after VERSION is raised above the stored version, and it reruns the create
        // statement.
        db.execSQL(Constants.searchInfo);
    }
}
