/*
 * Binds shopping cart groups (ShopCartInfo) and their items (ShopCartItem) from mLists into the
 * group and child rows of an expandable list. Check state lives on the model objects themselves. A
 * group toggle copies its value to all of that group's items, and an item toggle recomputes its
 * group's flag; both then call notifyDataSetChanged so every visible row redraws from the models.
 * Child rows also bound the quantity counter by stock and activity limits, pass quantity edits to
 * vc.updateGoods when vc is set, and open a detail screen when tapped.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.PartsDetailsActivity;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.view.MyCountEditext;

public class ShopCarAdatper extends BaseShopCarAdatper {
	public ShopCarAdatper(Context context) {
		super(context);
	}

	/**
	 * Sets the same flag on every group and every item in that group, so the group and item states
	 * agree.
	 */
	@Override
	public void checkall(boolean isCheck) {
		for (int i = 0; i < mLists.size(); i++) {
			ShopCartInfo shopCartInfo = mLists.get(i);
			shopCartInfo.isChecked = isCheck;
			for (int j = 0; j < shopCartInfo.lists.size(); j++) {
				ShopCartItem shopCartItem = shopCartInfo.lists.get(j);
				shopCartItem.isChecked = isCheck;
			}
		}
		// An empty cart has nothing to redraw, so the refresh is skipped.
		if (mLists.size() != 0) {
			this.notifyDataSetChanged();
		}
	}


	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ShopCartInfo shopCartInfo = getGroup(groupPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_car_top, null);
		}
		TextView tv_company = (TextView) convertView.findViewById(R.id.tv_company);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_select_all);
		// setChecked fires any attached listener, so the listener is cleared before restoring the
		// model state. Otherwise a recycled row's old listener would write this state into the
		// group it showed before.
		cb.setOnCheckedChangeListener(null);
		if (shopCartInfo.isChecked) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		// Toggling a group forces all its items to the same value; the redraw then updates their
		// checkboxes.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shopCartInfo.isChecked = isChecked;
				for (int i = 0; i < shopCartInfo.lists.size(); i++) {
					ShopCartItem shopCartItem = shopCartInfo.lists.get(i);
					shopCartItem.isChecked = isChecked;
				}
				notifyDataSetChanged();
			}
		});
		tv_company.setText(shopCartInfo.title);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ShopCartItem shopCartItem = getChild(groupPosition, childPosition);
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
		// cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_cart_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_has_number = (TextView) convertView.findViewById(R.id.tv_has_number);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.mce_count = (MyCountEditext) convertView.findViewById(R.id.mce_count);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_select_all);
			viewHolder.tv_goods_number = (TextView) convertView.findViewById(R.id.tv_goods_number);
			viewHolder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
			viewHolder.network_iv = (ImageView) convertView.findViewById(R.id.network_iv);
			viewHolder.imgXianGou =  (ImageView) convertView.findViewById(R.id.imgXianGou);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		YHJApplication.universalImageLoader.displayImage(shopCartItem.picUrl, viewHolder.network_iv, YHJApplication.options);
		// The listener is replaced on each bind so edits go to the item the row currently shows.
		// The new count is stored in newNum before it is forwarded.
		viewHolder.mce_count.setValueChange(new MyCountEditext.ValueChange() {
			@Override
			public void valueChange(String text) {
				shopCartItem.newNum = text;
				if (vc != null)
					vc.updateGoods(shopCartItem);


			}
		});
		// stock must be numeric text or Integer.valueOf throws. The lower bound is 1 when in stock
		// (0 otherwise), raised to orderMin when activityId is set. Example: stock 10, orderMin
		// "3" gives min 3.
		int fsstock = Integer.valueOf(shopCartItem.stock);
		// 商城最低起购
		int min =  Math.max(fsstock > 0 ? 1 : 0, !TextUtils.isEmpty(shopCartItem.activityId) ? Integer.parseInt(shopCartItem.orderMin) : 0);
		// Stock caps the upper bound, and activity items are further capped by proCountMax.
		// Example: stock 10, proCountMax "5" gives max 5. Without an activity it gives 10. Stock 0
		// gives min 0 and max 0.
		int max = Math.min(fsstock, !TextUtils.isEmpty(shopCartItem.activityId) ? Integer.parseInt(shopCartItem.proCountMax) : Integer.MAX_VALUE);
		// Type "1" items take their bounds from orderMax and orderMin, skipping each one that is
		// empty, instead of from stock.
		if (shopCartItem.type.equals("1")) {
			if (!shopCartItem.orderMax.equals("")) {
				viewHolder.mce_count.setMaxNumber(Integer.valueOf(shopCartItem.orderMax));
			}
			if (!shopCartItem.orderMin.equals("")) {
				viewHolder.mce_count.setMin(Integer.valueOf(shopCartItem.orderMin));
			}
		} else {
			viewHolder.mce_count.setMin(min);
			viewHolder.mce_count.setMaxNumber(max);
		}
		// The counter is re-enabled on every bind because the out-of-stock branch below disables
		// it and recycled rows would keep that state.
		viewHolder.mce_count.setCliable(true);
		viewHolder.mce_count.setValue(shopCartItem.num);
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Labels go by stock: above 5, from 1 to 5, or 0 and below. The last case also locks the
		// counter.
		if (fsstock > 5) {
			ssb.append(mContext.getString(R.string.has_goods));
			viewHolder.tv_has_number.setText(mContext.getString(R.string.has_goods));
		} else if (fsstock <= 5 && fsstock > 0) {
			ssb.append(mContext.getString(R.string.goods_less_five));
			viewHolder.tv_has_number.setText(mContext.getString(R.string.goods_less_five));
		} else {
			ssb.append(mContext.getString(R.string.no_goods));
			viewHolder.mce_count.setCliable(false);
			viewHolder.tv_has_number.setText(mContext.getString(R.string.no_goods));
		}
		// Appends the activity's minimum and daily maximum after the stock label. Each span starts
		// right after its label's first occurrence and runs the length of the number. Example:
		// orderMin "3" colors the single character after the minimum label.
		if(!TextUtils.isEmpty( shopCartItem.activityId)){
			String min_text = "最低";
			String xianshou_max = "单日最多购买";
			ssb.append("，");
			 ssb.append(min_text).append(shopCartItem.orderMin).append("件起购，")
					.append(xianshou_max).append(shopCartItem.proCountMax).append("件");
			int pos1 = ssb.toString().indexOf(min_text) + min_text.length();
			int pos2 = ssb.toString().indexOf(xianshou_max) + xianshou_max.length();
			ssb.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_color)), pos1,
					("" + shopCartItem.orderMin).length() + pos1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(
					new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_color)), pos2,
					("" + shopCartItem.proCountMax).length() + pos2,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The badge must be set in both branches because a recycled row may still show it from
			// an activity item.
			viewHolder.imgXianGou.setVisibility(View.VISIBLE);
		}else {
			viewHolder.imgXianGou.setVisibility(View.GONE);
		}
		// Replaces the plain text set above with the styled text.
		viewHolder.tv_has_number.setText(ssb);
		viewHolder.tv_name.setText(shopCartItem.rroName);
		viewHolder.tv_price.setText(mContext.getString(R.string.price_icon) + shopCartItem.mallprice);
		if (shopCartItem.type.equals("1")) {
			viewHolder.tv_goods_number.setText(mContext.getString(R.string.activity_goods_num, shopCartItem.num));
		} else {
			viewHolder.tv_goods_number.setText(mContext.getString(R.string.goods_num, shopCartItem.num));
		}
		viewHolder.tv_total_price.setText(mContext.getString(R.string.price_icon) + shopCartItem.getStrTotalPrice());
		// Same listener-detach step as the group checkbox, for the same recycling reason.
		viewHolder.cb.setOnCheckedChangeListener(null);
		if (shopCartItem.isChecked) {
			viewHolder.cb.setChecked(true);
		} else {
			viewHolder.cb.setChecked(false);
		}
		// The group becomes checked only when every item in it is checked, and unchecking any item
		// clears the group. The redraw updates the group header.
		viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shopCartItem.isChecked = isChecked;
				ShopCartInfo shopCartInfo = getGroup(groupPosition);
				shopCartInfo.isChecked = isChecked;
				if (isChecked) {
					for (ShopCartItem shopCartItems : shopCartInfo.lists) {
						if (!shopCartItems.isChecked) {
							shopCartInfo.isChecked = false;
							break;
						}
					}
					notifyDataSetChanged();
				} else {
					shopCartInfo.isChecked = false;
					notifyDataSetChanged();
				}
			}

		});
		// Category "1" opens the product screen and "3" opens the parts screen with the name too.
		// Other categories ignore the tap.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shopCartItem.category.equals("1")){
					Intent intent = new Intent(mContext,ProductDetailActivity.class);
					intent.putExtra("productId", shopCartItem.productId);
					mContext.startActivity(intent);
				}else if(shopCartItem.category.equals("3")){
					Intent intent = new Intent(mContext,PartsDetailsActivity.class);
					intent.putExtra("name", shopCartItem.rroName);
					intent.putExtra("productId", shopCartItem.productId);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child row's views between binds.
	 */
	class ViewHolder {
		private ImageView network_iv;
		private TextView tv_name, tv_price, tv_goods_number, tv_total_price, tv_has_number;
		private CheckBox cb;
		private MyCountEditext mce_count;
		private ImageView imgXianGou;
	}

}
