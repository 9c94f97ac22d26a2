/*
 * Hot-shop entry for the home page, holding the company name, picture url and company id.
 */
package com.elvelin.yhj.entity;

/**
 * 首页信息:热门商家
 */
public class HomeRecomendedShopEntity {
	private static final String TAG = "HomeRecomendedShopEntity";
	/** 公司名 */
	public String companyName;
	/** 公司图片Url */
	public String picUrl;
	/** 公司ID */
	public String companyId;

	public HomeRecomendedShopEntity(){}
	/**
	 * Stores name as companyName, url as picUrl and modelId as companyId.
	 */
	public HomeRecomendedShopEntity(String name, String url, String modelId,
			String value, String tag) {
		super();
		this.companyName = name;
		this.picUrl = url;
		this.companyId = modelId;
	}
	@Override
	public String toString() {
		return "HomeRecomendedShopEntity [companyName=" + companyName + ", picUrl=" + picUrl + ", companyId="
				+ companyId + "]";
	}
	
}
