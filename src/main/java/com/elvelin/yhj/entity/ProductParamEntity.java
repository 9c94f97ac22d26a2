/*
 * Public id, name, value and code Strings that are never parsed, each null until assigned.
 */
package com.elvelin.yhj.entity;

public class ProductParamEntity {

	public String id;
	public String name;    //特征名称
	public String value;    //特征值
	public String code;
}
