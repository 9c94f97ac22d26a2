/*
 * Pairs a county-level area with its province and city, exposing the county name as key and the
 * county code as value.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.interfaces.KeyAndValue;

public class AreaInfo implements KeyAndValue<String> {
	public String provinceCode;
	public String provinceName;
	public String cityCode;
	public String cityName;
	public String countyCode;// 县级（县、区、市）代码
	public String countyName;

	@Override
	public String getKey() {
		return countyName;
	}

	@Override
	public String getValue() {
		return countyCode;
	}
}
