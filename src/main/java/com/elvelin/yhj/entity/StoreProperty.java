/*
 * Exposes the name and code inherited from Dictionary as the KeyAndValue key and value.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.interfaces.KeyAndValue;

public class StoreProperty extends Dictionary implements KeyAndValue<String> {

	@Override
	public String getKey() {
		return name;
	}

	@Override
	public String getValue() {
		return code;
	}
}
