/*
 * Grid adapter for recommended shops, where each cell shows the shop logo loaded asynchronously
 * from picUrl and the company name. Cells are recycled through a ViewHolder kept in the view tag,
 * so inflation and findViewById run only once per cell view.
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
import com.elvelin.yhj.entity.RecommendShopEntity;
import com.elvelin.yhj.global.YHJApplication;

import java.util.List;

/**
 * 推荐商铺网格：店铺logo和店铺名称
 */
public class RecommendedShopsAdapter extends BaseAdapter {
	private Activity activity;
	private List<RecommendShopEntity> data;

	public RecommendedShopsAdapter(Activity activity, List<RecommendShopEntity> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of failing.
		return data == null ? 0 : data.size();
	}

	@Override
	public RecommendShopEntity getItem(int position) {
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
			// Passing the parent with attachToRoot false applies the grid's layout params without
			// adding the view twice.
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_shop_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.recomendedShopImg);
			holder.name = (TextView) convertView.findViewById(R.id.companyName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendShopEntity item = getItem(position);
		// universalImageLoader must be non-null by the time any cell binds. Passing the recycled
		// ImageView lets the loader drop a pending load that was started for an earlier item.
		YHJApplication.universalImageLoader.displayImage(item.picUrl, holder.img, YHJApplication.options);
		holder.name.setText(item.companyName);
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
