/*
 * Shows a seller's phones in the big-picture row layout. SellerGoodsPhoneBaseAdapter does all the
 * binding, and this class only returns the layout used when rows are inflated.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;

import com.elvelin.yhj.R;

import java.util.List;
import java.util.Map;

public class SellerGoodsPhoneBigPicAdapter extends SellerGoodsPhoneBaseAdapter {
	public SellerGoodsPhoneBigPicAdapter(Activity activity) {
		super(activity);
	}

	public SellerGoodsPhoneBigPicAdapter(List<Map<String, String>> data,
			Activity activity) {
		super(data, activity);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.seller_goods_phone_item_big_pic;
	}
}
