/*
 * Turns one order JSON object into an order summary with a list of item entities. The constructor
 * first walks the "orderItemList" array and builds one AllOrdersItemEntity per element. It then
 * copies the order-level strings and the remaining validity time in milliseconds. String fields
 * come from optString, so absent keys read as empty strings.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 订单信息 */
public class AllOrdersEntity implements Serializable {
    // 实付款
    private String toPay;
	/**
	 * 订单标识
	 */
	private String orderId;
	/**
	 * 订单编号
	 */
	private String orderNo;
	/**
	 * 订单状态
	 */
	private String orderState;
	/**
	 * 订单总价
	 */
	private String orderTotal;
	/**
	 * 订单详情信息
	 */
	private List<AllOrdersItemEntity> orderItemList = new ArrayList<AllOrdersItemEntity>();
	/**
	 * 订单中有的商品数量
	 */
	private String orderNum;
	/**
	 * 订单时间
	 */
	private String orderTime;

	/** 运费 */
	private String carryFee;
	
	/** 订单有效时间剩余(单位：毫秒) */
	public long orderInvalidTimeLast;
	
	/**
	 * Reused for every array element. After construction it refers to the item built last, or
	 * stays null when the array is missing or empty.
	 */
	private AllOrdersItemEntity mAllOrderItem;

	/**
	 * Items are appended in array order, so index i of orderItemList matches element i of the
	 * "orderItemList" array.
	 */
	public AllOrdersEntity(JSONObject jsonObj) {
		super();
		JSONArray jsonArrs=jsonObj.optJSONArray("orderItemList");
		// A missing key makes optJSONArray return null, and an empty array has length 0. In either
		// case orderItemList stays the empty list created with the field.
		if (jsonArrs!=null && jsonArrs.length()>0) {
			for (int i = 0; i <jsonArrs.length() ; i++) {
				JSONObject jsonObj2 =jsonArrs.optJSONObject(i);
				// The item is first filled from the order object itself, then each of its ten
				// fields is overwritten from the array element below. The final values therefore
				// all come from jsonObj2.
				mAllOrderItem = new AllOrdersItemEntity(jsonObj);
				mAllOrderItem.setRroName(jsonObj2.optString("rroName"));
				mAllOrderItem.setProPrice(jsonObj2.optString("proPrice"));
				mAllOrderItem.setRroBrandName(jsonObj2.optString("rroBrandName"));
				mAllOrderItem.setRroMarqueName(jsonObj2.optString("rroMarqueName"));
				mAllOrderItem.setColor(jsonObj2.optString("color"));
				mAllOrderItem.setProNum(jsonObj2.optString("proNum"));
				mAllOrderItem.setPicUrl(jsonObj2.optString("picUrl"));
				mAllOrderItem.setActFlag(jsonObj2.optString("actFlag"));
				mAllOrderItem.setName(jsonObj2.optString("name"));
				mAllOrderItem.setLogoImgUrl(jsonObj2.optString("logoImgUrl"));
				orderItemList.add(mAllOrderItem);
			}
		}
		this.setOrderState(jsonObj.optString("orderState"));
		this.setOrderTotal(jsonObj.optString("orderTotal"));
		this.setOrderNo(jsonObj.optString("orderNo"));
		this.setOrderId(jsonObj.optString("orderId"));
		this.setOrderNum(jsonObj.optString("orderNum"));
		this.setOrderTime(jsonObj.optString("orderTime"));
		this.setCarryFee(jsonObj.optString("carryFee"));
		this.setToPay(jsonObj.optString("toPay"));
		// optLong returns 0 when the key is absent or not numeric.
		this.orderInvalidTimeLast = jsonObj.optLong("orderInvalidTimeLast");
	}
	

	public String getToPay() {
        return toPay;
    }


    public void setToPay(String toPay) {
        this.toPay = toPay;
    }


    public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}

	public List<AllOrdersItemEntity> getOrderItemList() {
		return orderItemList;
	}

	/**
	 * The given list is stored as is, not copied, so later changes to the caller's list show
	 * through getOrderItemList.
	 */
	public void setOrderItemList(List<AllOrdersItemEntity> orderItemList) {
		this.orderItemList = orderItemList;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getCarryFee() {
		return carryFee;
	}

	public void setCarryFee(String carryFee) {
		this.carryFee = carryFee;
	}
	
	
}
