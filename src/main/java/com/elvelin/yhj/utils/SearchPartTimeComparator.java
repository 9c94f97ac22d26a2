/*
 * Sorts part search results ascending by upTime, using its natural order.
 */
package com.elvelin.yhj.utils;

import com.elvelin.yhj.entity.SearchResPartsEntity;

import java.util.Comparator;

/**
 * 时间升序排序
 * @ClassName: SearchPartTimeComparator
 */
public class SearchPartTimeComparator implements Comparator<SearchResPartsEntity>{

	@Override
	public int compare(SearchResPartsEntity lhs, SearchResPartsEntity rhs) {
		// lhs.upTime must be non-null, or compareTo cannot be called.
		return lhs.upTime.compareTo(rhs.upTime);
	}

}
