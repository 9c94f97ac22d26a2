/*
 * Lists phone models, each row showing a network image and a "brand (model)" label. The image is
 * loaded through the ImageLoader of the shared VolleySingleton. changeData swaps in the list and
 * refreshes. getView recycles rows through a ViewHolder tag.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.SearchResPhoneEntity2;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class PhoneTypeListAdapter extends BaseAdapter {
	private final static String TAG = PhoneTypeListAdapter.class.getSimpleName();
	
	private ArrayList<SearchResPhoneEntity2> arrs;
	private Activity activity;
	private ImageLoader imageLoader;
	
	public PhoneTypeListAdapter(ArrayList<SearchResPhoneEntity2> arrs, Activity activity){
		this.activity = activity;
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(arrs);
	}
	
	/**
	 * A null or empty argument becomes a new empty list, so getCount returns 0 instead of failing.
	 */
	public void changeData(ArrayList<SearchResPhoneEntity2> arrs){
		if(arrs != null && arrs.size() > 0){
			this.arrs = arrs;
		}else{
			this.arrs = new ArrayList<SearchResPhoneEntity2>();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return arrs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.phone_type_list_item, null);
			holder = new ViewHolder();
			holder.pic = (NetworkImageView)convertView.findViewById(R.id.phone_type_list_img);
			holder.name = (TextView)convertView.findViewById(R.id.phone_type_list_name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**设置网络图片*/
		String mUrl = arrs.get(position).getModelImageUrl();
		String mName = arrs.get(position).getModelName();
		String bName = arrs.get(position).getBrandName();
		// Brand "A" and model "B" give "A (B)"; a null part is printed as "null" by string
		// concatenation.
		holder.name.setText(bName+" ("+mName+")");
		// With a null or empty URL the image view shows the default image.
		if(mUrl != null && !mUrl.equals("")){
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setErrorImageResId(R.drawable.default_img);
			holder.pic.setImageUrl(mUrl, imageLoader);
		}else{
			// The default image is set again here, because a recycled row may still hold settings
			// from an earlier URL.
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setImageUrl(null, imageLoader);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		NetworkImageView pic;
		TextView name;
	}
	
}
