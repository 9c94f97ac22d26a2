/*
 * Holds one seller part category filter option: its id, display name and whether it is currently
 * selected.
 */
package com.elvelin.yhj.entity;

/**
 * 卖家配件分类（筛选用），id为空的是"全部"
 */
public class CategoryEntity {
	public String id;
	public String name;
	public boolean isSelected;

	public CategoryEntity() {
	}

	public CategoryEntity(String id, String name, boolean isSelected) {
		this.id = id;
		this.name = name;
		this.isSelected = isSelected;
	}
}
