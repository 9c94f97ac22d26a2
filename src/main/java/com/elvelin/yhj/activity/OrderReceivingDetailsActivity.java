/*
 * Shows one receiving order's details. onCreate reads the order id from the Intent, binds the
 * views, posts the id to NetWorkConfig.ALL_ORDERS_DETAILS while showing a loading indicator, and
 * hooks up the back button. onResponse stops the indicator and fills the views from the
 * "orderDetailDto" object. It marks one of three delivery options, groups order items by seller
 * name into an expandable list with every group expanded, and shows the prices and order time.
 * initData must run before initOrderReceiving so the request carries the id, and initView before
 * any response so the views exist.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.OrderDetailsAdapter;
import com.elvelin.yhj.entity.AllOrdersDetailsItemEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.MathUnit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的--订单--收货单--订单详情
public class OrderReceivingDetailsActivity extends BaseActivity{
	private String TAG = "OrderReceivingDetailsActivity";
	private TextView mBack;
	private TextView mOrderNum;//订单号
	private TextView mBuyerName;//收货人姓名
	private TextView mBuyerPhone;
	private TextView mBuyerAddr;
	private TextView mBuyerPostCode;
	private TextView mBuyerInvoice;
	private TextView mBuyerPayType;
	/**
	 * Exactly one of the three gets the selected background, chosen by deliveryDay in onResponse.
	 */
	private TextView[] mDeliverys = new TextView[3];//配送时间的选择项
	private ExpandableListView mExpandableLV;
	private TextView mPriceCount;// 商品总价
	private TextView mPriceDiscount;// 优惠价格
	private TextView mPay;// 实付金额
	private TextView mTime;// 订单时间

	private String mOrderId;
	/**
	 * Holds the item list of the most recently found seller; onResponse reassigns it for each new
	 * seller name.
	 */
	private ArrayList<AllOrdersDetailsItemEntity> ItemArrs;
	private AllOrdersDetailsItemEntity detailsItemEntity;
	/**
	 * Used by onResponse both to check the order time and to reformat it.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_receiving_details);
		
		// Must run before initOrderReceiving, which sends mOrderId.
		initData();
		initView();
		initOrderReceiving();
		setListener();
	}
	
	private void initData() {
		mOrderId = getIntent().getStringExtra("mOrderId");
	}

	private void initView() {
		mBack = (TextView) findViewById(R.id.all_receiving_orders_back);
		mOrderNum = (TextView) findViewById(R.id.all_receiving_orders_num);
		mBuyerName = (TextView) findViewById(R.id.all_receiving_orders_name);
		mBuyerPhone = (TextView) findViewById(R.id.all_receiving_orders_phone);
		mBuyerAddr = (TextView) findViewById(R.id.all_receiving_orders_addr);
		mBuyerPostCode = (TextView) findViewById(R.id.all_receiving_orders_postcode);
		mBuyerInvoice = (TextView) findViewById(R.id.all_receiving_orders_invoice);
		mBuyerPayType= (TextView) findViewById(R.id.all_receiving_orders_payType);
		mDeliverys[0] = (TextView) findViewById(R.id.all_receiving_orders_delivery0);
		mDeliverys[1] = (TextView) findViewById(R.id.all_receiving_orders_delivery1);
		mDeliverys[2] = (TextView) findViewById(R.id.all_receiving_orders_delivery2);
		mExpandableLV = (ExpandableListView) findViewById(R.id.order_receiving_details_expandable);
		mPriceCount = (TextView) findViewById(R.id.order_receiving_details_price_count);
		mPriceDiscount = (TextView) findViewById(R.id.order_receiving_details_price_discount);
		mPay = (TextView) findViewById(R.id.order_receiving_details_pay);
		mTime = (TextView) findViewById(R.id.order_receiving_details_time);
	};

	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		try {
			// The results are discarded, but if either key is absent org.json throws
			// JSONException, the catch below only prints it, and none of the following views are
			// updated.
			responseEntity.dataObj.getString("useNum");
			responseEntity.dataObj.getString("num");
			JSONObject jsonObjOrder = responseEntity.dataObj.getJSONObject("orderDetailDto");					
			mOrderNum.setText(jsonObjOrder.getString("orderNo"));
			mBuyerName.setText(jsonObjOrder.getString("buyerName"));
			mBuyerPhone.setText(jsonObjOrder.getString("buyerPhone"));
			mBuyerAddr.setText(jsonObjOrder.getString("buyerAddr"));
			mBuyerPostCode.setText(jsonObjOrder.getString("buyerPostCode"));
			
			//配送时间段的切换
			String mDeliveryDay = jsonObjOrder.getString("deliveryDay");
			// Any deliveryDay other than "0" or "1" highlights the third option.
			if(mDeliveryDay.equals("0")){
				mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_true);
				mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_false);
				mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_false);
			}else if(mDeliveryDay.equals("1")){
				mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_false);
				mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_true);
				mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_false);
			}else{
				mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_false);
				mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_false);
				mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_true);
			}
			mBuyerInvoice.setText("如果您有开票需求，请直接与卖家店铺联系");
			String toPay = jsonObjOrder.getString("toPay");
			// Any other toPay value leaves the pay-type text as it was.
			if(toPay.equals("0")){
				mBuyerPayType.setText("在线支付");
			}else if(toPay.equals("1")){
				mBuyerPayType.setText("货到付款");
			}
		    
			JSONArray jsonArrItems = jsonObjOrder.getJSONArray("orderItemList");
			ArrayList<String> mItemGroup = new ArrayList<String>();//卖家名称
			List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild = new ArrayList<ArrayList<AllOrdersDetailsItemEntity>>();
			// Groups keep the order in which seller names first appear, and for each new name a
			// second pass collects all items with that name. For example, names A, B, A give
			// groups [A, B] and children [[item0, item2], [item1]], so group index i lines up with
			// child list i.
			if(jsonArrItems != null && jsonArrItems.length() > 0){
				for(int i =0;i < jsonArrItems.length(); i++){//商品列表数据
					//获取卖家名称
					String mSellerName = jsonArrItems.getJSONObject(i).getString("name");
					// A repeated name was already fully collected by the earlier pass, so it is
					// skipped.
					if(!mItemGroup.contains(mSellerName)){//判断卖家名称是否重复
						mItemGroup.add(mSellerName);
						ItemArrs = new ArrayList<AllOrdersDetailsItemEntity>();
						for(int j = 0 ; j < jsonArrItems.length(); j++){//第二次遍历	
							if(jsonArrItems.getJSONObject(j).getString("name").equals(mSellerName)){
								Log.i(TAG, TAG+"---name:"+jsonArrItems.getJSONObject(j).getString("name")+"---mSellerName:"+mSellerName);
								JSONObject jsonObjItem = jsonArrItems.getJSONObject(j);//遍历卖家的List--取出对应卖家的对象
								detailsItemEntity = new AllOrdersDetailsItemEntity(jsonObjItem);
								ItemArrs.add(detailsItemEntity);
								Log.i(TAG, TAG+"=======j:"+j);					
							}
						}
						mItemChild.add(ItemArrs);
					}
					Log.i(TAG, TAG+"=======ItemArrs:"+ItemArrs.toString());	
					Log.i(TAG, TAG+"=========mItemChild:"+mItemChild.toString());	
				}
			}			
			Log.i(TAG, TAG + "\n ----mItemGroup:" + mItemGroup.size() + "--:"
					+ mItemGroup.toString() + "\n ----mItemChild:"
					+ mItemChild.size() + "--:" + mItemChild.toString());
			OrderDetailsAdapter adapter = new OrderDetailsAdapter(this,mItemGroup, mItemChild);
			mExpandableLV.setAdapter(adapter);
			// Expands every group so all items are visible without tapping the headers.
			for (int i = 0; i < mItemGroup.size(); i++) {
				mExpandableLV.expandGroup(i);
			}
			double orderDiscountTotal = jsonObjOrder.getDouble("orderDiscountTotal");
			double orderActualTotal = jsonObjOrder.getDouble("orderActualTotal");
			// The total shown is discount plus amount paid, e.g. 10.0 and 90.0 give 100.0, passed
			// to MathUnit.addZero with 2 like the other two prices.
			mPriceCount.setText(MathUnit.addZero(MathUnit.add(orderDiscountTotal, orderActualTotal), 2));
			mPriceDiscount.setText(MathUnit.addZero(orderDiscountTotal, 2));
			mPay.setText(MathUnit.addZero(orderActualTotal, 2));
			String orderTime = jsonObjOrder.getString("orderTime");
			// SimpleDateFormat.parse only needs a matching prefix, so a string already in this
			// pattern is shown unchanged. Otherwise it is parsed with the Date(String) constructor
			// and reformatted to the pattern.
			try {
				sdf.parse(orderTime);
			} catch (ParseException e) {
				orderTime = sdf.format(new Date(orderTime));
			}
			mTime.setText(orderTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the order id collected by initData as a POST parameter and shows the loading indicator
	 * that onResponse stops.
	 */
	private void initOrderReceiving(){
		//联网
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", mOrderId);
		requestHelp.submitPost(false, NetWorkConfig.ALL_ORDERS_DETAILS, params);
		showLoading();
	}

}
