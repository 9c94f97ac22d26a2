/*
 * Lists area names, one TextView per HomeAreaEntity, with white text for a selected entry and
 * black for the others. changeData installs a new list or an empty one and refreshes, and a click
 * on a row passes that entry's name to the Action given to setAction.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.HomeAreaEntity;

import java.util.ArrayList;

public class HomeAreaAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HomeAreaEntity> arrs;

	/**
	 * 构造
	 */
	public HomeAreaAdapter(ArrayList<HomeAreaEntity> arr, Activity activity) {
		this.activity = activity;
		changeData(arr);
	}

	/**
	 * A null or empty argument becomes an empty list, so arrs is never null after construction and
	 * getItem never meets a null list.
	 */
	public void changeData(ArrayList<HomeAreaEntity> arrs) {
		if (arrs != null && arrs.size() > 0) {
			this.arrs = arrs;
		} else {
			this.arrs = new ArrayList<HomeAreaEntity>();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return arrs == null || arrs.size() <= 0 ? 0 : arrs.size();
	}

	@Override
	public HomeAreaEntity getItem(int position) {
		return arrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row stores its TextView in a ViewHolder tag, and a recycled row reads the tag back
		// to avoid repeated findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_area_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeAreaEntity item = getItem(position);

		// Both colours are set so that a recycled row never keeps the previous entry's selection
		// colour.
		if (item.isSelected) {
			holder.name.setTextColor(0xFFFFFFFF);
		} else {
			holder.name.setTextColor(0xFF000000);
		}
		holder.name.setText(item.name);
		// The click listener is attached only if an action is already set when the row is bound;
		// rows bound earlier get one only when rebound.
		if (action != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.action(item.name);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}

	private Action action;

	public void setAction(Action action) {
		this.action = action;
	}

	public interface Action {
		public void action(String name);
	}
}
