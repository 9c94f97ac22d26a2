/*
 * Mutable holder for one merchant's offer of a phone product: merchant identity and contact,
 * product and brand codes, colour and network variant fields, price, freight template,
 * external-link and control flags, and activity markers. Values enter either through the
 * all-arguments constructor or one setter at a time, and leave through the matching getters. No
 * method reads or combines another field, so call order never matters. Every value except spare4
 * is kept as a String exactly as supplied, including numbers and flags, so parsing and checking
 * fall to whatever code reads them.
 */
package com.elvelin.yhj.entity;

/**
 * Neither equals nor hashCode is overridden, so two instances with identical field values compare
 * unequal and count as distinct entries in sets and maps.
 */
public class PhoneDetailsMerchantEntity {
	/**
	 * 运费Code
	 */
	private String key_fare;
	/**
	 * 商家名称
	 */
	private String companyName;
	/**
	 * 品名 - SAP Product ID
	 */
	private String sapProductId;
	/**
	 * 颜色编码值
	 */
	private String colorCode;
	/**
	 * 网络状态
	 */
	private String netName;
	/**
	 * 商品图片地址
	 */
	private String modelImageUrl;
	/**
	 * 腾讯 QQ号码
	 */
	private String companyTencentqq;
	/**
	 * 颜色值
	 */
	private String characterColorValue;
	/**
	 * 字符串颜色地址
	 */
	private String characterColorImageUrl;
	/**
	 *  特征名称
	 */
	private String characterName;
	/**
	 * 颜色分类
	 */
	private String colorClass;
	/**
	 * Stored as given with no format or allowed-value check; null and empty text are both
	 * accepted.
	 */
	private String wareCity;
	/**
	 * 商户类型；1-自营；2-gpe 电子；3-其他
	 */
	private String companyType;
	/**
	 * 商品ID
	 */
	private String productId;
	/**
	 * Held as text, so a caller testing it against a status value must use equals rather than ==,
	 * and a null here is not replaced by any default.
	 */
	private String status;
	/**
	 * 彩色状态
	 */
	private String color;
	/**
	 * SAP 品牌 ID
	 */
	private String rroMarque;
	/**
	 * SAP 品牌 Name
	 */
	private String rroMarqueName;
	/**
	 * 商品单价
	 */
	private String mallPrice;
	/**
	 * SAP 品牌 ID
	 */
	private String rroBrand;
	/**
	 * SAP 品牌Name
	 */
	private String rroBrandName;
	/**
	 * 商家 ID
	 */
	private String companyId;
	/**
	 * Rro Name
	 */
	private String rroName;
	/**
	 * 物理重量
	 */
	private Double spare4;
	/**
	 * Kept as text rather than a date type; no parsing or time-zone handling happens in this
	 * class.
	 */
	private String upTime;
	/**
	 * 连接是否外联端；1-是
	 */
	private String isOutPro;
	/**
	 * 若是外链端此处为外链端路径（完整的路径）
	 */
	private String outUrl;
	/**
	 * Independent of outCode and sapProductId; the class never checks any of these three against
	 * another.
	 */
	private String code;
	/**
	 * 外部的产品ID
	 */
	private String outCode;
	/**
	 * 若是管控产品此字段为：1 为管控的产品需要另外处理
	 */
	private String isControlPro;
	/**
	 * 网络ID
	 */
	private String netId;
	/**
	 * 特征ID（颜色网络等区分）
	 */
	private String characterId;
	/**
	 * Taken by the constructor between characterId and colorId, three adjacent String parameters
	 * that the compiler cannot tell apart if they are swapped.
	 */
	private String categoryId;
	/**
	 * 颜色ID
	 */
	private String colorId;
	/**
	 * 运费模板ID
	 */
	private String fareTempletId;
	/**
	 * Nothing ties this flag to activityId below; either may be set, or left null, without the
	 * other.
	 */
	private String isActivity;
	/**
	 * 正在进行得活动ID
	 */
	private String activityId;

	/**
	 * Lets the object be built empty and filled through setters; every field, spare4 included,
	 * starts as null.
	 */
	public PhoneDetailsMerchantEntity(){

	}
	/**
	 * Assigns all 37 parameters to the fields of the same names, in field declaration order, with
	 * no trimming, null checks or copying. All but spare4 are Strings, so passing two arguments in
	 * the wrong position compiles without warning; for example, swapping rroBrand and rroBrandName
	 * stores the brand name as the brand id.
	 */
	public PhoneDetailsMerchantEntity(String key_fare, String companyName,
									  String sapProductId, String colorCode, String netName,
									  String modelImageUrl, String companyTencentqq,
									  String characterColorValue, String characterColorImageUrl,
									  String characterName, String colorClass, String wareCity,
									  String companyType, String productId, String status,
									  String color, String rroMarque, String rroMarqueName,
									  String mallPrice, String rroBrand, String rroBrandName,
									  String companyId, String rroName, Double spare4, String upTime,
									  String isOutPro, String outUrl, String code, String outCode,
									  String isControlPro, String netId, String characterId,
									  String categoryId, String colorId, String fareTempletId,
									  String isActivity, String activityId) {
		// Each assignment needs the this prefix because every parameter shadows its field; without
		// it the parameter would be assigned to itself and the field would stay null.
		this.key_fare = key_fare;
		this.companyName = companyName;
		this.sapProductId = sapProductId;
		this.colorCode = colorCode;
		this.netName = netName;
		this.modelImageUrl = modelImageUrl;
		this.companyTencentqq = companyTencentqq;
		this.characterColorValue = characterColorValue;
		this.characterColorImageUrl = characterColorImageUrl;
		this.characterName = characterName;
		this.colorClass = colorClass;
		this.wareCity = wareCity;
		this.companyType = companyType;
		this.productId = productId;
		this.status = status;
		this.color = color;
		this.rroMarque = rroMarque;
		this.rroMarqueName = rroMarqueName;
		this.mallPrice = mallPrice;
		this.rroBrand = rroBrand;
		this.rroBrandName = rroBrandName;
		this.companyId = companyId;
		this.rroName = rroName;
		// The only boxed numeric argument: a null passes straight through and stays null, since no
		// unboxing happens here.
		this.spare4 = spare4;
		this.upTime = upTime;
		this.isOutPro = isOutPro;
		this.outUrl = outUrl;
		this.code = code;
		this.outCode = outCode;
		this.isControlPro = isControlPro;
		this.netId = netId;
		this.characterId = characterId;
		this.categoryId = categoryId;
		this.colorId = colorId;
		this.fareTempletId = fareTempletId;
		this.isActivity = isActivity;
		this.activityId = activityId;
	}

	/**
	 * The accessor keeps the underscore from the field name, so JavaBeans introspection derives
	 * the property name key_fare rather than a camel-case form.
	 */
	public String getKey_fare() {
		return key_fare;
	}

	public void setKey_fare(String key_fare) {
		this.key_fare = key_fare;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSapProductId() {
		return sapProductId;
	}

	public void setSapProductId(String sapProductId) {
		this.sapProductId = sapProductId;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getNetName() {
		return netName;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	public String getModelImageUrl() {
		return modelImageUrl;
	}

	public void setModelImageUrl(String modelImageUrl) {
		this.modelImageUrl = modelImageUrl;
	}

	public String getCompanyTencentqq() {
		return companyTencentqq;
	}

	public void setCompanyTencentqq(String companyTencentqq) {
		this.companyTencentqq = companyTencentqq;
	}

	public String getCharacterColorValue() {
		return characterColorValue;
	}

	public void setCharacterColorValue(String characterColorValue) {
		this.characterColorValue = characterColorValue;
	}

	public String getCharacterColorImageUrl() {
		return characterColorImageUrl;
	}

	public void setCharacterColorImageUrl(String characterColorImageUrl) {
		this.characterColorImageUrl = characterColorImageUrl;
	}

	public String getCharacterName() {
		return characterName;
	}

	public void setCharacterName(String characterName) {
		this.characterName = characterName;
	}

	public String getColorClass() {
		return colorClass;
	}

	public void setColorClass(String colorClass) {
		this.colorClass = colorClass;
	}

	public String getWareCity() {
		return wareCity;
	}

	public void setWareCity(String wareCity) {
		this.wareCity = wareCity;
	}

	public String getCompanyType() {
		return companyType;
	}

	/**
	 * Any text is accepted, including values other than the 1, 2 and 3 listed on the field.
	 */
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getRroMarque() {
		return rroMarque;
	}

	public void setRroMarque(String rroMarque) {
		this.rroMarque = rroMarque;
	}

	public String getRroMarqueName() {
		return rroMarqueName;
	}

	public void setRroMarqueName(String rroMarqueName) {
		this.rroMarqueName = rroMarqueName;
	}

	/**
	 * Returns the price text unparsed; a caller converting it with Double.valueOf gets
	 * NumberFormatException on empty or non-numeric text, and NullPointerException on null.
	 */
	public String getMallPrice() {
		return mallPrice;
	}

	public void setMallPrice(String mallPrice) {
		this.mallPrice = mallPrice;
	}

	public String getRroBrand() {
		return rroBrand;
	}

	public void setRroBrand(String rroBrand) {
		this.rroBrand = rroBrand;
	}

	public String getRroBrandName() {
		return rroBrandName;
	}

	public void setRroBrandName(String rroBrandName) {
		this.rroBrandName = rroBrandName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getRroName() {
		return rroName;
	}

	public void setRroName(String rroName) {
		this.rroName = rroName;
	}

	/**
	 * Returns the boxed Double, which is null until set; unboxing it into a primitive double then
	 * throws NullPointerException.
	 */
	public Double getSpare4() {
		return spare4;
	}

	public void setSpare4(Double spare4) {
		this.spare4 = spare4;
	}

	public String getUpTime() {
		return upTime;
	}

	public void setUpTime(String upTime) {
		this.upTime = upTime;
	}

	public String getIsOutPro() {
		return isOutPro;
	}

	/**
	 * Setting the flag leaves outUrl untouched; keeping the flag and the link consistent is up to
	 * the caller.
	 */
	public void setIsOutPro(String isOutPro) {
		this.isOutPro = isOutPro;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOutCode() {
		return outCode;
	}

	public void setOutCode(String outCode) {
		this.outCode = outCode;
	}

	public String getIsControlPro() {
		return isControlPro;
	}

	/**
	 * Any text is stored; nothing in this class compares it with 1 or acts on it.
	 */
	public void setIsControlPro(String isControlPro) {
		this.isControlPro = isControlPro;
	}

	public String getNetId() {
		return netId;
	}

	public void setNetId(String netId) {
		this.netId = netId;
	}

	public String getCharacterId() {
		return characterId;
	}

	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getColorId() {
		return colorId;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public String getFareTempletId() {
		return fareTempletId;
	}

	public void setFareTempletId(String fareTempletId) {
		this.fareTempletId = fareTempletId;
	}

	public String getIsActivity() {
		return isActivity;
	}

	public void setIsActivity(String isActivity) {
		this.isActivity = isActivity;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
