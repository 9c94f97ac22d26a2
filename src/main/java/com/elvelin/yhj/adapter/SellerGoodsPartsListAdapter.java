/*
 * Shows a seller's parts in the list row layout. All binding and data handling are inherited from
 * SellerGoodsPartsBaseAdapter, and this class only supplies the layout that getView inflates.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;

import com.elvelin.yhj.R;

import java.util.List;
import java.util.Map;

public class SellerGoodsPartsListAdapter extends SellerGoodsPartsBaseAdapter {

	public SellerGoodsPartsListAdapter(Activity activity) {
		super(activity);
	}

	public SellerGoodsPartsListAdapter(List<Map<String, String>> data,
			Activity activity) {
		super(data, activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.seller_goods_part_item_list;
	}

}
