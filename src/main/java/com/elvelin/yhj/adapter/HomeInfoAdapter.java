/*
 * Binds HomeInfoEntity items to rows that show a picture, a name, an info text, a fixed "查看详情"
 * label and a free-shipping marker. Pictures go through the shared image loader in YHJApplication.
 * HTML line-break tags in the name become newlines. changeData swaps in a new list, or an empty
 * one for null or empty input, and refreshes the list.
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
import com.elvelin.yhj.entity.HomeInfoEntity;
import com.elvelin.yhj.global.YHJApplication;

import java.util.ArrayList;

/**
 * 首页手机推荐的ListView
 */
public class HomeInfoAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HomeInfoEntity> arrs;

	/**
	 * 构造
	 */
	public HomeInfoAdapter(ArrayList<HomeInfoEntity> arr, Activity activity) {
		this.activity = activity;
		changeData(arr);
	}

	/**
	 * Replacing with an empty list rather than null keeps getItem and getView free of null checks.
	 */
	public void changeData(ArrayList<HomeInfoEntity> arrs) {
		if (arrs != null && arrs.size() > 0) {
			this.arrs = arrs;
		} else {
			this.arrs = new ArrayList<HomeInfoEntity>();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrs == null || arrs.size() <= 0 ? 0 : arrs.size();
	}

	@Override
	public HomeInfoEntity getItem(int position) {
		return arrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows cache their five views in a ViewHolder tag; recycled rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_phones_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.home_phone_iv);
			holder.name = (TextView) convertView.findViewById(R.id.home_phone_name);
			holder.price = (TextView) convertView.findViewById(R.id.home_phone_price);
			holder.info = (TextView) convertView.findViewById(R.id.home_phone_info);
			// fee is only shown or hidden, so it is kept as a plain View.
			holder.fee = convertView.findViewById(R.id.home_free_shipping);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomeInfoEntity item = getItem(position);
		// The image is loaded only for a non-empty url. Otherwise any pending load is cancelled and
		// the recycled ImageView is cleared.
		if (item.url != null && !item.url.equals("")) {
			YHJApplication.universalImageLoader.displayImage(item.url, holder.pic, YHJApplication.options);
		} else {
			YHJApplication.universalImageLoader.cancelDisplayTask(holder.pic);
			holder.pic.setImageDrawable(null);
		}
		// A null tag or "全国包邮" shows the marker, and any other tag hides it. Both branches set
		// visibility so a recycled row never keeps the old state.
		if (item.tag == null || item.tag.equals("全国包邮")) {
			holder.fee.setVisibility(View.VISIBLE);
		} else {
			holder.fee.setVisibility(View.GONE);
		}
		// Each of four break-tag spellings becomes a newline, e.g. "A<br/>B" shows as two lines;
		// name must not be null.
		holder.name.setText(item.name.replace("<br />", "\n").replace("<br/>", "\n").replace("<br>", "\n").replace("</br>", "\n"));
		holder.price.setText("查看详情");
		holder.info.setText(item.info);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name;
		TextView price;
		TextView info;
		View fee;
	}
}
