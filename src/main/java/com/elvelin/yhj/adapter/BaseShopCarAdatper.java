/*
 * Base class for cart-style expandable lists: the groups are the ShopCartInfo entries in mLists,
 * and each group's children come from its lists field. It keeps the context, inflater and
 * price-symbol string for subclasses, which supply the group and child views and checkall.
 * notifyDataSetChanged also calls the AdatperAction registered through setValueChange after the
 * normal refresh, so that listener hears of every change, including those from setData.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseShopCarAdatper extends BaseExpandableListAdapter {
	protected Context mContext;
	protected List<ShopCartInfo> mLists;

	protected String price_icon;
	protected LayoutInflater inflater;
	protected AdatperAction vc;

	public BaseShopCarAdatper(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mLists = new ArrayList<ShopCartInfo>();
		price_icon = mContext.getString(R.string.price_icon);
	}

	public void setValueChange(AdatperAction vc) {
		this.vc = vc;
	}

	@Override
	public int getGroupCount() {

		return mLists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return getGroup(groupPosition).lists.size();
	}

	@Override
	public ShopCartInfo getGroup(int groupPosition) {

		return mLists.get(groupPosition);
	}

	@Override
	public ShopCartItem getChild(int groupPosition, int childPosition) {

		return getGroup(groupPosition).lists.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The listener is optional; with none set this behaves like the plain adapter refresh.
		if (vc != null) {
			vc.valueChange();
		}
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	public void setData(List<ShopCartInfo> lists) {
		// A null list is ignored, keeping the current data and skipping the refresh. A non-null
		// list is held by reference, not copied.
		if (lists != null) {
			mLists = lists;
			notifyDataSetChanged();
		}
	}

	public List<ShopCartInfo> getData() {
		return mLists;
	}

	/** 初始化数据 */
	public void dataInit() {
	}

	/**
	 * 控制所有子元素是否全部勾选
	 * 
	 * @param allCheckout
	 */
	public abstract void checkall(boolean allCheckout);

	/**
	 * Callback to the hosting screen: valueChange runs on each notifyDataSetChanged, and
	 * updateGoods takes a single cart item but is not called in this class.
	 */
	public interface AdatperAction {

		void valueChange();

		void updateGoods(ShopCartItem shopCartItem);
	}

}
