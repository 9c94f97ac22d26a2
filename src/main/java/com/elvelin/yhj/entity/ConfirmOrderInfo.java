/*
 * Gathers everything an order-confirmation screen needs as public fields with no logic: cart
 * contents, address, invoice, coupon result, fares per company and price totals.
 */
package com.elvelin.yhj.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 类名: 订单确认(信息)
 */
public class ConfirmOrderInfo{
	public ArrayList<ShopCartInfo> shopCartInfos;
	public boolean shouleValidate;
	public String canSupportPayOffline;// 是否支持货到付款(true时才支持)
	public List<Map<String,Object>> faresForCompanies;
	public AddressInfo buyeAddrDto;// 收货人信息
	public InVoinceInfo invoiceinfoBuyerDto;// 发票信息
	public ArrayList<ShopCartItem> cB2bOrderConfirmProductList;// 确认订单商品列表
	public UseCouponResult couponRule;// 优惠券规则
	public int couponsNum;// 优惠券数量（仅用于‘满减送’）

	/** 商品总价（有活动的） */
	public double actProductsTotalPrice;	
	/** 商品总价（无活动的） */
	public double genProductsTotalPrice;
	/** 所有配送费 */	
	public double fareTemplate;
}
