package com.elvelin.yhj.entity;

import com.elvelin.yhj.interfaces.KeyAndValue;

/**
 * City with its province, exposing the city name as key and the city code as value through
 * KeyAndValue.
 */
public class CityInfo implements KeyAndValue<String> {
	public String provinceCode;
	public String provinceName;
	public String cityCode;
	public String cityName;

	@Override
	public String getKey() {
		return cityName;
	}

	@Override
	public String getValue() {
		return cityCode;
	}

}
