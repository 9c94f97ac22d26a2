/*
 * Backs a list of shipping addresses. setData swaps in a new list and refreshes, and getView binds
 * the name, phone and address for each row. Each row's buttons either open the edit screen with
 * the whole address as a serialized extra, or pass the address id to the registered AdatperAction
 * so it can be deleted or made the default. The adapter never changes an item itself, so changes
 * reach the rows only through a later setData call.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AddressEditActivity;
import com.elvelin.yhj.entity.AddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理列表：每行可编辑、删除或设为默认地址；删除和设默认交给 AdatperAction。
 */
public class AddressAdatper extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<AddressInfo> mList;

	/**
	 * Receives delete and set-default requests. While it is null those two clicks do nothing, but
	 * the edit button still works.
	 */
	private AdatperAction adatperAction;

	public void setAdatperAction(AdatperAction adatperAction) {
		this.adatperAction = adatperAction;
	}

	public AddressAdatper(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		// The list starts empty, so getCount is 0 before the first setData.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the listeners below capture this row's item. The listeners are set
		// again on every bind, so a recycled row never acts on the id of an earlier item.
		final AddressInfo addressInfo = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.cb_set_addr = (CheckBox) convertView.findViewById(R.id.cb_set_addr);
			holder.btn_edit = (Button) convertView.findViewById(R.id.btn_edit);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(addressInfo.buyerName);
		holder.tv_tel.setText(addressInfo.buyerPhone);
		holder.tv_addr.setText(addressInfo.buyerAddr);
		// 默认地址 spare1 为 "Y"
		final boolean isDefault = "Y".equals(addressInfo.spare1);
		holder.cb_set_addr.setChecked(isDefault);
		holder.cb_set_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox has already toggled itself when onClick runs, so the default row is
				// forced back to checked. A non-default row stays checked until the data is
				// rebound.
				if (isDefault) {
					// 默认地址不能取消，只能把别的地址设为默认
					((CheckBox) v).setChecked(true);
				} else if (adatperAction != null) {
					adatperAction.setDefaultAddress(addressInfo.id);
				}
			}
		});
		holder.btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddressEditActivity.class);
				Bundle bundle = new Bundle();
				// putSerializable only accepts a Serializable, so AddressInfo must stay one. The
				// receiver reads the address under the key "address".
				bundle.putSerializable("address", addressInfo);
				intent.putExtras(bundle);
				// mContext must be able to start activities. A non-Activity context would need
				// FLAG_ACTIVITY_NEW_TASK on the intent.
				mContext.startActivity(intent);
			}
		});
		holder.btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adatperAction != null) {
					adatperAction.del(addressInfo.id);
				}
			}
		});
		return convertView;
	}

	public void setData(List<AddressInfo> list) {
		// A null list keeps the current rows but still triggers a refresh.
		if (list != null) {
			// The caller's list is held, not copied, so later edits to it show at the next
			// notifyDataSetChanged.
			mList = list;
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		TextView tv_addr;
		CheckBox cb_set_addr;
		Button btn_edit;
		Button btn_del;
	}

	/**
	 * Implemented by whoever registers through setAdatperAction. Both methods receive the
	 * AddressInfo id of the tapped row.
	 */
	public interface AdatperAction {
		public void del(String addressId);

		public void setDefaultAddress(String addressId);
	}
}
