/*
 * Flat record of a product's details in which every value, including prices, times, flags and ids,
 * is a public String field. It has only the default constructor, so callers read and write the
 * fields directly, and every field starts null.
 */
package com.elvelin.yhj.entity;

public class ProductDetailEntity {

	public String editor;
	public String downTime;
	public String type;
	public String serviceModelId;
	public String cityModelId;
	public String spare4;
	public String scoreGrade;
	public String categoryTag;
	public String editTime;
	public String status;
	public String companyName;
	public String proPropertysCode;
	public String code;
	public String fareTempletId;
	public String isControlPro;
	/**
	 * Both marketPrice and mallPrice are kept as text; nothing here parses or relates them.
	 */
	public String marketPrice;
	public String pricePermission;
	public String rroMarque;
	public String rroMarqueName;
	public String mallPrice;
	public String rroBrand;
	public String rroBrandName;
	public String characterColorImageUrl;
	public String rroName;
	public String isOutPro;
	public String sapProductId;
	public String companyId;
	public String creator;
	public String createTime;
	public String color;
	public String netId;
	public String colorId;
	public String upTime;
	public String characterId;
	public String companyType;
	public String categoryId;
	public String productId;
}
