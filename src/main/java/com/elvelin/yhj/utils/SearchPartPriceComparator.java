/*
 * Sorts part search results by ascending mallPrice.
 */
package com.elvelin.yhj.utils;

import com.elvelin.yhj.entity.SearchResPartsEntity;

import java.util.Comparator;

/**
 * 价格升序排序
 * @ClassName: SearchPartPriceComparator
 */
public class SearchPartPriceComparator implements Comparator<SearchResPartsEntity>{

	@Override
	public int compare(SearchResPartsEntity lhs, SearchResPartsEntity rhs) {
		// mallPrice is parsed on every comparison, so each entry needs a numeric string or
		// NumberFormatException is thrown.
		return Double.compare(Double.parseDouble(lhs.mallPrice), Double.parseDouble(rhs.mallPrice));
	}

}
