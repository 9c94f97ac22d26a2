/*
 * Holds one phone model returned by a list or keyword search. The fields give the model's id,
 * name, picture URL and code, the brand it belongs to by id and by name, and its category id. All
 * values are strings with plain getters and setters, so any field the response lacks stays null.
 */
package com.elvelin.yhj.entity;

/**
 * 型号列表中的一个型号（PHONE_LIST 的 Result，或 SEARCH_KEYWORD 的 Result.SJ）
 */
public class SearchResPhoneEntity2 {
	private String modelId;
	private String modelName;
	private String modelImageUrl;
	/**
	 * Links the model to its brand by id, while brandName carries the readable name next to it.
	 */
	private String modelBrandId;
	private String modelCode;
	private String categoryId;
	private String brandName;

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelImageUrl() {
		return modelImageUrl;
	}

	public void setModelImageUrl(String modelImageUrl) {
		this.modelImageUrl = modelImageUrl;
	}

	public String getModelBrandId() {
		return modelBrandId;
	}

	public void setModelBrandId(String modelBrandId) {
		this.modelBrandId = modelBrandId;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
}
