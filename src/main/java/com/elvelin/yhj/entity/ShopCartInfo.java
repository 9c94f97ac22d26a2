/*
 * One merchant's group of cart items, with totals and counts computed fresh from lists on each
 * call. Price sums add each item's getTotalPrice with MathUnit.add, and that value is zero for
 * unchecked items, so only checked items count. Counts come from getNum for checked items,
 * getAllNum for all items or getEditNum for edit-selected items.
 */
package com.elvelin.yhj.entity;

import com.elvelin.yhj.utils.MathUnit;

import java.util.ArrayList;
import java.util.List;

public class ShopCartInfo {

	public String id; // 商家ID
	public String title; // 商家名称
	public String remark; // 备注
	public List<ShopCartItem> lists = new ArrayList<>();
	public boolean isChecked = true;
	public boolean editIsChecked = false;

	public List<String> getCityCodes() {
		// Returns the first item's city list, so an empty lists throws IndexOutOfBoundsException.
		return lists.get(0).cityCodeList;
	}

	public String getStrTotalPrice() {
		double totalPrice = 0;
		for (ShopCartItem item : lists) {
			totalPrice = MathUnit.add(totalPrice, item.getTotalPrice());
		}
		// Formats the sum to two decimals through MathUnit.addZero; with no items, or none
		// checked, the sum is 0.
		return MathUnit.addZero(totalPrice, 2);
	}
	public String getStrTotalPrice(double fare) {
		double totalPrice = 0;
		for (ShopCartItem item : lists) {
			totalPrice = MathUnit.add(totalPrice, item.getTotalPrice());
		}
		// The fare is added with plain + after the item sum, so it is included even when no item
		// is checked.
		totalPrice = totalPrice + fare;
		return MathUnit.addZero(totalPrice, 2);
	}

	public double getTotalPrice() {
		double totalPrice = 0;
		for (ShopCartItem item : lists) {
			totalPrice = MathUnit.add(totalPrice, item.getTotalPrice());
		}
		return totalPrice;
	}

	public double getTypePrice(int type) {
		double totalPrice = 0;
		for (ShopCartItem item : lists) {
			// The expression "" + type turns the int into text, so 1 matches an item whose type is
			// "1"; an item with a null type throws NullPointerException.
			if (item.type.equals("" + type)) {
				totalPrice = MathUnit.add(totalPrice, item.getTotalPrice());
			}
		}
		return totalPrice;
	}

	public int getNum() {
		int allNum = 0;
		for (ShopCartItem item : lists) {
			allNum += item.getNum();
		}
		return allNum;
	}

	public int getAllCount() {
		int allNum = 0;
		for (ShopCartItem item : lists) {
			// Counts every item, ignoring both check flags.
			allNum += item.getAllNum();
		}
		return allNum;
	}

	public int getTypeCount(int type) {
		int allNum = 0;
		for (ShopCartItem item : lists) {
			if (item.type.equals("" + type)) {
				allNum += item.getNum();
			}
		}
		return allNum;
	}

	public int getEditNum() {
		int allNum = 0;
		for (ShopCartItem item : lists) {
			allNum += item.getEditNum();
		}
		return allNum;
	}

	/**
	 * Clears only the edit-selection flags on the group and on each item; isChecked values are
	 * left untouched.
	 */
	public void edit() {
		editIsChecked = false;
		for (ShopCartItem item : lists) {
			item.editIsChecked = false;
		}
	}
}
