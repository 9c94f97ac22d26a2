/*
 * Shows an order as an expandable list: each group is a seller name, and each child is one of that
 * seller's items. mItemGroup and mItemChild are parallel, so group i's items are
 * mItemChild.get(i). Group rows show the seller's summed fare. Child rows show one item with its
 * image, and the last child of a group also reveals a footer with the group's item count and a
 * total that includes fares. changeData swaps both lists and refreshes the view.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AllOrdersDetailsItemEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseExpandableListAdapter{

	private Activity activity;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	private ArrayList<String> mItemGroup;
	private List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild;
	/**
	 * Images are fetched through the shared Volley ImageLoader from VolleySingleton.
	 */
	public OrderDetailsAdapter(Activity activity,ArrayList<String> mItemGroup,List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild){
		this.activity = activity;
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(mItemGroup,mItemChild);
	}
	/**
	 * Null or empty input becomes a fresh empty list, so getGroupCount and getGroup never see
	 * null. Both lists must have the same length, since getChildrenCount and getGroupView index
	 * mItemChild by group position.
	 */
	public void changeData(ArrayList<String> mItemGroup,List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild){
		if(mItemGroup!=null && mItemGroup.size()>0){
			this.mItemGroup = mItemGroup;
		}else{
			this.mItemGroup = new ArrayList<String>();
		}
		if(mItemChild!=null && mItemChild.size()>0){
			this.mItemChild = mItemChild;
		}else{
			this.mItemChild = new ArrayList<ArrayList<AllOrdersDetailsItemEntity>>();
		}
		notifyDataSetChanged();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return mItemGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItemChild.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift when the data changes, so they are declared
		// unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_details_item_group, null);
			holder = new ViewHolderGroup();
			holder.sellerName = (TextView)convertView.findViewById(R.id.order_details_item_group_sellername);
			holder.fare = (TextView)convertView.findViewById(R.id.fare);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderGroup)convertView.getTag();
		}
		holder.sellerName.setText(mItemGroup.get(groupPosition));
		// Sums farePrice over the seller's items; an unparsable fare counts as 0. For example,
		// "5" and "3.5" give 8.5, which is passed to addZero with 2.
		double fare = 0.0;
		ArrayList<AllOrdersDetailsItemEntity> shopItems = mItemChild.get(groupPosition);
		for(AllOrdersDetailsItemEntity itemEntity : shopItems){
			try{
				fare += Double.valueOf(itemEntity.getFarePrice());
			}catch(Exception e){}
		}
		holder.fare.setText("运费:￥"+MathUnit.addZero(fare, 2));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_details_item_child, null);
			holder = new ViewHolderChild();
			holder.img = (NetworkImageView)convertView.findViewById(R.id.order_details_item_child_img);
			holder.goods = (TextView)convertView.findViewById(R.id.order_details_item_child_goods);
			holder.price = (TextView)convertView.findViewById(R.id.order_details_item_child_price);
			holder.count = (TextView)convertView.findViewById(R.id.order_details_item_child_count);
			holder.counts = (TextView)convertView.findViewById(R.id.order_details_item_child_counts);
			holder.prices = (TextView)convertView.findViewById(R.id.order_details_item_child_prices);
			holder.ll = (LinearLayout)convertView.findViewById(R.id.order_details_item_child_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderChild)convertView.getTag();
		}
		String mUrl = mItemChild.get(groupPosition).get(childPosition).getPicUrl();
		// A blank URL sets a null image URL, so a recycled view shows the default picture instead
		// of the previous item's.
		if(!TextUtils.isNull(mUrl)){
			holder.img.setDefaultImageResId(R.drawable.default_img);
			holder.img.setErrorImageResId(R.drawable.default_img);
			holder.img.setImageUrl(mUrl, imageLoader);
		}else{
			holder.img.setDefaultImageResId(R.drawable.default_img);
			holder.img.setImageUrl(null, imageLoader);
		}
		holder.goods.setText(mItemChild.get(groupPosition).get(childPosition).getRroName());
		holder.price.setText(mItemChild.get(groupPosition).get(childPosition).getProPrice());
		holder.count.setText(mItemChild.get(groupPosition).get(childPosition).getProNum());
		// Totals cover the whole group, not just this child; they are recomputed for every child
		// row, though only the last child shows them. Price and quantity must parse as numbers,
		// while an unparsable fare counts as 0. Items (price "10", qty "2", fare "") and (price
		// "5", qty "1", fare "3") give counts 3.0 and prices 10*2 + 5*1 + 3 = 28.00.
		ArrayList<AllOrdersDetailsItemEntity> items = mItemChild.get(groupPosition);
		Double mPrice = 0.0;
		Double mCount = 0.0;
		Double mCounts = 0.0;
		Double mCountPrices = 0.0;
		for(int i = 0;i<items.size();i++){
			mPrice = Double.valueOf(items.get(i).getProPrice());
			mCount = Double.valueOf(items.get(i).getProNum());
			mCounts += mCount;
			mCountPrices += mPrice*mCount;
			double fare = 0;
			try{
				fare = Double.valueOf(items.get(i).getFarePrice());
			}catch(Exception e){}
			mCountPrices += fare;
		}
		holder.prices.setText(String.format("%.2f", mCountPrices));
		// String.valueOf on a Double keeps the decimal, so three items display as "3.0".
		holder.counts.setText(String.valueOf(mCounts));
		int mPos = mItemChild.get(groupPosition).size();
		// The pre-decrement turns the size into the last index: 3 children give 2, so only the
		// final child shows the footer.
		if(childPosition == --mPos){
			holder.ll.setVisibility(View.VISIBLE);
		}else{
			holder.ll.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public int getGroupCount() {
		return mItemGroup.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return mItemChild.get(groupPosition).size();
	}
	
	/**
	 * Caches the group row's views for recycling.
	 */
	class ViewHolderGroup{
		TextView sellerName;
		TextView fare;
	}
	
	/**
	 * Caches the child row's views, including the footer layout ll that only the last child shows.
	 */
	class ViewHolderChild{
		NetworkImageView img;
		TextView goods;
		TextView price;
		TextView count;
		TextView prices;
		TextView counts;
		LinearLayout ll;
	}

}
