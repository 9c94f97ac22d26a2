/*
 * Encapsulated record of one seller's parts product: id, title, colour, two prices, seller id,
 * name and picture URL, all held as Strings. It can be built empty and filled through setters, or
 * filled at once by the eight-argument constructor. Getters return the stored values unchanged,
 * with no parsing or formatting.
 */
package com.elvelin.yhj.entity;

public class SellerGoodsPartsEntity {
    private String productid;//商品ID
    private String rroName;//商品标题
    private String color;//商品颜色
    private String soldPoint;//商品优惠价
    private String marketPrice;//商品原价
    private String companyId;//商家ID
    private String name;//商品名称
    private String picUrl;//商品图片地址

    /**
     * Leaves all eight fields null until the setters fill them.
     */
    public SellerGoodsPartsEntity(){

    }

    /**
     * Parameters follow field declaration order. All eight are Strings, so swapping two positions
     * compiles; swapping soldPoint and marketPrice, for example, stores the two prices reversed.
     */
    public SellerGoodsPartsEntity(String productid,String rroName,String color,String soldPoint,String marketPrice,String companyId,String name,String picUrl){
        this.productid = productid;
        this.rroName = rroName;
        this.color = color;
        this.soldPoint = soldPoint;
        this.marketPrice = marketPrice;
        this.companyId = companyId;
        this.name = name;
        this.picUrl = picUrl;

    }

    /**
     * Accessor names use the lower-case productid of the field, so the derived property name is
     * productid, not productId.
     */
    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getRroName() {
        return rroName;
    }

    public void setRroName(String rroName) {
        this.rroName = rroName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Price text comes back exactly as stored; an empty or null value is not replaced.
     */
    public String getSoldPoint() {
        return soldPoint;
    }

    public void setSoldPoint(String soldPoint) {
        this.soldPoint = soldPoint;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
