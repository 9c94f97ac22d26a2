/*
 * Shows the order confirmation as an expandable list: each group header is a company with its
 * fare, and each child is one cart item. On the last child only, the row also shows a remark box
 * and the group total. setAddressInfo must be called before any child is drawn, because each child
 * checks the item's cityCodeList against the address cityCode to decide whether its price and the
 * total can be shown. Fares come from setFaresForCompanies and are looked up by company id,
 * falling back to 0.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AddressInfo;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.utils.MathUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrderAdatper extends BaseShopCarAdatper {

	private Map<String, Double> fareMap;
	private double fareTemplate;

	private AddressInfo addressInfo;

	public ConfirmOrderAdatper(Context mContext) {
		super(mContext);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ShopCartInfo shopCartInfo = getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_car_top_no_check, null);
		}
		TextView tv_company = (TextView) convertView
				.findViewById(R.id.tv_company);
		TextView tv_fare = (TextView) convertView.findViewById(R.id.tv_fare);

		tv_company.setText(shopCartInfo.title);

		// 运费
		double fare = getFare(shopCartInfo.id);
		// The header looks up the fare by the group's id, while child rows look it up by each
		// item's companyId.
		tv_fare.setText(mContext.getString(R.string.fare,
				MathUnit.addZero(fare, 2)));

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ShopCartItem shopCartItem = getChild(groupPosition, childPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.confirm_shop_cart_item,
					null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tv_goods_number = (TextView) convertView
					.findViewById(R.id.tv_goods_number);
			holder.tv_total_price = (TextView) convertView
					.findViewById(R.id.tv_total_price);
			holder.tv_remark = (EditText) convertView
					.findViewById(R.id.tv_remark);
			holder.network_iv = (ImageView) convertView
					.findViewById(R.id.network_iv);
			holder.imgXianGou = (ImageView) convertView
					.findViewById(R.id.imgXianGou);
			holder.linear_content = (RelativeLayout) convertView
					.findViewById(R.id.linear_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 单个商品布局
		YHJApplication.universalImageLoader.displayImage(shopCartItem.picUrl,
				holder.network_iv, YHJApplication.options);
		holder.tv_name.setText(shopCartItem.rroName);
		
		// An item whose city list lacks the address city shows a no-permission message instead of
		// its price.
		if (!shopCartItem.cityCodeList.contains(addressInfo.cityCode)) { // 不能买
			holder.tv_price.setText("无地市权限");
		} else {
			holder.tv_price.setText(price_icon + shopCartItem.mallprice);
		}

		holder.tv_number.setText("x" + shopCartItem.num);
		// The watcher left on a recycled row is detached before setText. Otherwise setting this
		// group's remark would also write it into the group that row showed before.
		if (holder.remarkWatcher != null) {
			holder.tv_remark.removeTextChangedListener(holder.remarkWatcher);
			holder.remarkWatcher = null;
		}
		holder.tv_remark.setText(getGroup(groupPosition).remark);

		// Only a group's last child shows the remark and total area and gets a watcher.
		// afterTextChanged writes the text straight into the group's remark, which getRemark reads
		// later.
		if (getGroup(groupPosition).lists.size() == childPosition + 1) {
			holder.linear_content.setVisibility(View.VISIBLE);
			holder.remarkWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					getGroup(groupPosition).remark = s.toString();
				}
			};
			holder.tv_remark.addTextChangedListener(holder.remarkWatcher);
		} else {
			holder.linear_content.setVisibility(View.GONE);
		}

		// 商品数量与总价
		holder.tv_goods_number.setText(mContext.getString(R.string.total_num,
				getGroup(groupPosition).getAllCount()));

		double fare = getFare(shopCartItem.companyId);
		
		// The total is shown only if every item in the group can be bought in the address city;
		// one failing item gives the cannot-calculate text. The fare passed to getStrTotalPrice is
		// the one for this child's companyId.
		boolean shopCartPermission = true;
		ShopCartInfo shopCartInfo = getGroup(groupPosition);
		for (ShopCartItem item : shopCartInfo.lists) {
			if ( !item.cityCodeList.contains(addressInfo.cityCode)) {
				shopCartPermission = false;
				break;
			}
		}
		if (shopCartPermission) {
			holder.tv_total_price.setText(mContext.getString(
					R.string.story_total_price,
					getGroup(groupPosition).getStrTotalPrice(fare)));
		} else {
			holder.tv_total_price.setText("无法计算");
		}

		// The limited-purchase badge shows only for a non-empty activityId; the null check covers
		// a layout that lacks that view.
		if (holder.imgXianGou != null)
			if (TextUtils.isEmpty(shopCartItem.activityId))
				holder.imgXianGou.setVisibility(View.GONE);
			else
				holder.imgXianGou.setVisibility(View.VISIBLE);

		return convertView;
	}

	/**
	 * Returns 0 when no fare map has been set yet or when the company has no entry in it.
	 */
	private double getFare(String companyId) {
		Double fare = fareMap != null ? fareMap.get(companyId) : null;
		return fare != null ? fare : 0;
	}

	@Override
	public void checkall(boolean allCheckout) {
	}

	class ViewHolder {
		TextView tv_name, tv_price, tv_number, tv_goods_number,
				tv_total_price;
		EditText tv_remark;
		TextWatcher remarkWatcher;
		ImageView network_iv, imgXianGou;
		RelativeLayout linear_content;
	}

	public String getId() {
		// Joins item ids across all groups with commas and cuts the trailing comma; e.g. items 5
		// and 9 build "5,9," and return "5,9", while an empty cart returns an empty string.
		StringBuilder sb = new StringBuilder();
		for (ShopCartInfo shopCartInfo : mLists) {
			for (ShopCartItem shopCartItem : shopCartInfo.lists) {
				sb.append(shopCartItem.id + ",");
			}
		}
		String id = "";
		if (sb.length() > 1) {
			id = sb.subSequence(0, sb.length() - 1).toString();
		}
		return id;
	}

	public String getRemark() {
		StringBuilder sb = new StringBuilder();
		for (ShopCartInfo shopCartInfo : mLists) {
			// Each group adds id_remark, e.g. groups 3 and 4 with remarks ok and null give
			// "3_ok,4_null", since string concatenation turns a null remark into the text null.
			sb.append(shopCartInfo.id + "_" + shopCartInfo.remark + ",");
		}
		String id = "";
		if (sb.length() > 1) {
			id = sb.subSequence(0, sb.length() - 1).toString();
		}
		return id;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}

	public void setFareTemplate(double fareTemplate) {
		this.fareTemplate = fareTemplate;
	}

	public Map<String, Double> getFaresForCompanies() {
		return fareMap;
	}

	public void setFaresForCompanies(List<Map<String, Object>> faresForCompanies) {
		// The map is rebuilt from scratch, so a company missing from the new list falls back to a
		// fare of 0. Each entry's companyId must be a String and its fare a Double, or the casts
		// throw.
		this.fareMap = new HashMap<String, Double>();
		for (Map<String, Object> map : faresForCompanies) {
			fareMap.put((String) map.get("companyId"),
					(Double) map.get("fare"));
		}
	}
}
