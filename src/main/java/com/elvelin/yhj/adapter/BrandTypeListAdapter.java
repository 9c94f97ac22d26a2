/*
 * Lists brand filter entries and marks at most one selected row. The selection lives in
 * isClickPosition, which starts at -1 so that no row is marked. updata stores a new position and
 * refreshes the list; getView compares each row with that position to pick the selected or dot
 * drawable and the text colour.
 */
package com.elvelin.yhj.adapter;

import android.annotation.SuppressLint;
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

public class BrandTypeListAdapter extends BaseAdapter {

	
	private static final String TAG = "PhoneTypeListBrandAdapter";

	private List<BrandFiltrateEntity> arrs;
	private Activity activity;
	private int isClickPosition = -1;
	
	public BrandTypeListAdapter(List<BrandFiltrateEntity> infoArrs,Activity activity){
		this.arrs = infoArrs;
		this.activity =activity;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is then never asked for a row.
		return  arrs==null?0:arrs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.type_list_filtrate_item, null);
			holder = new ViewHolder();
			holder.brandName = (TextView) convertView.findViewById(R.id.type_list_filtrate_name);
			holder.brandId = (TextView) convertView.findViewById(R.id.type_list_filtrate_id);
			holder.img = (ImageView)convertView.findViewById(R.id.type_list_filtrate_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.brandName.setText(arrs.get(position).getName());
		holder.brandId.setText(arrs.get(position).getId());
		
		// Both branches set the drawable and the colour, so a recycled row never keeps the
		// previous row's highlight.
		if(position == isClickPosition){
			holder.img.setBackgroundResource(R.drawable.selected);
			holder.brandName.setTextColor(activity.getResources().getColor(R.color.font_color));
		}else{
			holder.img.setBackgroundResource(R.drawable.dot_selected);
			holder.brandName.setTextColor(activity.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}
    
	class ViewHolder {
		TextView brandName;
		TextView brandId;
		ImageView img;
	}
	
	/**
	 * Refreshes after the caller edits the list in place; the adapter holds the same list
	 * reference it was given.
	 */
	public void setDataChange () {
		notifyDataSetChanged();
	}
	
	/**
	 * Only one row can be marked at a time. Passing -1 or any position outside the list clears the
	 * mark on every row.
	 */
	public void updata(int position){
		isClickPosition = position;
		notifyDataSetChanged();
    }
}
