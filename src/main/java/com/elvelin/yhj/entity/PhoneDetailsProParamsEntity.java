package com.elvelin.yhj.entity;

/**
 * 商品参数（key_prop 中的一项）。The row itself is ProductParamEntity (id, code, name, value);
 * this adds the accessors that the details screens use. Gson fills the inherited fields.
 */
public class PhoneDetailsProParamsEntity extends ProductParamEntity {

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
