/*
 * Lists recommended shops in a tabbed pager with national, provincial and district scopes, a
 * search-result page and, for logged-in users, bought-from and browsed shops. initData builds the
 * fragment list once, and initView sizes the pager and its adapter from that list. The search
 * button finds the search-result page in the list, switches to it, and asks it to run the search.
 * The search box is exposed through getSearchContent.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.elvelin.yhj.R;
import com.elvelin.yhj.fragment.AllRecommendedShopsFragment;
import com.elvelin.yhj.fragment.BaseFragment;
import com.elvelin.yhj.fragment.HasBoughtShopsFragment;
import com.elvelin.yhj.fragment.HistoryShopsFragment;
import com.elvelin.yhj.fragment.SearchResultShopsFragment;
import com.elvelin.yhj.global.YHJApplication;
import com.lhh.apst.library.APSTSViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AllRecommendedShopsActivityNew extends BaseActivity {

	/**
	 * These values are passed to each shop fragment as its "scope" argument. PROVINCE is "2" and
	 * DISTRICT is "1", which differs from their page order.
	 */
	public static final String NATIONAL = "0";
	public static final String PROVINCE = "2";
	public static final String DISTRICT = "1";
	public static final int PAGE_SIZE = 20; // 每页的数据量

	private AllRecommendedShopsVpAdapter allRecommendedShopsVpAdapter;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private AdvancedPagerSlidingTabStrip mAPSTS;
	private APSTSViewPager mVP;
	private View back;// 返回
	private EditText searchContent;// 搜索内容
	private View search; // 搜索按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_recommended_shops_new);
		// initData must run before initView, because the offscreen limit and the adapter's page
		// count both come from fragments.
		initData();
		initView();
		initListener();
	}

	private void initData() {
		AllRecommendedShopsFragment shopsFragment = new AllRecommendedShopsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("scope", NATIONAL);
		shopsFragment.setArguments(bundle);
		fragments.add(shopsFragment);
		shopsFragment = new AllRecommendedShopsFragment();
		bundle = new Bundle();
		bundle.putString("scope", PROVINCE);
		shopsFragment.setArguments(bundle);
		fragments.add(shopsFragment);
		shopsFragment = new AllRecommendedShopsFragment();
		bundle = new Bundle();
		bundle.putString("scope", DISTRICT);
		shopsFragment.setArguments(bundle);
		fragments.add(shopsFragment);
		fragments.add(new SearchResultShopsFragment());
		// Login is checked only here, so this instance has 4 pages (logged out) or 6 (logged in).
		if (YHJApplication.hasLogined()) {
			fragments.add(new HasBoughtShopsFragment());
			fragments.add(new HistoryShopsFragment());
		}
	}

	private void initView() {
		back = findViewById(R.id.back);
		searchContent = (EditText) findViewById(R.id.searchContent);
		search = findViewById(R.id.search);
		mAPSTS = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
		mVP = (APSTSViewPager) findViewById(R.id.vp);
		// The offscreen limit equals the page count, so every page stays alive once it has been
		// created.
		mVP.setOffscreenPageLimit(fragments.size());
		allRecommendedShopsVpAdapter = new AllRecommendedShopsVpAdapter(
				getSupportFragmentManager());
		mVP.setAdapter(allRecommendedShopsVpAdapter);
		mAPSTS.setViewPager(mVP);
		mAPSTS.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initListener() {
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scans from the end for the search-result page. With the current order it sits at
				// index 3 whether or not the login-only pages exist.
				for (int i = fragments.size() - 1; i >= 0; i--) {
					BaseFragment baseFragment = fragments.get(i);
					if (baseFragment instanceof SearchResultShopsFragment) {
						// Moves to that page with animation, then asks it to run the search.
						mVP.setCurrentItem(i, true);
						SearchResultShopsFragment searchResultShopsFragment = (SearchResultShopsFragment) baseFragment;
						searchResultShopsFragment.searchCompanies();
						break;
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllRecommendedShopsActivityNew.this.finish();
			}
		});
	}

	private class AllRecommendedShopsVpAdapter extends FragmentPagerAdapter {

		public AllRecommendedShopsVpAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public BaseFragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Returns null for an out-of-range position, and also for a later page of an
			// unrecognised type.
			if (position < 0 || position >= fragments.size()) {
				return null;
			}
			// The first three titles are fixed by position. Later titles are chosen by fragment
			// type, so they stay correct with or without the login-only pages.
			switch (position) {
			case 0:
				return "全国店铺";
			case 1:
				return "省级店铺";
			case 2:
				return "区域店铺";
			default:
				BaseFragment baseFragment = fragments.get(position);
				if (baseFragment instanceof SearchResultShopsFragment) {
					return "搜索结果";
				} else if (baseFragment instanceof HasBoughtShopsFragment) {
					return "已购买";
				} else if (baseFragment instanceof HistoryShopsFragment) {
					return "浏览过";
				}
				break;
			}
			return null;
		}
	}

	/**
	 * Returns whatever setSearchContent last stored, which at first is the view found in initView.
	 */
	public EditText getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(EditText searchContent) {
		this.searchContent = searchContent;
	}

}
