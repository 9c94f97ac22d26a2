/*
 * Lists parts search results, each row showing an image, name, seller and a price cell whose text
 * depends on the item's price permission. changeData replaces the backing list, substituting an
 * empty list for null or empty input, and refreshes the view. getView recycles rows through
 * ViewHolder and loads pictures through the shared Volley ImageLoader.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.SearchResPartsEntity2;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class PartsListAdapter extends BaseAdapter {
	
	private ArrayList<SearchResPartsEntity2> arrs;
	private Activity activity;
	private ImageLoader imageLoader;
	public PartsListAdapter(ArrayList<SearchResPartsEntity2> arrs,Activity activity) {
		this.activity = activity;
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(arrs);
	}
	/**
	 * Substituting an empty list means getCount and getItem never see null.
	 */
	public void changeData(ArrayList<SearchResPartsEntity2> arrs){
		if(arrs!=null && arrs.size()>0){
			this.arrs = arrs;
		}else{
			this.arrs = new ArrayList<SearchResPartsEntity2>();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return arrs.size();
	}
	@Override
	public SearchResPartsEntity2 getItem(int position) {
		return arrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.parts_list_item, null);
			holder = new ViewHolder();
			holder.pic = (NetworkImageView)convertView.findViewById(R.id.parts_list_item_img);
			holder.name = (TextView)convertView.findViewById(R.id.parts_list_item_name);
			holder.price = (TextView)convertView.findViewById(R.id.parts_list_item_price);
			holder.seller = (TextView)convertView.findViewById(R.id.parts_list_item_seller);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		SearchResPartsEntity2 item = getItem(position);
		String mUrl = item.picUrl;
		String mName = item.rroName;
		String mPrice = item.marketPrice;
		String mSeller = item.name;
		double pricePermissionValuew = item.pricePermission;
		// 0 shows marketPrice, and -1, -2 and -3 each show a fixed status text in place of the
		// price. Any other value sets no text, so a recycled row keeps the previous row's price.
		if(pricePermissionValuew == 0.0){
			holder.price.setText(mPrice);
		} else if(pricePermissionValuew == -1.0){
			holder.price.setText("无地市权限");
		}else if(pricePermissionValuew == -2.0){
			holder.price.setText("账户审核未通过");
		}else if(pricePermissionValuew == -3.0){
			holder.price.setText("登录可见");
		}
			
		holder.name.setText(mName);
		holder.seller.setText(mSeller);
		// A null or empty URL sets a null image URL, so the view shows the default picture rather
		// than a stale one.
		if(mUrl !=null && !mUrl.equals("")){
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setErrorImageResId(R.drawable.default_img);
			holder.pic.setImageUrl(mUrl, imageLoader);
		}else{
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setImageUrl(null, imageLoader);
		}
		return convertView;
	}

	
	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder{
		NetworkImageView pic;
		TextView name;
		TextView price;
		TextView seller;
	}
}
