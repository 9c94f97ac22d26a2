/*
 * Row data for the message-centre list: icon resource id, title, content, new-message flag and
 * new-message count.
 */
package com.elvelin.yhj.entity;

/**
 * 消息中心item
 */
public class MsgCenterItemEntity {
	/** 标题 */
	public String title;
	/** 内容 */
	public String content;
	/** Icon resId */
	public int IconResId;
	/** 是否有新消息 */
	public boolean hasNew;
	/** 有新消息数 */
	public int countNew;

	/**
	 * Leaves title and content null, IconResId and countNew 0, and hasNew false.
	 */
	public MsgCenterItemEntity() {
	}

	public MsgCenterItemEntity(int iconResId, String title, String content, boolean hasNew, int countNew) {
		super();
		this.IconResId = iconResId;
		this.title = title;
		this.content = content;
		this.hasNew = hasNew;
		this.countNew = countNew;
	}

}
