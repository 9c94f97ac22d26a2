/*
 * Shows one phone's merchant offers as list rows, each with a picture, name, price, freight,
 * seller, stock label, a quantity stepper and an add-to-cart button. The chosen quantity and the
 * stock of each row live in two arrays that changeData rebuilds together with the list, indexed
 * like merchantArr. Click handlers change those arrays and call notifyDataSetChanged, so getView
 * redraws the row from them. Add-to-cart reads the saved login info and opens the login screen
 * when there is no login code. Otherwise, if the quantity fits the stock and the login state is 1,
 * it posts the offer through the supplied Requester.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.PhoneDetailsMerchantEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.network.Requester;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PhoneDetailsMerchantAdapter extends BaseAdapter {
	private String TAG = PhoneDetailsMerchantAdapter.class.getSimpleName();
	private ArrayList<PhoneDetailsMerchantEntity> merchantArr;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Quantity chosen per row, matching merchantArr by index; changeData resets every entry to 1.
	 */
	private int[] signCountArrs;
	/**
	 * Stock per row, taken from getSpare4 and truncated by intValue, so 4.6 becomes 4.
	 */
	private int[] stockArrs;
	/**
	 * Text of the quantity last drawn by getView; one field shared by all rows, and the minus and
	 * add handlers only test it for null or empty.
	 */
	private String numString;
	/**
	 * Supplied by the caller and used only inside the add-to-cart handler, so it being set after
	 * changeData does not affect drawing.
	 */
	private Requester requester;
	private RequestQueue queue;
	
	public PhoneDetailsMerchantAdapter(){
		
	}
	
	public PhoneDetailsMerchantAdapter(ArrayList<PhoneDetailsMerchantEntity> merchantArr, Activity activity, Requester requester){
		this.activity = activity;
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		changeData(merchantArr);
		this.requester = requester;
	}
	
	/**
	 * Both arrays are sized from the argument before the empty check, so an empty list gives
	 * length-0 arrays and getCount returns 0; every call discards the quantities chosen so far.
	 */
	public void changeData(ArrayList<PhoneDetailsMerchantEntity> merchantArr){
		Log.i(TAG, TAG + "--merchantArr:" + merchantArr.toString());
		signCountArrs = new int[merchantArr.size()];
		stockArrs = new int[merchantArr.size()];
		for(int i=0; i<merchantArr.size(); i++){
			signCountArrs[i] = 1;
			Double spare4Value = merchantArr.get(i).getSpare4();
			stockArrs[i] = spare4Value.intValue();
		}
		Log.i(TAG, TAG + "---signCountArrs:" + Arrays.toString(signCountArrs) + "---stockArrs:" + Arrays.toString(stockArrs));
		
		// A non-empty list is kept by reference, and an empty one is replaced with a new list.
		if(merchantArr != null && merchantArr.size() > 0){
			this.merchantArr = merchantArr;
		}else{
			this.merchantArr = new ArrayList<PhoneDetailsMerchantEntity>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return merchantArr.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled: a new view is inflated and its child lookups cached in a ViewHolder
		// tag, and a reused view just reads that tag back.
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.phone_details_merchant_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.pic = (NetworkImageView)convertView.findViewById(R.id.phone_details_merchant_img);
			viewHolder.icon = (NetworkImageView)convertView.findViewById(R.id.phone_details_merchant_icon);
			viewHolder.name = (TextView)convertView.findViewById(R.id.phone_details_merchant_goodsname);
			viewHolder.character = (TextView)convertView.findViewById(R.id.phone_details_merchant_character);
			viewHolder.color = (TextView)convertView.findViewById(R.id.phone_details_merchant_color);
			viewHolder.price = (TextView)convertView.findViewById(R.id.phone_details_merchant_price);
			viewHolder.freight = (TextView)convertView.findViewById(R.id.phone_details_merchant_freight);
			viewHolder.seller = (TextView)convertView.findViewById(R.id.phone_details_merchant_seller);
			viewHolder.stock = (TextView)convertView.findViewById(R.id.phone_details_merchant_stock);
			viewHolder.count = (TextView)convertView.findViewById(R.id.merchant_count_number);
			viewHolder.minus = (Button)convertView.findViewById(R.id.merchant_count_minus);
			viewHolder.add = (Button)convertView.findViewById(R.id.merchant_count_add);
			viewHolder.addShopping = (TextView)convertView.findViewById(R.id.phone_details_add_shopping);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		/**设置网络图片*/
		String mUrl = merchantArr.get(position).getModelImageUrl();
		// With a URL, the default and error images are set before loading; without one,
		// setImageUrl(null) clears any image left from a recycled row.
		if(mUrl != null && !mUrl.equals("")){
			viewHolder.pic.setDefaultImageResId(R.drawable.default_img);
			viewHolder.pic.setErrorImageResId(R.drawable.default_img);
			viewHolder.pic.setImageUrl(mUrl, imageLoader);
		}else{
			viewHolder.pic.setImageUrl(null, imageLoader);
		}
		
		/**设置其它数据，包括商品名称、商品价格、邮费、商家名称、库存情况等数据*/
		String companyId = merchantArr.get(position).getCompanyId();
		String companyName = merchantArr.get(position).getCompanyName();
		
		viewHolder.name.setText(merchantArr.get(position).getRroName());
		viewHolder.price.setText(merchantArr.get(position).getMallPrice());
		viewHolder.freight.setText(merchantArr.get(position).getKey_fare());
		//商家名称
		viewHolder.seller.setText(merchantArr.get(position).getCompanyName());
		
		String strStock;
		// Stock 5 or more shows "有", 0 shows "无" with a disabled add image and a gray cart button,
		// and 1 to 4 shows "不足5台"; for example, stock 3 takes the last branch.
		if(stockArrs[position] >= 5){
			strStock = "有";
			viewHolder.addShopping.setBackgroundColor(activity.getResources().getColor(R.color.font_color));
		}else if(stockArrs[position] == 0){
			strStock = "无";
			viewHolder.add.setBackgroundResource(R.drawable.count_add_false);
			viewHolder.addShopping.setBackgroundColor(activity.getResources().getColor(R.color.gray));
		}else{
			strStock = "不足5台";
			viewHolder.addShopping.setBackgroundColor(activity.getResources().getColor(R.color.font_color));
		}
		
		viewHolder.stock.setText(strStock);
		
		/**设置数量增减*/
		viewHolder.minus.setBackgroundResource(R.drawable.count_minus_false);
		numString = String.valueOf(signCountArrs[position]);
		if(!com.elvelin.yhj.utils.TextUtils.isNull(numString)){
			if(numString.equals("1")||numString.equals("0")){
				viewHolder.minus.setBackgroundResource(R.drawable.count_minus_false);
			}else{
				viewHolder.minus.setBackgroundResource(R.drawable.count_minus_true);
			}
		}
		
		// The add image looks disabled only when the quantity exceeds the stock; at quantity 5 and
		// stock 5 it still looks enabled, but the add handler will not raise it.
		if(signCountArrs[position] > stockArrs[position]){
			viewHolder.add.setBackgroundResource(R.drawable.count_add_false);
		}else{
			viewHolder.add.setBackgroundResource(R.drawable.count_add_true);
		}
		viewHolder.count.setText(numString);
		
		// Decrements the quantity and undoes the step if it reaches 0, so the stepper stops at 1:
		// from 1 it goes to 0 and back to 1, then redraws.
		viewHolder.minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(numString!=null&&!numString.equals("")){
					signCountArrs[position] = (signCountArrs[position] - 1);
					if(signCountArrs[position] <= 0){
						signCountArrs[position] = signCountArrs[position] +1;
						notifyDataSetChanged();
					}else{
						notifyDataSetChanged();
					}
				}else{
					signCountArrs[position] = 1;
					notifyDataSetChanged();
				}
			}
		});
		
		// Increments only while the quantity is below the stock, so with stock 3 the steps are 1,
		// 2, 3. If the result is still zero or less, such as -5 typed in the dialog becoming -4,
		// the step is undone and nothing redraws.
		viewHolder.add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(numString!=null&&!numString.equals("")){
					if(signCountArrs[position] < stockArrs[position]){
						signCountArrs[position] = (signCountArrs[position] + 1);
						if(signCountArrs[position] <= 0){
							signCountArrs[position] = signCountArrs[position] -1;
						}else{
							notifyDataSetChanged();
						}
					}
				}else{
					signCountArrs[position] = 1;
					notifyDataSetChanged();
				}
				
			}
		});
		
		// Tapping the count opens a dialog where the quantity can be typed directly.
		viewHolder.count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater.from(activity);
				final View view = factory.inflate( R.layout.phone_details_count_dialog, null);
				final EditText mEdit = (EditText) view.findViewById(R.id.phone_details_count_dialog_edit);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle("请输入数量").setView(view)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String mNumStr = mEdit.getText().toString();
							// Empty text and exactly "0" only show a message. Other text is
							// parsed, and a parse failure shows a message, keeps the old quantity
							// and still refreshes the list. Text such as "-3" or "00" passes both
							// checks and is stored as parsed.
							if(com.elvelin.yhj.utils.TextUtils.isNull(mNumStr)){
								com.elvelin.yhj.utils.TextUtils.showInfo(activity, "数量不能为空");
							}else if(mNumStr.equals("0")){
								com.elvelin.yhj.utils.TextUtils.showInfo(activity, "数量不能为0");
							}else{
								
								try{
									signCountArrs[position]=Integer.valueOf(mNumStr);
								}catch(NumberFormatException e){
									com.elvelin.yhj.utils.TextUtils.showInfo(activity, "数量格式不正确");
								}
								Log.i(TAG, TAG + "--刷新后的--signCountArrs" + Arrays.toString(signCountArrs));
								notifyDataSetChanged();
							}
							// Hides the keyboard after every positive press, whether or not the
							// input was accepted.
							InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
							Log.i(TAG, TAG + "---mNumStr:" + mNumStr + "  --signCountArrs[position]:" + signCountArrs[position]);
							Log.i(TAG, TAG + "---signCountArrs:" + signCountArrs.toString());
						}
					}).setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		
		viewHolder.addShopping.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginInfo loginInfo = SaveInfoUnit.readIsLogin(activity);
				// A missing login or a missing login code sends the user to LoginActivity instead
				// of adding to the cart.
				if(loginInfo == null || loginInfo.loginCode == null){
					/**要跳转到登录界面*/
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}else{
					Log.i(TAG, TAG + "--signCountArrs[position]:" + signCountArrs[position] + "---stockArrs[position]:" + stockArrs[position]);
					/**加入购物车*/
					if(stockArrs[position]!=0){
						if(signCountArrs[position] <= stockArrs[position]){
							int mState = loginInfo.state;
							if(mState==1){
								// Request parameters come from the row's entity, the logged-in
								// buyer, the row's current quantity and the city constant.
								Map<String, String> params = new HashMap<String, String>();
								params.put("type", merchantArr.get(position).getIsActivity());
								params.put("productId", merchantArr.get(position).getProductId());
								params.put("activityId", merchantArr.get(position).getActivityId());
								params.put("companyId", merchantArr.get(position).getCompanyId());
								params.put("buyerId", loginInfo.buyerId);
								params.put("num", String.valueOf((signCountArrs[position])));
								params.put("cityCode", Constants.CITY_ID);
								
								requester.submitPost(false, NetWorkConfig.ADD_SHOPPINGCART, params);
							}else if(mState ==0){
								com.elvelin.yhj.utils.TextUtils.showInfo(activity, activity.getResources().getString(R.string.not_audit0));
							}else if(mState==2){
								com.elvelin.yhj.utils.TextUtils.showInfo(activity, activity.getResources().getString(R.string.not_audit2));
							}
						}else{
							Log.i(TAG, TAG + "---signCountArrs[position]:" + signCountArrs[position] + "---position:" + position);
							if(signCountArrs[position] != 0){
								com.elvelin.yhj.utils.TextUtils.showInfo(activity, activity.getResources().getString(R.string.maximum_inventory)+stockArrs[position]);
							}
						}
					}
				}
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches each row's child views so getView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	class ViewHolder{
		NetworkImageView pic;
		NetworkImageView icon;
		TextView name;
		TextView character;
		TextView color;
		TextView price;
		TextView freight;
		TextView seller;
		TextView stock;
		TextView count;
		Button minus;
		Button add;
		TextView addShopping;
	}
	
}
