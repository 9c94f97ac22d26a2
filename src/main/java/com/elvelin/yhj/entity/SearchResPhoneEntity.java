/*
 * Search result row for a phone product; every field is a public String, the price and the
 * purchasable flag included.
 */
package com.elvelin.yhj.entity;

public class SearchResPhoneEntity {

	public String productId;
	public String productName;    //产品名
	public String characterColorImageUrl;    //图片地址
	public String companyName;    //商家名
	public String mallPrice;    //商城价
	public String pricePermission;    //是否可以购买---1可以，2不可以
	public String upTime;    //上架时间
}
