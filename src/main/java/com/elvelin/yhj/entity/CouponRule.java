package com.elvelin.yhj.entity;

/** 类名: 优惠券
 */
public class CouponRule {
	/**
	 * The count is a double, not an int; round it before using it as a count.
	 */
	public double couponNumAvailable;// 优惠券数量
	public double perYuan;// 规则:每满一元
	public double couponValue;// 规则:可抵扣一元
}
