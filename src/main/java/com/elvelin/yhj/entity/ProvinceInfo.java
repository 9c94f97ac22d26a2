/*
 * Province entry exposed through KeyAndValue, with the province name as key and the code as value.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.interfaces.KeyAndValue;

public class ProvinceInfo implements KeyAndValue<String> {

	public String provinceCode;
	public String provinceName;

	@Override
	public String getKey() {
		return provinceName;
	}

	@Override
	public String getValue() {
		return provinceCode;
	}
}
