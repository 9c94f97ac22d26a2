/*
 * Lists a phone's parameters as name and value rows. changeData replaces the backing list and
 * refreshes the list. getView recycles rows through a ViewHolder tag and fills both text views
 * from getItem.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.PhoneDetailsProParamsEntity;

import java.util.ArrayList;
import java.util.List;

public class PhoneDetailsProParamsAdapter extends BaseAdapter {
	
	private List<PhoneDetailsProParamsEntity> proParamsArr;
	private Activity activity;
	
	public PhoneDetailsProParamsAdapter(){
		
	}
	
	public PhoneDetailsProParamsAdapter(List<PhoneDetailsProParamsEntity> proParamsArr, Activity activity){
		this.activity = activity;
		changeData(proParamsArr);
	}
	
	/**
	 * A null or empty argument becomes a new empty list, so getCount and getItem never see null.
	 */
	public void changeData(List<PhoneDetailsProParamsEntity> proParamsArr){
		if(proParamsArr != null && proParamsArr.size() > 0){
			this.proParamsArr = proParamsArr;
		}else{
			this.proParamsArr = new ArrayList<PhoneDetailsProParamsEntity>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return proParamsArr.size();
	}

	@Override
	public PhoneDetailsProParamsEntity getItem(int position) {
		return proParamsArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row inflates the layout and looks up its views; a recycled row reuses the
		// holder from its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.phone_details_pro_params_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.name = (TextView)convertView.findViewById(R.id.phone_details_pro_params_name);
			viewHolder.value = (TextView)convertView.findViewById(R.id.phone_details_pro_params_value);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		PhoneDetailsProParamsEntity entity = getItem(position);
		viewHolder.name.setText(entity.getName());
		viewHolder.value.setText(entity.getValue());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		TextView value;
	}
	
}
