/*
 * Keeps the edit-mode selection of a two-level cart list in step with its CheckBoxes. Each group
 * (ShopCartInfo) and each item (ShopCartItem) carries an editIsChecked flag. checkall sets every
 * flag at once, a group CheckBox copies its state to all its items, and an item CheckBox marks the
 * group checked only when all of the group's items are checked. Every change calls
 * notifyDataSetChanged so rows redraw from the flags, and dataInit calls edit() on each group;
 * mLists, inflater and mContext come from BaseShopCarAdatper.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.view.MyCountEditext;

import java.util.Iterator;

public class EditShopCarAdatper extends BaseShopCarAdatper {

	public EditShopCarAdatper(Context mContext) {
		super(mContext);
	}

	@Override
	public void checkall(boolean isChecked) {
		// Groups and their items are set alike; with no groups there is nothing to redraw, so the
		// refresh is skipped.
		for (int i = 0; i < mLists.size(); i++) {
			ShopCartInfo shopCartInfo = mLists.get(i);
			shopCartInfo.editIsChecked= isChecked;
			for (int j = 0; j < shopCartInfo.lists.size(); j++) {
				ShopCartItem shopCartItem = shopCartInfo.lists.get(j);
				shopCartItem.editIsChecked = isChecked;
			}
		}
		if (mLists.size()!=0) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ShopCartInfo shopCartInfo = getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_car_top, null);
		}
		TextView tv_company = (TextView) convertView.findViewById(R.id.tv_company);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select_all);
		// The listener is removed before setChecked so that restoring a recycled row's stored
		// state does not fire the old listener and overwrite flags with the previous row's value.
		cb.setOnCheckedChangeListener(null);
		if (shopCartInfo.editIsChecked) {
			cb.setChecked(true);
		}else {
			cb.setChecked(false);
		}
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A group tap pushes its state down, e.g. checking a group of 3 unchecked items
				// leaves all 3 checked.
				shopCartInfo.editIsChecked = isChecked;
				for (int i = 0; i < shopCartInfo.lists.size(); i++) {
					shopCartInfo.lists.get(i).editIsChecked= isChecked;
				}
				notifyDataSetChanged();
			}
		});
		tv_company.setText(shopCartInfo.title);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ShopCartItem shopCartItem = getChild(groupPosition, childPosition);
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.shop_cart_item, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_has_number = (TextView) convertView.findViewById(R.id.tv_has_number);
		TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		MyCountEditext mce_count = (MyCountEditext) convertView.findViewById(R.id.mce_count);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select_all);
		TextView tv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);
		TextView tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
		ImageView network_iv = (ImageView) convertView.findViewById(R.id.network_iv);
		YHJApplication.universalImageLoader.displayImage(shopCartItem.picUrl, network_iv, YHJApplication.options);
		tv_name.setText(shopCartItem.rroName);
		tv_price.setText(mContext.getString(R.string.price_icon) + shopCartItem.mallprice);
		// A count change writes the new value into num and redraws, so the goods-number and
		// total-price texts are rebuilt from it on the next bind.
		mce_count.setValueChange(new MyCountEditext.ValueChange() {
			
			@Override
			public void valueChange(String value) {
				shopCartItem.num = value;
				notifyDataSetChanged();
			}
		});
		// stock is a string and must be numeric or this throws. Above 5 shows has_goods, 1 to 5
		// shows goods_less_five, and 0 or less shows no_goods; e.g. "3" gives goods_less_five.
		int stock = Integer.valueOf(shopCartItem.stock);
		if (stock>5) {
			tv_has_number.setText(mContext.getString(R.string.has_goods));
		}else if(stock<=5&&stock>0){
			tv_has_number.setText(mContext.getString(R.string.goods_less_five));
		}else {
			tv_has_number.setText(mContext.getString(R.string.no_goods));
		}
		mce_count.setValue(shopCartItem.num);
		// Type "1" selects the activity wording; type must not be null.
		if (shopCartItem.type.equals("1")) {
			tv_goods_number.setText(mContext.getString(R.string.activity_goods_num, shopCartItem.num));
		}else {
			tv_goods_number.setText(mContext.getString(R.string.goods_num, shopCartItem.num));
		}
		tv_total_price.setText(mContext.getString(R.string.price_icon) + shopCartItem.getStrTotalPrice());
		// As for the group box, the listener is detached so the stored flag can be shown without
		// side effects.
		cb.setOnCheckedChangeListener(null);
		if (shopCartItem.editIsChecked) {
			cb.setChecked(true);
		}else {
			cb.setChecked(false);
		}
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shopCartItem.editIsChecked=isChecked;
				ShopCartInfo shopCartInfo = getGroup(groupPosition);
				// The group first takes the new state; when checking, any still-unchecked item
				// resets it to false. E.g. with 2 of 3 items checked, checking the third makes the
				// group checked, while unchecking any item unchecks the group directly.
				shopCartInfo.editIsChecked=isChecked;
				if (isChecked) {
					Iterator<ShopCartItem> iterator = shopCartInfo.lists.iterator();
					while (iterator.hasNext()) {
						ShopCartItem shopCartItems = (ShopCartItem) iterator.next();
						if (!shopCartItems.editIsChecked) {
							shopCartInfo.editIsChecked = false;
							break;
						}else {
							continue;
						}
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public void dataInit() {
		for (ShopCartInfo shopCartInfo : mLists) {
			shopCartInfo.edit();
		}
	}
}
