/*
 * Holds one popular search term. Its id is an int, unlike the string ids used by the other
 * entities.
 */
package com.elvelin.yhj.entity;

/**
 * 热门搜索词：id 是它在服务器列表中的位置
 */
public class SearchEntity {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
