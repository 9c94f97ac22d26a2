/*
 * Holds one search history record as three strings: the term, when it was searched and the screen
 * it came from. toString prints all three.
 */
package com.elvelin.yhj.entity;

/**
 * 一条搜索记录。search_type：0 搜索页，1 手机列表，2 配件列表
 */
public class HistorySearchInfo {

	private String search_name;
	private String search_time;
	/**
	 * The type is kept as a string, so callers compare it against "0", "1" or "2" as text, not as
	 * numbers.
	 */
	private String search_type;

	public String getSearch_name() {
		return search_name;
	}

	public void setSearch_name(String search_name) {
		this.search_name = search_name;
	}

	public String getSearch_time() {
		return search_time;
	}

	public void setSearch_time(String search_time) {
		this.search_time = search_time;
	}

	public String getSearch_type() {
		return search_type;
	}

	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}

	@Override
	public String toString() {
		return "HistorySearchInfo [search_name=" + search_name + ", search_time="
				+ search_time + ", search_type=" + search_type + "]";
	}
}
