/*
 * Holds the URL of one picture shown on a part's details screen.
 */
package com.elvelin.yhj.entity;

/**
 * 配件详情的图片（IMGS 中的一项）
 */
public class PartsDetailsImgEntity {
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
