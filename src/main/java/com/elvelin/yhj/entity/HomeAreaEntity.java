/*
 * Names a home-page province or city entry and whether it is selected; the no-argument constructor
 * leaves name null and isSelected false.
 */
package com.elvelin.yhj.entity;

/**
 * 首页省/市区域信息
 */
public class HomeAreaEntity {
	private static final String TAG = "HomeAreaEntity";
	/** 名字 */
	public String name;
	/** 是否被选中 */
	public boolean isSelected;

	public HomeAreaEntity(){}
	public HomeAreaEntity(String name, boolean isSelected) {
		super();
		this.name = name;
		this.isSelected = isSelected;
	}
	
}
