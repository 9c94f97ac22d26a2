/*
 * Shows brand filter options, and each row's colour and check mark follow the entity's isSelected
 * flag. Selection therefore lives in the data, not in the views. The adapter handles no clicks, so
 * toggling a brand means flipping isSelected on the item and calling notifyDataSetChanged.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.BrandFiltrateEntity;

import java.util.List;

/**
 * 卖家商品-手机品牌筛选（可多选）
 */
public class SellerGoodsBrandsAdapter extends BaseAdapter {
	private List<BrandFiltrateEntity> data;
	private Activity activity;

	public SellerGoodsBrandsAdapter(List<BrandFiltrateEntity> data, Activity activity) {
		this.data = data;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public BrandFiltrateEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_seller_goods_filter, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.isSelected = (ImageView) convertView.findViewById(R.id.isSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BrandFiltrateEntity item = getItem(position);
		holder.name.setText(item.getName());
		// Orange marks a selected brand and font_color an unselected one. Both branches set the
		// colour every time, so a recycled row never keeps the previous item's colour.
		holder.name.setTextColor(activity.getResources().getColor(item.isSelected ? R.color.orange : R.color.font_color));
		// INVISIBLE rather than GONE keeps the mark's space, so the row width does not change when
		// selection changes.
		holder.isSelected.setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView isSelected;
	}
}
