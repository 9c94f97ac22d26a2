/*
 * Feeds a ViewPager from a caller-supplied fragment list, where page i is list element i; a null
 * list gives zero pages.
 */
package com.elvelin.yhj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 通用的FragmentPagerAdapter，按列表顺序给ViewPager提供页面
 */
public class AllFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentList;

	public AllFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only the first time it is needed and keeps that
		// fragment afterwards.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList == null ? 0 : fragmentList.size();
	}
}
