/*
 * Holds a productId and activityId with related quantity values, all kept as unparsed public
 * Strings.
 */
package com.elvelin.yhj.entity;

public class ProductSpellActivityEntity {

	public String id;
	public String productId;
	public String activityId;
	public String orderMin;
	public String proCountMax;
	public String activityNum;
}
