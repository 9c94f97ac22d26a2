/*
 * Direct SQLite access to the history_search table through DBHelper. The constructor opens a
 * writable database that stays open until closeDatBase. insertSearch deletes any row with the same
 * name and then inserts, so each name appears once with its latest time. queryAllHistorySearch
 * returns rows ordered by search_time descending; delAllHistorySearch empties the table.
 */
package com.elvelin.yhj.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvelin.yhj.entity.HistorySearchInfo;

import java.util.ArrayList;
import java.util.List;

public class MyDao {

	SQLiteDatabase dataBase;
	DBHelper helper;
	Context context;

	public MyDao(Context context) {
		this.context = context;
		helper = new DBHelper(context);
		dataBase = helper.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatBase() {
		// Closes only an open database, so a second call does nothing.
		if (dataBase != null && dataBase.isOpen()) {
			dataBase.close();
			helper.close();
		}
	}

	/**
	 * 添加一条搜索记录(先删除同名记录)
	 */
	public long insertSearch(HistorySearchInfo historyInfo) {
        // Removing same-name rows first keeps one entry per search name.
        dataBase.delete("history_search", "search_name=?", new String[] { historyInfo.getSearch_name()});

		ContentValues v = new ContentValues();
		v.put("search_name", historyInfo.getSearch_name());
		v.put("search_time", historyInfo.getSearch_time());
		v.put("search_type", historyInfo.getSearch_type());

		// Android returns the new row id, or -1 if the insert fails.
		long size = dataBase.insert("history_search", null, v);
		Log.i("insertSearch", "insertSearch:" + size);
		return size;
	}

	

	/**
	 * 把所有的记录查询出来
	 */
	public List<HistorySearchInfo> queryAllHistorySearch() {

		List<HistorySearchInfo> list = new ArrayList<HistorySearchInfo>();

		// 查询很多列的数据
		String[] projection = { "search_name", "search_time", "search_type" };
		// search_time is VARCHAR, so the descending order compares text, not numeric time.
		Cursor cursor = dataBase.query("history_search", projection, null,
				null, null, null, "search_time desc");
		while (cursor.moveToNext()) {
			HistorySearchInfo historyInfo = new HistorySearchInfo();
			// Indexes follow the projection order: name, time, type.
			historyInfo.setSearch_name(cursor.getString(0));
			historyInfo.setSearch_time(cursor.getString(1));
			historyInfo.setSearch_type(cursor.getString(2));
			list.add(historyInfo);
		}
		cursor.close();
		Log.i("queryAllHistorySearch", list.toString());
		return list;
	}

	/**
	 * 删除所有的记录
	 */
	public void delAllHistorySearch() {
		dataBase.delete("history_search", null, null);
	}

	
}
