package com.elvelin.yhj.entity;

/**
 * 品牌筛选项：型号列表、配件列表的品牌抽屉和商家商品的品牌弹窗共用。
 * Gson fills it from the server's brand list, so the field names are the JSON keys.
 */
public class BrandFiltrateEntity {
	public String id;
	/** 品牌编码，"全部" 一项为空串 */
	public String code;
	/** 品牌名称 */
	public String name;
	/** 是否被选中 */
	public boolean isSelected;

	public BrandFiltrateEntity() {
	}

	public BrandFiltrateEntity(String id, String code, String name, boolean isSelected) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.isSelected = isSelected;
	}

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
}
