/*
 * Shows the details of one order that is waiting for evaluation, given the order id passed in the
 * starting Intent. onCreate reads the id, finds the views, then posts one details request and
 * shows a loading indicator. The reply arrives in onResponse, which fills in the buyer's contact
 * details, the delivery choice, the payment type, the order time and the totals from the
 * orderDetailDto object. It also groups the order items by seller name into an expandable list
 * with every group expanded.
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
import org.json.JSONObject;

public class OrderEvaluateDetailsActivity extends BaseActivity {
	/**
	 * Used as the log tag and inside each log message.
	 */
	private String TAG = "OrderEvaluateDetailsActivity";
	private String mOrderId;//订单ID
	private TextView mBack;//返回键
	private TextView mOrderNum;//订单号
	private TextView mBuyerName;//收货人信息--姓名
	private TextView mBuyerPhone;//收货人信息--手机
	private TextView mBuyerAddr;//收货人信息--地址
	private TextView mBuyerPostCode;//收货人信息--邮编
	private TextView mBuyerInvoice;//发票信息
	private TextView mBuyerPayType;//付款方式
	/*
	 * 配送选择
	 */
	private TextView []mDeliverys = new TextView[3];
	/**
	 * 订单商品
	 * 条目
	 */
	private ExpandableListView mExpandableLV;
	private OrderDetailsAdapter adapter;
	/**
	 * Rebuilt for each new seller group; each instance becomes one child list in the adapter.
	 */
	private ArrayList<AllOrdersDetailsItemEntity> ItemArrs;// 订单商品:临时存储数据
	private AllOrdersDetailsItemEntity detailsItemEntity;
	/*
	 * 全部订单商品中的 小计 优惠 运费 和  实付
	 */
	private TextView mGoodsPrice,mDiscount,mFreight,mPayments;
	/*
	 * 实付款上的 下单时间
	 */
	private TextView mOrderTime;
	/**
	 * Used both to check the server's time format and to reformat times that fail that check.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate_details);
		// initData runs first because initOrderEvaluate needs mOrderId for its request.
		initData();
		initView();
		initOrderEvaluate();
		setListener();
	}
	private void initData(){
		mOrderId = getIntent().getStringExtra("mOrderId");
	}
	
	private void initView() {
		mBack = (TextView) findViewById(R.id.all_evaluate_orders_back);
		
		mOrderNum = (TextView) findViewById(R.id.all_evaluate_orders_num);
		
		mBuyerName = (TextView) findViewById(R.id.all_evaluate_orders_name);
		mBuyerPhone = (TextView) findViewById(R.id.all_evaluate_orders_phone);
		mBuyerAddr = (TextView) findViewById(R.id.all_evaluate_orders_addr);
		mBuyerPostCode = (TextView) findViewById(R.id.all_evaluate_orders_postcode);
		
		mBuyerInvoice = (TextView) findViewById(R.id.all_evaluate_orders_invoice);
		
		mBuyerPayType = (TextView) findViewById(R.id.all_evaluate_orders_payType);
		
		mDeliverys[0] = (TextView) findViewById(R.id.all_evaluate_orders_delivery0);
		mDeliverys[1] = (TextView) findViewById(R.id.all_evaluate_orders_delivery1);
		mDeliverys[2] = (TextView) findViewById(R.id.all_evaluate_orders_delivery2);
		
		mExpandableLV = (ExpandableListView) findViewById(R.id.order_evaluate_details_expandable);
		
		mGoodsPrice = (TextView) findViewById(R.id.order_evaluate_details_price_count);
		mDiscount = (TextView) findViewById(R.id.order_evaluate_details_price_discount);
		mFreight = (TextView) findViewById(R.id.order_evaluate_details_price_freight);
		mPayments = (TextView) findViewById(R.id.all_evaluate_orders_payments);
		
		mOrderTime = (TextView) findViewById(R.id.order_evaluate_details_time);
		
	}
	
	private void setListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void onResponse(ResponseEntity responseEntity) {
		// The loading indicator is closed for every reply, whatever its status.
		stopLoading();
		int status = responseEntity.status;
		// Any JSON or parse error is caught below and only printed, so views filled before the
		// failing key keep their new values and the rest stay as they were.
		try {
			if (status == 200) {
				responseEntity.dataObj.getString("useNum");
				responseEntity.dataObj.getString("num");
				JSONObject jsonObjOrder = responseEntity.dataObj.getJSONObject("orderDetailDto");
				
				mOrderNum.setText(jsonObjOrder.getString("orderNo"));
				
				mBuyerName.setText(jsonObjOrder.getString("buyerName"));
				mBuyerPhone.setText(jsonObjOrder.getString("buyerPhone"));
				mBuyerAddr.setText(jsonObjOrder.getString("buyerAddr"));
				mBuyerPostCode.setText(jsonObjOrder.getString("buyerPostCode"));
				
				String mDeliveryDay = jsonObjOrder.getString("deliveryDay");
				// "0" selects the first option, "1" the second, and any other value the third.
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
				// Only "0" and "1" are mapped; any other value leaves the payment type text as it
				// was.
				if(toPay.equals("0")){
					mBuyerPayType.setText("在线支付");
				}else if(toPay.equals("1")){
					mBuyerPayType.setText("货到付款");
				}
				//orderTime
				String orderTime = jsonObjOrder.getString("orderTime");
				// A time already in yyyy-MM-dd HH:mm:ss form is shown as received; otherwise it is
				// parsed by the Date(String) constructor and reformatted into that pattern.
				try {
					sdf.parse(orderTime);
				} catch (ParseException e) {
					orderTime = sdf.format(new Date(orderTime));
				}
				mOrderTime.setText(orderTime);
				
				
				/*
				 * 订单的ExpandableListView 解析
				 * 
				 */
				JSONArray jsonArrItems = jsonObjOrder.getJSONArray("orderItemList");
				ArrayList<String> mItemGroup = new ArrayList<String>();//父列表-组
				List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild = new ArrayList<ArrayList<AllOrdersDetailsItemEntity>>();//子列表
				// Groups follow the order in which seller names first appear. Each new name
				// triggers a full scan that collects all items with that name, so names A, B, A
				// give groups [A, B] with children [[item0, item2], [item1]].
				if(jsonArrItems!=null && jsonArrItems.length() > 0){
					for (int i = 0; i < jsonArrItems.length(); i++) {
						String mSellerName = jsonArrItems.getJSONObject(i).getString("name");
						
						// A name already grouped is skipped, so each item lands in exactly one
						// child list.
						if(!mItemGroup.contains(mSellerName)){
							mItemGroup.add(mSellerName);
							
							ItemArrs = new ArrayList<AllOrdersDetailsItemEntity>();
							for (int j = 0; j < jsonArrItems.length(); j++) {
								if(jsonArrItems.getJSONObject(j).getString("name").equals(mSellerName)){
									Log.i(TAG, TAG+"---name:"+jsonArrItems.getJSONObject(j).getString("name")+"---mSellerName:"+mSellerName);
									JSONObject jsonObjItem = jsonArrItems.getJSONObject(j);
									detailsItemEntity = new AllOrdersDetailsItemEntity(jsonObjItem);
									ItemArrs.add(detailsItemEntity);
									Log.i(TAG, TAG+"=======j:"+j);
								}
							}
							
							// 每个卖家分组只对应一个子列表
							Log.i(TAG, TAG+"=======ItemArrs:"+ItemArrs.toString());
							// This add stays in step with the group add above, keeping group index
							// i matched to child list i.
							mItemChild.add(ItemArrs);
							Log.i(TAG, TAG+"=========mItemChild:"+mItemChild.toString());
						}
					}
				}
				Log.i(TAG, TAG+"\n ----mItemGroup:"+mItemGroup.size()+"--:"+mItemGroup.toString()+"\n ----mItemChild:"+mItemChild.size()+"--:"+mItemChild.toString());
				adapter = new OrderDetailsAdapter(OrderEvaluateDetailsActivity.this, mItemGroup, mItemChild);
				mExpandableLV.setAdapter(adapter);
				// Every group is expanded so all items show without tapping.
				for (int i = 0; i < mItemGroup.size(); i++) {
					mExpandableLV.expandGroup(i);
				}
				
				//orderList_totalPrice
				double orderDiscountTotal = jsonObjOrder.getDouble("orderDiscountTotal");
				double orderActualTotal = jsonObjOrder.getDouble("orderActualTotal");
				
				//设置Price--小计--优惠--实付--
				mGoodsPrice.setText(MathUnit.addZero(MathUnit.add(orderDiscountTotal, orderActualTotal),2));
				mDiscount.setText(MathUnit.addZero(orderDiscountTotal,2));
				mPayments.setText(MathUnit.addZero(orderActualTotal,2));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询待评价订单详情
	 */
	private void initOrderEvaluate() {
		Map<String, String> params = new HashMap<String, String>();
		// The id comes from the Intent extra "mOrderId" read in initData.
		params.put("orderId", mOrderId);
		requestHelp.submitPost(false, NetWorkConfig.ALL_ORDERS_DETAILS, params);
		showLoading();
	}

}
