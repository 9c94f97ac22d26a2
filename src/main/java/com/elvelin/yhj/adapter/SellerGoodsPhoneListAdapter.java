/*
 * Shows a seller's phones in the list row layout. Binding and data come from
 * SellerGoodsPhoneBaseAdapter, and this class only supplies the layout resource it inflates.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;

import com.elvelin.yhj.R;

import java.util.List;
import java.util.Map;

public class SellerGoodsPhoneListAdapter extends SellerGoodsPhoneBaseAdapter {

	public SellerGoodsPhoneListAdapter(Activity activity) {
		super(activity);
	}

	public SellerGoodsPhoneListAdapter(List<Map<String, String>> data,
			Activity activity) {
		super(data, activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.seller_goods_phone_item_list;
	}
}
