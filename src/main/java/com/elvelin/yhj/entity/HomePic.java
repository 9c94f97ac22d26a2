/*
 * Home page picture holding its url, its path and a spare marker field.
 */
package com.elvelin.yhj.entity;

/**
 * 类名: 首页大图片
 */
public class HomePic {
    public String indexPicUrl;
    public String indexPicPath;
    public String spare1; // 1:为购物帮助类图片
}
