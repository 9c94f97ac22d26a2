/*
 * Shows the user's orders as five pages in a ViewPager: all, awaiting payment, awaiting receipt,
 * awaiting evaluation, and after-sales. A row of five tab views mirrors the pages. Tapping a tab
 * moves the pager, and onPageSelected restyles the tabs so only the current one is highlighted. On
 * start the activity may mark a pushed message as read, then opens the page given by the
 * "position" extra.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.AllFragmentPagerAdapter;
import com.elvelin.yhj.fragment.AllOrdersAftermarketFragment;
import com.elvelin.yhj.fragment.AllOrdersEvaluateFragment;
import com.elvelin.yhj.fragment.AllOrdersFragment;
import com.elvelin.yhj.fragment.AllOrdersPaymentFragment;
import com.elvelin.yhj.fragment.AllOrdersReceivingFragment;
import com.elvelin.yhj.network.NetWorkConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看所有订单
 */
public class AllOrdersActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private String TAG = "AllOrdersActivity";
	private AllOrdersFragment allOrderFragment; // 全部订单
	private AllOrdersPaymentFragment allPaymentFragment;// 待支付
	private AllOrdersReceivingFragment allReceivingFragment;// 待收货
	private AllOrdersEvaluateFragment allEvaluateFragment;// 待评价
	
	private AllOrdersAftermarketFragment allAftermarketFragment; // 售后
	private TextView mBack;
	private ViewPager mViewPager;
	/**
	 * Page order must match the btnArray indices and the curPos values in onClick: all, payment,
	 * receiving, evaluate, aftermarket.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private AllFragmentPagerAdapter adapter;
	private TextView[] btnArray = new TextView[5];
	/**
	 * Starts at -1 and is replaced in initViewPager by the "position" extra, which defaults to 0.
	 */
	private int mViewPagerPosition = -1;
	
	/**
	 * Set to the current instance in onCreate so other code can reach this screen statically.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_orders);
		activity = this;
		
		initView();
		// initView must come before initViewPager, which styles the btnArray entries and moves the
		// pager that initView creates.
		modifyMsgReadedIfPossible();
		initViewPager();
		setListener();
	}

	/**
	 * 设置消息已读
	 */
	private void modifyMsgReadedIfPossible() {
		// Only when the intent carries an "id" extra is a modifyMsgPush request sent with that id.
		String msgid = getIntent().getStringExtra("id");
		if (msgid != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", msgid);
			requestHelp.submitPost(false, NetWorkConfig.modifyMsgPush, params);
		}
	}

	public void initView() {
		mBack = (TextView) findViewById(R.id.all_orders_back);
		mViewPager = (ViewPager) findViewById(R.id.all_order_viewPager);
		// The pager listener is set before any page change, so every later setCurrentItem restyles
		// the tabs through onPageSelected.
		mViewPager.setOnPageChangeListener(this);

		allOrderFragment = new AllOrdersFragment();
		allPaymentFragment = new AllOrdersPaymentFragment();
		allReceivingFragment = new AllOrdersReceivingFragment();
		allEvaluateFragment = new AllOrdersEvaluateFragment();
		
		allAftermarketFragment = new AllOrdersAftermarketFragment();

		mFragmentList.add(allOrderFragment);
		mFragmentList.add(allPaymentFragment);
		mFragmentList.add(allReceivingFragment);
		mFragmentList.add(allEvaluateFragment); // 待评价
		mFragmentList.add(allAftermarketFragment); // 售后
		adapter = new AllFragmentPagerAdapter(getSupportFragmentManager(),
				mFragmentList);
		
		mViewPager.setAdapter(adapter);
		btnArray[0] = (TextView) findViewById(R.id.all_order_tv_all);
		btnArray[0].setOnClickListener(this);
		btnArray[1] = (TextView) findViewById(R.id.all_order_tv_payment);
		btnArray[1].setOnClickListener(this);
		btnArray[2] = (TextView) findViewById(R.id.all_order_tv_receiving);
		btnArray[2].setOnClickListener(this);
		btnArray[3] = (TextView) findViewById(R.id.all_order_tv_evaluate);
		btnArray[3].setOnClickListener(this);
		btnArray[4] = (TextView) findViewById(R.id.all_order_tv_aftermarket);
		btnArray[4].setOnClickListener(this);
	}

	private void initViewPager() {
		mViewPagerPosition = getIntent().getIntExtra("position", 0);

		// For position 0 the tab styling is applied directly here. Any other position relies on
		// onPageSelected firing when setViewPager moves the pager.
		if (mViewPagerPosition == 0) {
			btnArray[0].setTextColor(getResources().getColor(
					R.color.font_color));
			btnArray[0]
					.setBackgroundResource(R.drawable.all_order_checked_true);
			for (int i = 1; i < btnArray.length; i++) {
				btnArray[i].setTextColor(getResources().getColor(R.color.gray));
				btnArray[i]
						.setBackgroundResource(R.drawable.all_order_checked_false);
			}
		}
		Log.i(TAG, TAG + "  -- mViewPagerPosition:" + mViewPagerPosition);
		setViewPager(mViewPagerPosition);
	}

	public void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AllOrdersActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the five tab views are registered with this listener, so one case always replaces
		// the -1.
		int curPos = -1;
		switch (v.getId()) {
		case R.id.all_order_tv_all:
			curPos = 0;
			break;
		case R.id.all_order_tv_payment:
			curPos = 1;
			break;
		case R.id.all_order_tv_receiving:
			curPos = 2;
			break;
		case R.id.all_order_tv_evaluate: // 待评价订单
			curPos = 3;
			break;
		case R.id.all_order_tv_aftermarket: // 售后订单
			curPos = 4;
			break;
		}
		mViewPager.setCurrentItem(curPos);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only the tab at position gets font_color and the checked background; every other tab
		// turns gray with the unchecked background.
		for (int i = 0; i < btnArray.length; i++) {
			if (position == i) {
				btnArray[i].setTextColor(getResources().getColor(
						R.color.font_color));
				btnArray[i]
						.setBackgroundResource(R.drawable.all_order_checked_true);
			} else {
				btnArray[i].setTextColor(getResources().getColor(R.color.gray));
				btnArray[i]
						.setBackgroundResource(R.drawable.all_order_checked_false);
			}
		}
	}

	private void setViewPager(int position) {
		mViewPager.setCurrentItem(position);
	}

}
