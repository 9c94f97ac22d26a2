/*
 * Shows a seller's parts in the big-picture row layout. Data handling, image loading and binding
 * all come from SellerGoodsPartsBaseAdapter, and this class only names the layout used when
 * inflating rows.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;

import com.elvelin.yhj.R;

import java.util.List;
import java.util.Map;

public class SellerGoodsPartsBigPicAdapter extends SellerGoodsPartsBaseAdapter {
	public SellerGoodsPartsBigPicAdapter(Activity activity) {
		super(activity);
	}

	public SellerGoodsPartsBigPicAdapter(List<Map<String, String>> data,
			Activity activity) {
		super(data, activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.seller_goods_part_item_big_pic;
	}
}
