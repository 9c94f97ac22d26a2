/*
 * Sorts phone search results ascending by upTime, using its natural order.
 */
package com.elvelin.yhj.utils;

import com.elvelin.yhj.entity.SearchResPhoneEntity;

import java.util.Comparator;

/**
 * 时间升序排序
 * @ClassName: SearchPhoneTimeComparator
 */
public class SearchPhoneTimeComparator implements Comparator<SearchResPhoneEntity>{

	@Override
	public int compare(SearchResPhoneEntity lhs, SearchResPhoneEntity rhs) {
		// lhs.upTime must be non-null, or compareTo cannot be called.
		return lhs.upTime.compareTo(rhs.upTime);
	}

}
