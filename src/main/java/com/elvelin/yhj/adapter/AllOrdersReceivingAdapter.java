/*
 * Binds a list of order entities to ListView rows. Each row shows either a single-item layout or a
 * horizontal strip of item pictures, plus a total that includes the carrier fee and a status
 * label. The data constructor takes the shared Volley image loader and passes the list to
 * changeData, which swaps a null or empty list for a new empty one. getView reuses rows through a
 * ViewHolder kept in the view tag, then fills every field from the entity at that position.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.AllOrdersEntity;
import com.elvelin.yhj.entity.AllOrdersItemEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AllOrdersReceivingAdapter extends BaseAdapter {

	/**
	 * Backing list, assigned only through changeData.
	 */
	private ArrayList<AllOrdersEntity> mAllOrdersReceivingArrs;
	
	private String TAG = "AllOrdersReceivingAdapter";
	private Activity activity;
	private ImageLoader imageLoader;
	private String mOrderId;
	private String mOrderState;
	private RequestQueue queue;
	
	public AllOrdersReceivingAdapter(){
		
	}
	public AllOrdersReceivingAdapter(ArrayList<AllOrdersEntity> mAllOrdersArrs,Activity activity){
		this.activity = activity;
		// The image loader is fetched once from the Volley singleton and shared by every
		// NetworkImageView these rows create.
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(mAllOrdersArrs);
	}

	//redata
	private void changeData(ArrayList<AllOrdersEntity> mAllOrdersReceivingArrs){
		// A null or empty list is replaced by a new empty list, so getCount returns 0 and getView
		// is never called. A non-empty list is kept by reference, so edits made to it elsewhere
		// show after the next refresh.
		if(mAllOrdersReceivingArrs != null && mAllOrdersReceivingArrs.size() > 0){
			this.mAllOrdersReceivingArrs = mAllOrdersReceivingArrs;
		}else{
			this.mAllOrdersReceivingArrs = new ArrayList<AllOrdersEntity>();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mAllOrdersReceivingArrs.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position boxed as the item, not the order entity at that position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/** 显示(小图+文字说明+总额)，状态：等待收货、已发货 */
		
		final ViewHolder holder;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag. So every field must be set again below, or it keeps the old
		// row's values.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.all_order_item, null);
			holder = new ViewHolder();
			holder.pic = (NetworkImageView)convertView.findViewById(R.id.all_order_item_img);
			holder.seller = (TextView)convertView.findViewById(R.id.all_order_item_seller);
			holder.type = (TextView)convertView.findViewById(R.id.all_order_item_type);
			holder.classify = (TextView)convertView.findViewById(R.id.all_order_item_classify);
			holder.goodsName = (TextView)convertView.findViewById(R.id.all_order_item_goods_name);
			holder.count = (TextView)convertView.findViewById(R.id.all_order_item_count);
			holder.price = (TextView)convertView.findViewById(R.id.all_order_item_price);
			holder.btn = (TextView)convertView.findViewById(R.id.all_order_item_btn);
			holder.scrollView = (HorizontalScrollView)convertView.findViewById(R.id.all_order_item_scrollview_more);
			holder.one = (RelativeLayout)convertView.findViewById(R.id.all_order_item_rl_single);
			holder.more = (RelativeLayout)convertView.findViewById(R.id.all_order_item_rl_more);
			holder.imgOk = (ImageView)convertView.findViewById(R.id.all_order_item_img_ok);
			holder.groupView = (LinearLayout)convertView.findViewById(R.id.all_order_item_middle);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//赋值、处理数据
		List<AllOrdersItemEntity> orderItemArr = mAllOrdersReceivingArrs.get(position).getOrderItemList();
		double m = 0.00; // 订单的商品费，订单总额
		double carryFee = 0.00;//物流费
		
		// A parse failure of orderTotal or carryFee is swallowed and leaves the value at 0.00, so
		// a missing or non-numeric fee counts as no fee.
		try {
			m = Double.valueOf(mAllOrdersReceivingArrs.get(position).getOrderTotal());//商品费
		} catch (Exception e) {
			
		}

		try {
			carryFee = Double.valueOf(mAllOrdersReceivingArrs.get(position).getCarryFee());//物流费
		} catch (Exception e) {
			
		}
		// Exactly one item uses the single layout. Zero or several items go to the multi-item
		// branch, where zero items give a total equal to the carrier fee alone.
		if(orderItemArr.size()==1){
			//单个的
			holder.one.setVisibility(View.VISIBLE);
			holder.more.setVisibility(View.GONE);
			
			String mUrl = orderItemArr.get(0).getPicUrl();
			// With no usable URL the image URL is cleared, so a recycled row falls back to the
			// default drawable instead of showing the previous order's picture.
			if(!TextUtils.isNull(mUrl)){
				holder.pic.setDefaultImageResId(R.drawable.default_img);
				holder.pic.setErrorImageResId(R.drawable.default_img);
				holder.pic.setImageUrl(mUrl, imageLoader);
			}else{
				holder.pic.setDefaultImageResId(R.drawable.default_img);
				holder.pic.setImageUrl(null, imageLoader);
			}
			
			holder.seller.setText(orderItemArr.get(0).getName());//卖家
			holder.count.setText(mAllOrdersReceivingArrs.get(position).getOrderNum());//数量
			// Single item: the shown total is orderTotal plus carryFee, e.g. 12.5 and 3 give 15.5,
			// which MathUnit.addZero then formats with 2 as its digit argument.
			m = m + carryFee;//加物流费
			holder.price.setText(MathUnit.addZero(m, 2));
			holder.goodsName.setText(orderItemArr.get(0).getRroName());//商品名称
			holder.classify.setText(orderItemArr.get(0).getRroBrandName());//商品属性
		}else{
			//多个子元素的
			holder.one.setVisibility(View.GONE);
			holder.more.setVisibility(View.VISIBLE);
			
			// 物品数量 、消费金额
			holder.count.setText(mAllOrdersReceivingArrs.get(position).getOrderNum());
			// Several items: the total is rebuilt from the items rather than taken from
			// orderTotal. Each proPrice is multiplied by proNum with MathUnit.mul, the products
			// are summed, and carryFee is added; e.g. 2 x 5.0 plus 1 x 3.0 with a fee of 4 gives
			// 17.0.
			Double prices = 0.0;
			//取订单项的合计
			for (int i = 0; i < orderItemArr.size(); i++) {
				AllOrdersItemEntity allOrdersItemEntity = orderItemArr.get(i);
				//计算价格 ,  单价*数量
				Double mPrice = MathUnit.mul(Double.valueOf(allOrdersItemEntity.getProPrice()), Double.valueOf(allOrdersItemEntity.getProNum()));
				prices = prices + mPrice;
			}
			prices = prices + carryFee;//加物流费
			holder.price.setText(MathUnit.addZero(prices, 2));
			
			
			//取所有卖家信息，不重复的名字
			TreeSet<String> noRepeatSellerName =new TreeSet<String>();
			// The TreeSet drops repeated seller names, so one distinct name is shown as is and
			// several show a count such as 共3个卖家.
			for(int j=0;j<orderItemArr.size();j++){
				noRepeatSellerName.add(orderItemArr.get(j).getName());
			}
			Log.i(TAG, TAG + "  -- noRepeatSellerName:"+noRepeatSellerName.size());
			if(noRepeatSellerName.size()==1){
				holder.seller.setText(orderItemArr.get(0).getName());//卖家
			}else{
				holder.seller.setText("共"+ (String.valueOf(noRepeatSellerName.size())) +"个卖家");//卖家
			}
		
			
			// add img
			holder.groupView.removeAllViews();
			for(int i=0;i<orderItemArr.size();i++){
				final String mActFlag = orderItemArr.get(i).getActFlag();
				View childView = LayoutInflater.from(activity).inflate(R.layout.all_order_img_item, null);
				
				NetworkImageView mGoodsImg = (NetworkImageView)childView.findViewById(R.id.all_order_img_item_goods_img);
				NetworkImageView mGoodsIcon = (NetworkImageView)childView.findViewById(R.id.all_order_img_item_goods_icon);
				// The activity badge is shown only when actFlag equals "1".
				if(mActFlag.equals("1")){
					mGoodsIcon.setVisibility(View.VISIBLE);
				}else{
					mGoodsIcon.setVisibility(View.GONE);
				}
				//add pic
				String mUrl = orderItemArr.get(i).getPicUrl();
				//设置img
				if(!TextUtils.isNull(mUrl)){
					mGoodsImg.setDefaultImageResId(R.drawable.default_img);
					mGoodsImg.setErrorImageResId(R.drawable.default_img);
					mGoodsImg.setImageUrl(mUrl, imageLoader);
				}
				
				holder.groupView.addView(childView);
			}
		} //数量判断结束
		
	//状态判断
	if(mAllOrdersReceivingArrs.get(position).getOrderState().equals("2")){
		//待收货
		holder.btn.setVisibility(View.GONE);
		// State "2" is labelled as awaiting receipt and state "3" as shipped; both hide the action
		// button and the done image.
		holder.imgOk.setVisibility(View.GONE);
		holder.type.setText("等待收货");//状态
		holder.type.setVisibility(View.VISIBLE);
	}else if(mAllOrdersReceivingArrs.get(position).getOrderState().equals("3")){
		//已发货
		holder.type.setText("已发货");
		holder.type.setVisibility(View.VISIBLE);
		holder.btn.setVisibility(View.GONE);
		holder.imgOk.setVisibility(View.GONE);
	}
		return convertView;
	}
	
	/**
	 * Caches the row's child views so that a recycled row skips findViewById.
	 */
	class ViewHolder{
		NetworkImageView pic;
		TextView seller;
		TextView type;
		TextView goodsName;
		TextView classify;
		TextView count;
		TextView price;
		TextView btn;
		ImageView imgOk;
		HorizontalScrollView scrollView;
		RelativeLayout one;
		RelativeLayout more;
		LinearLayout groupView;
	}

}
