/*
 * Single cart line whose price and quantity getters return zero when isChecked is false, so a
 * cart's totals skip unchecked lines.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.utils.MathUnit;

import java.util.ArrayList;

public class ShopCartItem {

	public String productId;    //产品Id
	public String modelId;    //模块Id
	public String type;    //1.手机2.配件
	public String name;
	public String picUrl;
	public String num;     //数量
	public String newNum;  //新添加的商品的数量
	public String mallprice;  //商城价
	public String rroName;    //rro名称
	public int stock;    //产品库存
	public double Fare;  //商家运费
	public String companyId;    //商家Id
	public ArrayList<String> cityCodeList;    //商家城市Code
	public String id;  //购物车商品id（自已服务器生成）
	public String orderMin; // 起订量
	public String orderMax; // 限量
	public String category = "1"; // 类型： 0拼团商品 1普通商品
	public String activityId;	//拼团活动Id
	public String proCountMax; // 拼团成团人数
	public String productSpellUnit;	//拼团商品新价格
	public String productSpellUnitDiscount; // 拼团成单最小人数

	// 服务器 没提供
	public boolean isChecked = true;
	/**
	 * Separate from isChecked: getEditNum is the only getter here that reads it.
	 */
	public boolean editIsChecked = false;

	/**
	 * Multiplies mallprice by num with MathUnit.mul and formats the result to two decimals; for
	 * example, 2.5 and 3 give 7.5 before formatting. An unchecked item returns the literal "0.0",
	 * and non-numeric text throws NumberFormatException.
	 */
	public String getStrTotalPrice() {
		return isChecked ? MathUnit.addZero(MathUnit.mul(Double
				.valueOf(mallprice), Double.valueOf(num)), 2) : "0.0";
	}

	public double getTotalPrice() {
		return isChecked ? MathUnit.mul(Double.valueOf(mallprice), Double
				.valueOf(num)) : 0;
	}

	/**
	 * Integer.valueOf rejects decimal text such as "2.0" with NumberFormatException, although
	 * getTotalPrice accepts the same num.
	 */
	public int getNum() {
		return isChecked ? Integer.valueOf(num) : 0;
	}

	public int getEditNum() {
		return editIsChecked ? Integer.valueOf(num) : 0;
	}

	public int getAllNum() {
		return Integer.valueOf(num);
	}
}
