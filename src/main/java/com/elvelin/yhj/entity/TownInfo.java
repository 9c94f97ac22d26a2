/*
 * Full region path down to town level; as a KeyAndValue it exposes only townName as key and
 * townCode as value.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.interfaces.KeyAndValue;

public class TownInfo implements KeyAndValue<String> {

	public String provinceCode;
	public String provinceName;
	public String cityCode;
	public String cityName;
	public String countyCode;
	public String countyName;
	public String townCode;
	public String townName;

	@Override
	public String getKey() {
		return townName;
	}

	@Override
	public String getValue() {
		return townCode;
	}

}
