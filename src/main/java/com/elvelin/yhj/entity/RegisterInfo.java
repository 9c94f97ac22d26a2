/*
 * Registration form data in which each region level is kept both as a selected info object and as
 * a separate code string; nothing here keeps the two in step.
 */
package com.elvelin.yhj.entity;

public class RegisterInfo {

	public String loginCode;
	public String buyerPwd;
	public String idCardNumber;
	public ProvinceInfo provinceInfo;
	public String provinceCode;
	public CityInfo cityInfo;
	public String cityCode;
	public TownInfo townInfo;
	public String townCode;
	public AreaInfo countyInfo;
	public String countyCode;
	public String companyName;
	public String contactPerson;
	public String contactMobile;
	public String storeProperty;
	public StoreProperty storePropertyTag;
	public String info;

}
