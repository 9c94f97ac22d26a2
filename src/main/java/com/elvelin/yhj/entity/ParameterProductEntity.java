package com.elvelin.yhj.entity;

/**
 * 商品参数
 */
public class ParameterProductEntity {
	/**商品参数编号*/
	public String character;
	/**商品参数名称*/
	public String code;
	/**商品参数类型名称*/
	public String netCode;
	/**商品参数类型编号*/
	public String charaCode;
	/**商品id*/
	public String productId;
	/**颜色*/
	public String color;
	/**网络*/
	public String net;
}
