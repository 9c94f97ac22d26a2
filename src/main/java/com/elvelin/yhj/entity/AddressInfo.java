package com.elvelin.yhj.entity;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    public String id;// 收货地址id
    public String buyerId;// 买家id
    public String provinceCode;// 省
    public String provinceName;// 省
    public String cityCode;// 市
    public String cityName;// 市
    public String countyCode;// 县、区
    public String countyName;// 县、区
    public String townCode;// 街道、乡
    public String townName;// 街道、乡
    public String street;// 街道或门牌号
    /**
     * buyerAddr, buyerName and buyerPhone start as empty strings; the other fields stay null until
     * assigned.
     */
    public String buyerAddr = "";// 买家地址
    public String buyerName = "";// 收货人
    public String buyerPhone = "";// 联系方式
    public String spare1;
}
