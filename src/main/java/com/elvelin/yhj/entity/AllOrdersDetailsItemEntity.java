/*
 * Holds one ordered product line along with its seller company and delivery fee, built directly
 * from a JSON object. The constructor reads twelve string keys with optString and stores each one
 * through its setter. Everything else is plain getters and setters. All values stay strings,
 * including price, quantity and fee, so callers must parse them when they need numbers.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;

import org.json.JSONObject;

/** 订单信息 详情 */
public class AllOrdersDetailsItemEntity implements Serializable{
	/**
	 * 设备名称
	 */
	private String rroName;
	/**
	 * 商品的价格 
	 */
	private String proPrice;
	/**
	 * 品牌 
	 */
	private String rroBrandName;
	/**
	 * 名称（华为）
	 */
	private String rroMarqueName;
	/**
	 * 颜色 
	 */
	private String color;
	/**
	 * 数量 
	 */
	private String proNum;
	/**
	 * 图片地址 
	 */
	private String picUrl;
	/**
	 * 活动名称
	 */
	private String actFlag;
	/**
	 * 公司名
	 */
	private String name;
	/**
	 * 公司图片
	 */
	private String logoImgUrl;
	/**
	 * 公司ID
	 */
	private String companyId;
	/**
	 * 配送费
	 */
	private String farePrice;
	
	
	/**
	 * A key missing from jsonObj yields an empty string rather than null, as org.json's optString
	 * does, so the getters return "" for absent fields. A null jsonObj throws NullPointerException
	 * before any field is set. Each key name matches its field name, e.g. "farePrice" fills
	 * farePrice.
	 */
	public AllOrdersDetailsItemEntity(JSONObject jsonObj) {
		super();
		this.setRroName(jsonObj.optString("rroName"));
		this.setProPrice(jsonObj.optString("proPrice"));
		this.setRroBrandName(jsonObj.optString("rroBrandName"));
		this.setRroMarqueName(jsonObj.optString("rroMarqueName"));
		this.setColor(jsonObj.optString("color"));
		this.setProNum(jsonObj.optString("proNum"));
		this.setPicUrl(jsonObj.optString("picUrl"));
		this.setActFlag(jsonObj.optString("actFlag"));
		this.setName(jsonObj.optString("name"));
		this.setLogoImgUrl(jsonObj.optString("logoImgUrl"));
		// companyId and farePrice are the two keys read here beyond the ten that
		// AllOrdersItemEntity also reads.
		this.setCompanyId(jsonObj.optString("companyId"));
		this.setFarePrice(jsonObj.optString("farePrice"));
	}
	public String getRroName() {
		return rroName;
	}
	public void setRroName(String rroName) {
		this.rroName = rroName;
	}
	public String getProPrice() {
		return proPrice;
	}
	public void setProPrice(String proPrice) {
		this.proPrice = proPrice;
	}
	public String getRroBrandName() {
		return rroBrandName;
	}
	public void setRroBrandName(String rroBrandName) {
		this.rroBrandName = rroBrandName;
	}
	public String getRroMarqueName() {
		return rroMarqueName;
	}
	public void setRroMarqueName(String rroMarqueName) {
		this.rroMarqueName = rroMarqueName;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getProNum() {
		return proNum;
	}
	public void setProNum(String proNum) {
		this.proNum = proNum;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getActFlag() {
		return actFlag;
	}
	public void setActFlag(String actFlag) {
		this.actFlag = actFlag;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogoImgUrl() {
		return logoImgUrl;
	}
	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getFarePrice() {
		return farePrice;
	}
	public void setFarePrice(String farePrice) {
		this.farePrice = farePrice;
	}
	
	
}
