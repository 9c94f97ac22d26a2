package com.elvelin.yhj.entity;

public class SearchResPartsEntity2 {

	public String rroName;//商品标题
	public String productid;//商品ID
	public String picUrl;//商品图片地址
	public String color;//商品颜色
	public String marketPrice;//商品原价
	public String soldPoint;//商品优惠价
	public String name;//商品名称
	/**
	 * Unlike the other search entities, pricePermission is a double here, so 0 and 1 are compared
	 * as numbers.
	 */
	public double pricePermission;//是否有查看权限--0没权限1有权限
}
