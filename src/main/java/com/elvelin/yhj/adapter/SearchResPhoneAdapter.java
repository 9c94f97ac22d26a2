/*
 * Binds phone search results to list rows with the same flow as the parts adapter. changeData
 * stores the list and getView fills a reused or newly inflated row through its ViewHolder. Each
 * row shows the product name, the seller with a label in front, the color image URL loaded through
 * the shared Volley loader, and a price text that depends on pricePermission.
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.SearchResPhoneEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchResPhoneAdapter extends BaseAdapter {
	private static final String TAG = "SearchResPhoneAdapter";
	/**
	 * Starts as an empty list, and changeData never stores null, so getCount can call size()
	 * without a null check.
	 */
	private List<SearchResPhoneEntity> data = new ArrayList<SearchResPhoneEntity>();
	private Context context;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	
	public SearchResPhoneAdapter(Context context){
		this.context = context;
		
		imageLoader = VolleySingleton.
		        getInstance(context).getmImageLoader();
	}
	
	public SearchResPhoneAdapter(List<SearchResPhoneEntity> arrs, Context context){
		this(context);
		changeData(arrs);
	}
	
	/**
	 * Null or empty input becomes a fresh empty list. Any other list is kept by reference, and
	 * notifyDataSetChanged makes the list view call getCount and getView again.
	 */
	public void changeData(List<SearchResPhoneEntity> data){
		if (data != null && data.size()>0){
			this.data = data;
		}else{
			this.data = new ArrayList<SearchResPhoneEntity>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size(); 
	}

	@Override
	public SearchResPhoneEntity getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item_phone, null);
			
			holder = new ViewHolder();
			holder.pic = (NetworkImageView) convertView.findViewById(R.id.search_res_phone_pic);
			holder.name = (TextView) convertView.findViewById(R.id.search_res_phone_name);
			holder.seller = (TextView) convertView.findViewById(R.id.search_res_phone_seller);
			holder.price = (TextView) convertView.findViewById(R.id.search_res_phone_price);

			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResPhoneEntity item = getItem(position);
		String url = item.characterColorImageUrl;
		String name = item.productName;
		String companyName = item.companyName;
		String pricePermission = item.pricePermission;
		String mallPrice = item.mallPrice;

		holder.name.setText(name);
		// The seller text is the label plus companyName, so a null company name shows as the label
		// followed by "null".
		holder.seller.setText("卖家："+companyName);
		
		// Placeholder and error images are set before the URL so that a loading or failed image
		// shows the default drawable.
		if (url != null && !url.equals("")){
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setErrorImageResId(R.drawable.default_img);

			holder.pic.setImageUrl(url, imageLoader);			
		}else{
			// Without a URL only the drawable is set. Any URL from the row's previous item stays
			// on the view.
			holder.pic.setImageResource(R.drawable.default_img);
		}
		
		// A null or non-numeric code throws NumberFormatException. For example, "-1" becomes -1.0
		// and shows the city-permission message, and "0" shows "￥" plus mallPrice. Any other value
		// leaves the previous text on a reused row.
		double pricePermissionValuew = Double.parseDouble(pricePermission);
		if (pricePermissionValuew == 0){
			holder.price.setText("￥"+mallPrice);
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
		TextView seller;
		TextView price;
	}
}
