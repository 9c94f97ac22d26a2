/*
 * Result of choosing a coupon rule: rule id, chosen count, total value, type label, usability and
 * message, with rule ids 11 and 12 as constants.
 */
package com.elvelin.yhj.entity;

public class UseCouponResult {

	/**
	 * 满减优惠券规则Id
	 */
	public final static int ManJianUseCouponRule = 11;
	/**
	 * 专享优惠券规则Id
	 */
	public final static int SpecailUseCouponRule = 12;

	public int IdOfUseCouponRule;//优惠券Id

	public int num;//优惠券使用份数
	public double couponValue;//选择的优惠券总价值

	public String type;//优惠券类型名
	public boolean usable;//优惠券是否可用
	public String msg;//优惠券说明信息
	public int useNum = 0;//优惠券最多可以使用张数

	/**
	 * The useNum argument is stored in num, not in the useNum field, which keeps its initial 0.
	 */
	public UseCouponResult(int IdOfsendCouponRule, int useNum, double couponValue, String type,
                           boolean usable, String msg) {
		this.IdOfUseCouponRule = IdOfsendCouponRule;
		this.num = useNum;
		this.couponValue = couponValue;
		this.type = type;
		this.usable = usable;
		this.msg = msg;
	}

	public UseCouponResult() {

	}


}
