/*
 * Coupon result for the spend-threshold rule, adding the available coupon count and the per-yuan
 * threshold to UseCouponResult.
 */
package com.elvelin.yhj.entity;

public class ManJianUseCouponResult extends UseCouponResult{
	public double couponNumAvailable;// 优惠券数量
	public double perYuan;// 规则:每满一元

	/**
	 * Passes the first six arguments to the parent constructor, then sets the two extra fields.
	 */
	public ManJianUseCouponResult(int IdOfsendCouponRule, int useNum, double couponValue, String type, boolean usable,
			String msg,double couponNumAvailable,double perYuan) {
		super( IdOfsendCouponRule,  useNum,  couponValue,  type,  usable,msg);
		this.perYuan=perYuan;
		this.couponNumAvailable=couponNumAvailable;
	}
	public ManJianUseCouponResult() {
	}
}
