/*
 * Holds one part category on the category page: a display name and its id, both as strings.
 */
package com.elvelin.yhj.entity;

/**
 * 分类页的配件分类：名称和分类编号
 */
public class ProductCatePartsEntity {
	/** 名称 */
	private String name;
	/** 分类编号 */
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
