/*
 * Base for message-centre list adapters. It holds the message list, the context, an inflater made
 * from that context, a shared date formatter and a Requester for subclasses, which supply getView
 * and the rest. The constants give codes for message types and order states.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.elvelin.yhj.entity.MessageEntity;
import com.elvelin.yhj.network.Requester;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息中心列表adapter.
 * 
 */
public abstract class MessagesAdatper extends BaseAdapter {
	protected List<MessageEntity> mList;
	protected Context mContext;
	protected LayoutInflater inflater;
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Requester requestHelp;

	public static final int MSG_TYPE_ORDER = 0;// 订单信息
	public static final int MSG_TYPE_DAILY_PHONE = 1;// 每日新机迅息
	public static final int MSG_TYPE_PERSONAL = 2;// 个人消息
	public static final int MSG_TYPE_SALE = 3;// 促销活动

	public static final int ORDER_PAYMENT = 1;// 待付款
	public static final int ORDER_RECEIVING = 3;// 待收货
	public static final int ORDER_EVALUATE = 4;// 待评价

	public MessagesAdatper(Context mContext, List<MessageEntity> list,
			Requester requestHelp) {
		super();
		this.mContext = mContext;

		inflater = LayoutInflater.from(mContext);
		this.mList = list;

		this.requestHelp = requestHelp;

	}

	/**
	 * A null list keeps the current data, but the list is refreshed in either case.
	 */
	public void setData(List<MessageEntity> list) {
		if (list != null) {
			this.mList = list;
		}
		notifyDataSetChanged();
	}

}
