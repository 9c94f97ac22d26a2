/*
 * Sorts phone search results by ascending mallPrice.
 */
package com.elvelin.yhj.utils;

import com.elvelin.yhj.entity.SearchResPhoneEntity;

import java.util.Comparator;

/**
 * 价格升序排序
 * @ClassName: SearchPhonePriceComparator
 */
public class SearchPhonePriceComparator implements Comparator<SearchResPhoneEntity>{

	@Override
	public int compare(SearchResPhoneEntity lhs, SearchResPhoneEntity rhs) {
		// mallPrice is parsed on every comparison, so each entry needs a numeric string or
		// NumberFormatException is thrown.
		return Double.compare(Double.parseDouble(lhs.mallPrice), Double.parseDouble(rhs.mallPrice));
	}

}
