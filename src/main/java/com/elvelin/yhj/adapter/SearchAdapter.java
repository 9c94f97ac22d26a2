/*
 * Lists search history entries, one term per row. Only search_name is shown; the time and type are
 * not used here. The list passed in is held as is, so entries added to it appear after
 * notifyDataSetChanged.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.HistorySearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的本地搜索历史，一行一条搜索词
 */
public class SearchAdapter extends BaseAdapter {

	private List<HistorySearchInfo> arrs;
	private Activity activity;

	public SearchAdapter(List<HistorySearchInfo> arrs, Activity activity) {
		this.activity = activity;
		// A null list is replaced by an empty one, so getCount and getItem need no null checks.
		this.arrs = arrs != null ? arrs : new ArrayList<HistorySearchInfo>();
	}

	@Override
	public int getCount() {
		return arrs.size();
	}

	@Override
	public HistorySearchInfo getItem(int position) {
		return arrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Because the parent is null, the layout params on the row layout's root are ignored.
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_item, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.search_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null search_name shows as an empty row.
		holder.content.setText(getItem(position).getSearch_name());
		return convertView;
	}

	class ViewHolder {
		TextView content;
	}
}
