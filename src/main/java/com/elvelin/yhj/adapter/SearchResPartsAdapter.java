/*
 * Binds part search results to list rows. changeData stores the list and refreshes the list, and
 * getCount and getItem read that list. getView inflates a row or reuses one, keeping its child
 * views in a ViewHolder stored as the row's tag. Each row shows the name, the seller, a picture
 * fetched through the shared Volley image loader, and a price text chosen by the item's
 * pricePermission code.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.SearchResPartsEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchResPartsAdapter extends BaseAdapter{

	private List<SearchResPartsEntity> data;
	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	
	public SearchResPartsAdapter(List<SearchResPartsEntity> arrs, Context context){
		this(context);
		changeData(arrs);
	}
	
	public SearchResPartsAdapter(Context context){
		this.context = context;
		
		imageLoader = VolleySingleton.
		        getInstance(context).getmImageLoader();
	}
	
	/**
	 * Null or empty input is replaced by a new empty list, so data is never null after this call.
	 * A non-empty list is kept by reference, not copied.
	 */
	public void changeData(List<SearchResPartsEntity> data){
		if (data != null && data.size()>0){
			this.data = data;
		}else{
			this.data = new ArrayList<SearchResPartsEntity>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size(); 
	}

	@Override
	public SearchResPartsEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when there is none to reuse, so each row view runs the
		// findViewById lookups once. A reused view already carries its holder as its tag.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item_parts, null);
			
			holder = new ViewHolder();
			holder.pic = (NetworkImageView) convertView.findViewById(R.id.search_res_parts_pic);
			holder.name = (TextView) convertView.findViewById(R.id.search_res_parts_name);
			holder.price = (TextView) convertView.findViewById(R.id.search_res_parts_price);
			holder.seller = (TextView) convertView.findViewById(R.id.search_res_parts_seller);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		SearchResPartsEntity item = getItem(position);
		String mUrl = item.picUrl;
		String mName = item.productName;
		String mPrice = item.mallPrice;
		String mSeller = item.companyName;
		
		holder.name.setText(mName);
		holder.seller.setText(mSeller);
		
		// With no URL, the image view is given a null URL so a load started for the row's previous
		// item is dropped. The placeholder is then set directly.
		if (mUrl != null && !mUrl.equals("")){
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setErrorImageResId(R.drawable.default_img);

			holder.pic.setImageUrl(mUrl, imageLoader);			
		}else{
			holder.pic.setImageUrl(null, imageLoader);
			holder.pic.setImageResource(R.drawable.default_img);
		}
		// The code is parsed as a double, so "0" and "0.0" both show the price. For example, "-3"
		// becomes -3.0 and shows the login message. A null or non-numeric value throws
		// NumberFormatException. Any value other than 0, -1, -2 or -3 leaves the text that a
		// reused row already had.
		double pricePermissionValuew = Double.parseDouble(item.pricePermission);
		if (pricePermissionValuew == 0){
			holder.price.setText("￥"+mPrice);
		}	
		else if (pricePermissionValuew == -1){
			holder.price.setText("无地市权限");
		}	
		else if (pricePermissionValuew == -2){
			holder.price.setText("账户审核未通过");
		}	
		else if (pricePermissionValuew == -3){
			holder.price.setText("￥登录可见");
		}	
		
		return convertView;
	}
	
	class ViewHolder{
		NetworkImageView pic;
		TextView name;
		TextView price;
		TextView seller;
	}

}
