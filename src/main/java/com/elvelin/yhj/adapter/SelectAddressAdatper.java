/*
 * Lists delivery addresses to choose from. setData supplies the list, and getView shows the
 * buyer's name, phone and address, plus a marker view when the item's spare1 is "Y". Tapping a row
 * passes its AddressInfo to the AdatperAction callback when one is set. Tapping the edit button
 * starts AddressEditActivity with the AddressInfo put in the extras under "address".
 */
package com.elvelin.yhj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AddressEditActivity;
import com.elvelin.yhj.entity.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressAdatper extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<AddressInfo> mList;

	/**
	 * May stay null. Row taps then do nothing, because the click listener checks for null before
	 * calling it.
	 */
	private AdatperAction adatperAction;

	public void setAdatperAction(AdatperAction adatperAction) {
		this.adatperAction = adatperAction;
	}

	public SelectAddressAdatper(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		// Starts empty so getCount and getItem work before setData is called.
		this.mList = new ArrayList<AddressInfo>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AddressInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AddressInfo addressInfo = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_adrress_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			holder.tv_set_addr = (TextView) convertView
					.findViewById(R.id.tv_set_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null spare1 throws here. Any value other than "Y" hides the marker, and setting
		// visibility in both cases stops a reused row from keeping the previous item's state.
		if (addressInfo.spare1.equals("Y")) {
			holder.tv_set_addr.setVisibility(View.VISIBLE);
		} else {
			holder.tv_set_addr.setVisibility(View.GONE);
		}
		// Listeners are set on every bind, not only at inflate time, so each one captures the
		// addressInfo of the row now shown and replaces the listener from the view's previous
		// item.
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", addressInfo);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.tv_name.setText(addressInfo.buyerName);
		holder.tv_tel.setText(addressInfo.buyerPhone);
		holder.tv_addr.setText(addressInfo.buyerAddr);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adatperAction != null) {
					adatperAction.onClick(addressInfo);
				}
			}
		});
		return convertView;
	}

	/**
	 * Null keeps the current list but still notifies. Any other list is stored by reference.
	 */
	public void setData(List<AddressInfo> list) {
		if (list != null) {
			mList = list;
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		TextView tv_addr;
		Button btn_edit;
		TextView tv_set_addr;
	}

	/**
	 * Implemented by the screen that owns the list, to receive the tapped address.
	 */
	public interface AdatperAction {
		public void onClick(AddressInfo address);
	}
}
