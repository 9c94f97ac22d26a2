/*
 * Plain record of one data-dictionary entry; every field is a public string, including the sort
 * order and status.
 */
package com.elvelin.yhj.entity;

/**
 * 类名: 数据字典
 */
public class Dictionary {
    public String indexcode;
    public String pro_names;
    public String updatetime;
    public String id;
    public String dictionaryType;
    public String dictionaryImgUrl;
    public String dictionarySort;// 轮播图片顺序
    public String value;
    public String columnType;
    public String description;
    public String name;
    public String code;
    public String status;
}
