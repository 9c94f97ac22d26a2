/*
 * Lists province names with optional group headings. Three parallel inputs must line up: data
 * gives each row's text, letterCharList gives each row a group index or -1, and title maps a group
 * index to its heading. ChangeData replaces only the names, so any new data list must still match
 * letterCharList in length and order.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;

import java.util.ArrayList;

/**
 * 切换城市的省份列表。letterCharList holds, per row, the group index on a group's first row
 * (whose title is shown above the row) and -1 on every other row.
 */
public class SwitchTheCityAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> data;
	private ArrayList<Integer> letterCharList;
	private String[] title;

	public SwitchTheCityAdapter(Activity activity, ArrayList<String> data, ArrayList<Integer> letterCharList, String[] title) {
		this.activity = activity;
		this.letterCharList = letterCharList;
		this.title = title;
		// Going through ChangeData gives the same null-to-empty handling as later updates.
		ChangeData(data);
	}

	public void ChangeData(ArrayList<String> data) {
		// A null list becomes an empty one, so getCount never needs a null check.
		this.data = data == null ? new ArrayList<String>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.switch_city_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.switch_city_item_tv01);
			holder.name = (TextView) convertView.findViewById(R.id.switch_city_item_tv02);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, with letterCharList [0, -1, 1] and title {"A","B"}, row 0 shows heading A,
		// row 1 shows none and row 2 shows heading B. Every index must be below title.length.
		int group = letterCharList.get(position);
		if (group >= 0) {
			// VISIBLE is set again because a recycled row may have been hidden before.
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title[group]);
		} else {
			// GONE also removes the heading's space, so rows inside a group sit directly under
			// each other.
			holder.title.setVisibility(View.GONE);
		}
		holder.name.setText(getItem(position));
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView name;
	}
}
