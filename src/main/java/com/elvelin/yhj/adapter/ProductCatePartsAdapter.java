/*
 * Shows product part categories as rows with a name and a local image. The names come from the
 * entity list, and the images come from a resource-id array matched to the list by position. The
 * list and the array are fixed at construction, because changeData is private and only the
 * constructor calls it.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ProductCatePartsEntity;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class ProductCatePartsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<ProductCatePartsEntity> partsArr;
	/**
	 * Drawable resource ids matched to partsArr by index; getView reads img[position], so it needs
	 * at least as many entries as the list.
	 */
	private int[] img;
	
	public ProductCatePartsAdapter(){
		
	}
	
	public ProductCatePartsAdapter(Activity activity, ArrayList<ProductCatePartsEntity> partsArr, int[] img){
		this.activity = activity;
		this.img = img;
		changeData(partsArr);
	}
	
	/**
	 * A null or empty argument becomes a new empty list, so getCount returns 0.
	 */
	private void changeData(ArrayList<ProductCatePartsEntity> partsArr){
		if(partsArr!=null&&partsArr.size()>0){
			this.partsArr = partsArr;
		}else{
			this.partsArr = new ArrayList<ProductCatePartsEntity>();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return partsArr.size();
	}

	@Override
	public ProductCatePartsEntity getItem(int position) {
		return partsArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView==null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.product_category_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.img = (NetworkImageView)convertView.findViewById(R.id.product_category_parts_img);
			viewHolder.name = (TextView)convertView.findViewById(R.id.product_category_parts_name);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		/**
		 * 设置本地图片*/
		String name = partsArr.get(position).getName();
		viewHolder.name.setText(name);
		// The local drawable is set as the view's background, not loaded as a network image.
		viewHolder.img.setBackgroundResource(img[position]);
		
		return convertView;
	}
	
	class ViewHolder{
		NetworkImageView img;
		TextView name;
	}

}
