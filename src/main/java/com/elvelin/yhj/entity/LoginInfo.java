/*
 * Serializable login record carrying buyer credentials, company registration state, contact
 * details, and region names with their ids.
 */
package com.elvelin.yhj.entity;

import java.io.Serializable;

public class LoginInfo implements Serializable{
	public int state; // 企业状态： 1，不能注册；2，未注册；3，已注册
	public String buyerId;
	public String buyerPwd;
	public String name; // 企业名字：
	public String registerTime; // 注册时间
	public String sheng;
	public String shi;
	public String countyName;
	public String contactPerson; // 联系人姓名
	public String contactMobile;// 联系人电话
	public String cityId;
	public String provinceId;
	public String countyId;
	public String loginCode;// 随机验证码
	 
}
