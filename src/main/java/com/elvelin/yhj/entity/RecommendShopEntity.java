/*
 * Recommended-shop record whose equality depends only on companyId.
 */
package com.elvelin.yhj.entity;

public class RecommendShopEntity {

	public String compScope;
	public String companyId;
	public String picUrl;
	public String intro;
	public String companyName;
	public String sort;

	@Override
	public boolean equals(Object obj) {
		// The && binds before ?:, so a null companyId makes the result false for every argument,
		// even the same object.
		return obj instanceof RecommendShopEntity && companyId != null ? companyId
				.equals(((RecommendShopEntity) obj).companyId) : false;
	}
}
