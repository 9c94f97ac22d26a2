/*
 * Shopping cart screen that only inflates activity_shop_cart on top of BaseActivity's setup.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;

import com.elvelin.yhj.R;

/**
 * 购物车页面
 */

public class ShopCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);
		setContentView(R.layout.activity_shop_cart);
	}
}
