/*
 * Holds one phone feature filter option, made of an id and the name shown to the user.
 */
package com.elvelin.yhj.entity;

/**
 * 手机详情筛选：特性（CHARACTER 中的一项）
 */
public class PhoneDetailsCharacterEntity {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
