package com.elvelin.yhj.entity;

/**
 * 消息实体
 */
public class MessageEntity {
	/** 主键 */
	public String id;
	/** 消息类型 1、系统消息 2、广告消息 */
	public String msgType;
	/** 消息内容 */
	public String content;
	/** 创建时间 */
	public String createdTime;
	/** 创建人id */
	public String createdBy;
	/** 修改时间 */
	public String updated;
	/** 修改人id */
	public String updatedBy;
    /** 用户ID */
    public String userId;
    /** 是否已读 */
    public String isRead;
}
