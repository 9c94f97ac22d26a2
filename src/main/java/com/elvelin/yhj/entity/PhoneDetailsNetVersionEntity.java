/*
 * Holds one network version filter option as a display name and a code, each with a plain getter
 * and setter.
 */
package com.elvelin.yhj.entity;

/**
 * 手机详情筛选：网络版本（MODELNET 中的一项）
 */
public class PhoneDetailsNetVersionEntity {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
