/*
 * Holds one product card for the home page, with name, image url, info, price, tags and detail url
 * all kept as strings.
 */
package com.elvelin.yhj.entity;

/**
 * 类名: 首页信息
 */
public class HomeInfoEntity {
	private static final String TAG = "HomeInfoEntity";
	/** 名字 */
	public String name;
	/** 图片url */
	public String url;
	/** 设备信息 */
	public String info;
	/** 设备价格 */
	public String price;
	/** 特性（赠送含税）,可能有多个逗号隔开 */
	public String tag;
	/** 设备详情url */
	public String productUrl;

	public HomeInfoEntity(){}
	public HomeInfoEntity(String name, String url, String info,
			String price, String tag,String productUrl) {
		super();
		this.name = name;
		this.url = url;
		this.info = info;
		this.price = price;
		this.tag = tag;
		this.productUrl=productUrl;
	}
	@Override
	public String toString() {
		// The price is printed under the label "value", and productUrl follows tag with no
		// separator, e.g. tag "A" and url "u" print as "tag=AproductUrlu]".
		return "HomeInfoEntity [name=" + name + ", url=" + url + ", info=" + info + ", value=" + price + ", tag="
				+ tag+ "productUrl"+productUrl+"]";
	}
	
}
