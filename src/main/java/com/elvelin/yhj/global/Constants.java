/*
 * App-wide values: the current city id and name, the search-history database name and table DDL, a
 * broadcast suffix, order state codes, and external-storage paths, plus a mutable shared city
 * list.
 */
package com.elvelin.yhj.global;

import android.os.Environment;

import java.util.ArrayList;
import java.util.Map;

public class Constants {

	public static String CITY_ID = "";
	public static String CITY_NAME = "";

    public final static String DBNAME="yhjmanger.db";//数据库名称
    /**
     * Columns match those MyDao reads and writes.
     */
    public static final String searchInfo = "CREATE TABLE IF NOT EXISTS history_search("
            + "_id INTEGER PRIMARY KEY autoincrement, "
            + "search_name VARCHAR, " + "search_time VARCHAR, "
            + "search_type VARCHAR)";
	
	public static final class Broadcast {
		public static final String PAYMENT_TO_RECALL = ".payment_to_recall"; // 待付款-撤销订单
	}

	public final static class Order {
		public final static String STATE_PAYMENT = "1"; // 待付款

		public final static String STATE_RECALL = "6"; // 已撤销
	}


	/**
	 * Resolved once, when the class loads; the other paths build on it.
	 */
	public final static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String DB_PATH = SD_PATH+"/yhj_db/";

	public static final String BASE_PATH = SD_PATH + "/yihaoji/";// 基本路径

	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";// 图片缓存路径

	/**
	 * Mutable static list shared across the app.
	 */
	public static ArrayList<Map<String, String>> mCitys = new ArrayList<Map<String, String>>();

}
