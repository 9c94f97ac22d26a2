/*
 * Holds one phone colour filter option. It has only an id and colorValue, with no separate display
 * field.
 */
package com.elvelin.yhj.entity;

/**
 * 手机详情筛选：颜色（CLOLR 中的一项）。colorValue 既是显示名也是请求值。
 */
public class PhoneDetailsColorsEntity {
	private String id;
	private String colorValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColorValue() {
		return colorValue;
	}

	public void setColorValue(String colorValue) {
		this.colorValue = colorValue;
	}
}
