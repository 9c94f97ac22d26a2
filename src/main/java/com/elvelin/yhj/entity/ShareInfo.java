/*
 * Holds share message text, title, url, type code and icon resource id, and can be copied field by
 * field.
 */
package com.elvelin.yhj.entity;

public class ShareInfo {

	public String messageText;
	public String title;
	public String text;
	public int shareType;
	public String url;
	public int iconRes;

	public ShareInfo() {

	}

	/**
	 * Copies all six fields from info; a null info throws NullPointerException.
	 */
	public ShareInfo(ShareInfo info) {
		messageText = info.messageText;
		title = info.title;
		text = info.text;
		shareType = info.shareType;
		url = info.url;
		iconRes = info.iconRes;
	}
}
