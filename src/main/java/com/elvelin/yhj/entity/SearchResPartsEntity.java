package com.elvelin.yhj.entity;

public class SearchResPartsEntity {

	/**
	 * All values are strings, prices included, so mallPrice must be parsed before any arithmetic.
	 */
	public String productId;
	public String productName;    //产品名
	public String mallPrice;    //商城价
	public String pricePermission;    //是否可以购买---1可以，2不可以
	public String companyName;    //商家名
	public String picUrl;    //图片地址
	public String upTime;    //上架时间
}
