/*
 * Plain holder for one product service entry: six public Strings, with type and remark codes as
 * listed inline.
 */
package com.elvelin.yhj.entity;

public class ProductServiceEntity {

	public String type; // 1-优惠券，2-包邮券，3-服务模板
	public String name; // 优惠券、包邮券、服务模板名称
	public String id;
	public String imageUrl;
	public String remark; // 领取说明：1每个用户可领多张，2每个用户可领一张
	public String state;

}
