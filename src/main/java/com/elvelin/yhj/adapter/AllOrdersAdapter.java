/*
 * Renders each order as a list row. An order with one product gets a detailed row, and any other
 * item count gets a strip of thumbnails with a seller count; each row also shows a total that
 * includes the carry fee and a status label chosen from the order state code. changeData supplies
 * the list, and getView fills a recycled row through ViewHolder. For an unpaid order that is not
 * cash on delivery, a per-row CountDownTimer shows the time left until the deadline. While time
 * remains, the pay button carries an order array as its tag, which the toPay listener reads to
 * open ToPayActivity.
 */
package com.elvelin.yhj.adapter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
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
import com.elvelin.yhj.activity.ToPayActivity;
import com.elvelin.yhj.entity.AllOrdersEntity;
import com.elvelin.yhj.entity.AllOrdersItemEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class AllOrdersAdapter extends BaseAdapter {
	/**
	 * Backing list; after the two-argument constructor or any changeData call it is never null.
	 */
	private ArrayList<AllOrdersEntity> mAllOrdersArrs;
	private RequestQueue queue;
	private FragmentActivity activity;
	/**
	 * Volley image loader from the app singleton, shared by every NetworkImageView in the rows.
	 */
	private ImageLoader imageLoader;
	private String TAG = "AllOrdersAdapter";

	public AllOrdersAdapter() {
		super();
	}

	
	public AllOrdersAdapter(ArrayList<AllOrdersEntity> mAllOrdersArrs,
			FragmentActivity activity) {
		super();
		this.activity = activity;
		this.imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(mAllOrdersArrs);
	}


	/**
	 * Stores the caller's list itself, not a copy; null or empty is replaced by a new empty list,
	 * then notifyDataSetChanged redraws the list.
	 */
	public void changeData(ArrayList<AllOrdersEntity> mAllOrdersArrs) {
		if (null != mAllOrdersArrs && mAllOrdersArrs.size() > 0) 
			this.mAllOrdersArrs = mAllOrdersArrs;
		 else 
			this.mAllOrdersArrs = new ArrayList<AllOrdersEntity>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAllOrdersArrs.size();
	}

	@Override
	public AllOrdersEntity getItem(int position) {
		return mAllOrdersArrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates only when there is no recycled view; the holder caches the lookups in the
		// view's tag so later binds skip findViewById.
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.all_order_item, null);
			vh = new ViewHolder();
			vh.pic = (NetworkImageView) convertView
					.findViewById(R.id.all_order_item_img);
			vh.icon = (NetworkImageView) convertView.findViewById(R.id.all_order_img_item_goods_icon);
			vh.seller = (TextView) convertView
					.findViewById(R.id.all_order_item_seller);
			vh.type = (TextView) convertView
					.findViewById(R.id.all_order_item_type);
			vh.goodsName = (TextView) convertView
					.findViewById(R.id.all_order_item_goods_name);
			vh.classify = (TextView) convertView
					.findViewById(R.id.all_order_item_classify);
			vh.count = (TextView) convertView
					.findViewById(R.id.all_order_item_count);
			vh.price = (TextView) convertView
					.findViewById(R.id.all_order_item_price);
			vh.btn = (TextView) convertView.findViewById(R.id.all_order_item_btn);
			vh.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.all_order_item_scrollview_more);
			vh.one = (RelativeLayout) convertView.findViewById(R.id.all_order_item_rl_single);
			vh.more = (RelativeLayout) convertView.findViewById(R.id.all_order_item_rl_more);
			vh.imgOk =(ImageView) convertView.findViewById(R.id.all_order_item_img_ok);
			vh.groupView = (LinearLayout) convertView.findViewById(R.id.all_order_item_middle);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		AllOrdersEntity aoe = getItem(position);
		List<AllOrdersItemEntity> aoieArr = aoe.getOrderItemList();

		double carryFee = 0;//物流费
        
		double mprice1 = 0;//商品总价
		// A null or unparsable total or carry fee leaves 0 silently; the single-item price and the
		// pay tag both use mprice1.
		try {
			mprice1 = Double.valueOf(aoe.getOrderTotal());
		} catch (Exception e) {
		}
		try {
			carryFee = Double.valueOf(aoe.getCarryFee());
		} catch (Exception e) {
			
		}
		// Any item count other than one takes the multi-item layout; an empty list gives a price
		// equal to the carry fee and "共0个卖家".
		if (aoieArr.size() != 1) {
			vh.one.setVisibility(View.GONE);
			vh.more.setVisibility(View.VISIBLE);
			vh.count.setText(aoe.getOrderNum());
			Double mprice = 0d;
			double childPrice = 0D;
			// The multi-item price is rebuilt from the items, not the order total: items 12.5×2
			// and 3×1 with carry fee 5 give 25 + 3 + 5 = 33, formatted by MathUnit.addZero to 2
			// places.
			for (int i = 0; i < aoieArr.size(); i ++) {
				AllOrdersItemEntity childBean = aoieArr.get(i);
				childPrice = MathUnit.mul(
						Double.valueOf(childBean.getProPrice()),
						Double.valueOf(childBean.getProNum())) ;
				mprice += childPrice;
				
			}
			//商品总价添加物流费
			mprice += carryFee;
			vh.price.setText(MathUnit.addZero(mprice,2));
			// The TreeSet drops duplicate seller names: names A, B, A give 2 and "共2个卖家", while
			// one distinct name is shown as is.
			TreeSet<String> noRepeatSellerName = new TreeSet<String>();
			for (int i = 0; i < aoieArr.size(); i++) 
				noRepeatSellerName.add(aoieArr.get(i).getName());
			
			Log.i(TAG, TAG +  "  -- noRepeatSellerName:" + noRepeatSellerName.size());
			if (noRepeatSellerName.size() == 1)
				vh.seller.setText(aoieArr.get(0).getName());
			else {//多卖家
                vh.seller.setText("共" + String.valueOf(noRepeatSellerName.size() + "个卖家"));
			}

			// Clearing first matters because a recycled row still holds the thumbnails of the
			// order it showed before.
			vh.groupView.removeAllViews();
			
			for (int i = 0; i < aoieArr.size(); i ++) {
				String mActFlag = aoieArr.get(i).getActFlag();
				View inflaterView = LayoutInflater.from(this.activity).inflate(R.layout.all_order_img_item, null);
				NetworkImageView ivGoodsImg = (NetworkImageView) inflaterView.findViewById(R.id.all_order_img_item_goods_img);
				NetworkImageView ivGoodsIcon = (NetworkImageView) inflaterView.findViewById(R.id.all_order_img_item_goods_icon);
				// In the strip the icon shows only for actFlag "1", whereas the single-item row
				// hides it only for "0".
				if (mActFlag.equals("1"))
					ivGoodsIcon.setVisibility(View.VISIBLE);
				else 
					ivGoodsIcon.setVisibility(View.GONE);
				String mUrl = aoieArr.get(i).getPicUrl();
				// When TextUtils.isNull reports the URL, no image request is made for that
				// thumbnail.
				if (!TextUtils.isNull(mUrl)) {
					ivGoodsImg.setDefaultImageResId(R.drawable.default_img);
					ivGoodsImg.setErrorImageResId(R.drawable.default_img);
					ivGoodsImg.setImageUrl(mUrl, this.imageLoader);
				}
				vh.groupView.addView(inflaterView);
			}
			
		} else {//只购买一种商品
			vh.one.setVisibility(View.VISIBLE);
			vh.more.setVisibility(View.GONE);
			String mUrl = aoieArr.get(0).getPicUrl();
			if (!TextUtils.isNull(mUrl)) {
				vh.pic.setDefaultImageResId(R.drawable.default_img);
				vh.pic.setErrorImageResId(R.drawable.default_img);
				vh.pic.setImageUrl(mUrl, this.imageLoader);
			} else {
				// A null URL clears any picture a recycled row still shows.
				vh.pic.setImageUrl(null, this.imageLoader);
			}
			
			String mActFlag = aoieArr.get(0).getActFlag();
			if (mActFlag.equals("0")) 
				vh.icon.setVisibility(View.GONE);
			else
				vh.icon.setVisibility(View.VISIBLE);
			vh.seller.setText(aoieArr.get(0).getName());
			vh.count.setText(aoe.getOrderNum());
			// The single-item price uses the server's order total plus the carry fee instead of
			// summing items.
			double mPrices = mprice1+carryFee;
			vh.price.setText(MathUnit.addZero(mPrices,2));
			vh.goodsName.setText(aoieArr.get(0).getRroName());
			vh.classify.setText(aoieArr.get(0).getRroBrandName());
		}

		
		// A recycled holder may still own a running timer for another order; cancelling it first
		// keeps that timer from overwriting this row's button.
		if (vh.payTimeCountDownTimer != null) {
			vh.payTimeCountDownTimer.cancel();
			vh.payTimeCountDownTimer = null;
		}
		if (aoe.getOrderState().equals("1")) {//等待支付
			// A toPay value of "1" gets the 货到付款 label and no pay button.
			if ("1".equals(aoe.getToPay())) {
				vh.type.setText("货到付款");
				vh.btn.setOnClickListener(null);
				vh.btn.setVisibility(View.GONE);
			} else {
				vh.type.setText("等待付款");
				vh.btn.setVisibility(View.VISIBLE);
				long orderTime = 0;
				// Order times are parsed as yyyy-MM-dd HH:mm:ss, falling back to the Date(String)
				// constructor on ParseException; a null time keeps 0 and ends in the expired
				// branch below.
				if (aoe.getOrderTime() != null) try {
					orderTime = vh.sdf1.parse(aoe.getOrderTime()).getTime();
				} catch (ParseException e) {
					orderTime = new Date(aoe.getOrderTime()).getTime();
				}
				// orderInvalidTimeLast is added as milliseconds: an order placed at 10:00:00 with
				// 1800000 expires at 10:30:00.
				long orderInvalidTime = orderTime + aoe.orderInvalidTimeLast;
				if (aoe.getOrderTime() != null
						&& orderInvalidTime > new Date().getTime()) {
					// Final copy so the anonymous timer can reach this row's views.
					final ViewHolder holderTemp = vh;
					vh.btn.setBackgroundResource(R.drawable.shape_orange_border_more_padding);
					vh.btn.setTextColor(0xffffffff);
					// The remaining ms are shown after "去支付" as mm:ss, or h:mm:ss from an hour
					// on, e.g. 125000 → "去支付 02:05" and 3725000 → "去支付 1:02:05".
					vh.payTimeCountDownTimer = new CountDownTimer(
							orderInvalidTime - new Date().getTime(), 1000) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							long s = millisUntilFinished / 1000;
							holderTemp.btn.setText(s >= 3600 ? String.format("去支付 %d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("去支付 %02d:%02d", s / 60, s % 60));
						}

						@Override
						public void onFinish() {
							// At zero the row switches to the same expired look as the else branch
							// below and drops both click listeners.
							holderTemp.btn.setBackgroundResource(R.drawable.shape_gray_border_more_padding);
							holderTemp.btn.setTextColor(AllOrdersAdapter.this.activity.getResources().getColor(R.color.gray));
							holderTemp.btn.setText("订单已过期");
							holderTemp.btn.setOnClickListener(null);
							holderTemp.groupView.setOnClickListener(null);
						}
					};
					vh.payTimeCountDownTimer.start();
					vh.btn.setClickable(true);
					// tag: orderId, orderAmount, orderTime, orderInvalidTimeLast
					vh.btn.setTag(new Object[] {aoe.getOrderId(), Double.valueOf(mprice1 + carryFee) , (Long) orderTime, (Long) aoe.orderInvalidTimeLast});
					vh.btn.setOnClickListener(toPay);
				} 
				else {
					// Deadline passed or no order time: gray expired button with its listeners
					// removed.
					vh.btn.setBackgroundResource(R.drawable.shape_gray_border_more_padding);
					vh.btn.setTextColor(activity.getResources().getColor(R.color.gray));
					vh.btn.setText("订单已过期");
					vh.btn.setOnClickListener(null);
					vh.groupView.setOnClickListener(null);
				}
			}
			vh.type.setVisibility(View.VISIBLE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("2")) {
			// Every other state sets btn and imgOk visibility explicitly because a recycled row
			// may still carry the values of an earlier state.
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
			vh.type.setText("等待收货");
			vh.type.setVisibility(View.VISIBLE);
		} else if (aoe.getOrderState().equals("3")) {// 卖家已发货
			vh.type.setText("已发货");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("4")) {// 卖家确认完毕，交易完毕
			vh.type.setVisibility(View.GONE); // 交易成功
			// State 4 shows the check image and a "评价" button with no listener and no tag, so
			// toPay's Object[] check cannot match.
			vh.btn.setText("评价");
			vh.btn.setOnClickListener(null);
			vh.btn.setTag(null);
			vh.btn.setVisibility(View.VISIBLE);
			vh.imgOk.setVisibility(View.VISIBLE);	
		} else if (aoe.getOrderState().equals("5")) {// 退单
			vh.type.setText("退单");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("6")) {// 撤单
			vh.type.setText("撤单");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("7")) {// 订单关闭
			vh.type.setText("闭单");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("8")) {// SAP待受理
			vh.type.setText("SAP待受理");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("9")) {// 待审核
			vh.type.setText("待审核（控货）");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("10")) {// 审核未通过
			vh.type.setText("审核未通过（控货）");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else if (aoe.getOrderState().equals("11")) {// 买家拒收
			vh.type.setText("买家拒收");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		} else {
			// Any state code not listed above is shown as 其他.
			vh.type.setText("其他");
			vh.type.setVisibility(View.VISIBLE);
			vh.btn.setVisibility(View.GONE);
			vh.imgOk.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		NetworkImageView pic, icon;
		TextView seller, type, goodsName, classify, count, price, btn;
		ImageView imgOk;
		HorizontalScrollView scrollView;
		RelativeLayout one, more;
		LinearLayout groupView;
		/**
		 * Kept per holder so the next bind of the same row can cancel it.
		 */
		private CountDownTimer payTimeCountDownTimer;
		/**
		 * Each holder has its own formatter for the order-time pattern.
		 */
		private SimpleDateFormat sdf1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
	}



	/**
	 * Builds the ToPayActivity intent from the four tag values; a view whose tag is not an
	 * Object[] does nothing on click.
	 */
	private View.OnClickListener toPay = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean payOnPhone = true;
			if (payOnPhone) {
				Object tag = v.getTag();
				if (tag instanceof Object[]) {
					Intent intent = new Intent(activity, ToPayActivity.class);
					intent.putExtra("orderId", (String) ((Object[])tag)[0]);
					intent.putExtra("orderAmount", (Double) ((Object[])tag)[1]);
					intent.putExtra("orderTime", (Long) ((Object[])tag)[2]);
					intent.putExtra("orderInvalidTimeLast", (Long) ((Object[])tag)[3]);
					activity.startActivity(intent);
				}
			} else {
				DialogValue dv = new DialogValue(activity.getSupportFragmentManager());
				dv.addButton(activity.getString(R.string.ok), new DialogListener() {
					@Override
					public void listener(DialogFragment dialog) {
						dialog.dismiss();
					}
				});
				dv.showSmallText = true;
				dv.setTitle(activity.getString(R.string.order_ack_submit_order_success_title));
				dv.setMessage(activity.getString(R.string.order_ack_submit_order_success));
				dv.show();
			};
		}
	};
}
