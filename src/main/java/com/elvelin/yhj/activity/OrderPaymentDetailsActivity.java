/*
 * Shows the details of one order that is still awaiting payment, and lets the user pay for it or
 * cancel it. onCreate reads the order id from the launching intent, binds the views and posts a
 * detail request. onResponse then sends the reply to resolveOrderDetail, which fills the screen,
 * groups the order items by seller and, for online payment, starts a countdown to the payment
 * deadline. A confirmed cancel posts a recall request, and its reply broadcasts the order id
 * locally and closes the screen; onDestroy stops any running countdown.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.OrderDetailsAdapter;
import com.elvelin.yhj.entity.AllOrdersDetailsItemEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;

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

/**
 *待支付订单详情
 */
public class OrderPaymentDetailsActivity extends BaseActivity{
    
    /**
     * Used both as the log tag and as a prefix inside each log message.
     */
    private String TAG = "OrderPaymentDetailsActivity";

    private TextView mBack;
    private TextView mOrderNum;
    private TextView mBuyerName;
    private TextView mBuyerPhone;
    private TextView mBuyerAddr;
    private TextView mBuyerPostCode;
    private TextView mBuyerInvoice;
    private TextView mBuyerPayType;
    /**
     * Three delivery-day markers; resolveOrderDetail highlights exactly one of them, chosen by the
     * order's deliveryDay value.
     */
    private TextView[] mDeliverys = new TextView[3];

    private ScrollView mScrollView;
    private ExpandableListView mExpandableLV;
    private TextView mDeduction;
    private TextView mPrice;
    private TextView mPrivilege;
    private TextView mAmount;
    private TextView mPayments;
    private TextView mTotalFare;

    private TextView mPay;
    private TextView recall_order;

    /**
     * Reassigned for each new seller group while the items are being grouped; after the loop it
     * holds the items of the last group created.
     */
    private ArrayList<AllOrdersDetailsItemEntity> ItemArrs;
    private String mOrderId;

    private AllOrdersDetailsItemEntity detailsItemEntity;
    private LocalBroadcastManager broadcastManager;
    
    private TextView mOrderTime;
    
    /**
     * Created only for online-payment orders whose deadline has not passed yet; null in every
     * other case.
     */
    private CountDownTimer payTimeCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment_details);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // initData must run before initOrderPayment, because the request sends mOrderId; initView
        // must run before setListener, which uses mBack.
        initData();
        initView();
        initOrderPayment();
        setListener();
    }
    
    private void initData() {
        mOrderId = getIntent().getStringExtra("mOrderId");
    }

    @Override
    protected void onResume() {
        // Making the scroll view focusable and scrolling to (0, 0) keeps the screen opening at the
        // top on each resume, rather than at a focused child further down; mScrollView is already
        // bound in onCreate.
        mScrollView.setFocusable(true);
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.scrollTo(0, 0);
        super.onResume();
    }
    
    private void initView(){
        mBack = (TextView) findViewById(R.id.all_payment_orders_back);
        mOrderNum = (TextView) findViewById(R.id.all_payment_orders_num);
        mBuyerName = (TextView) findViewById(R.id.all_payment_orders_name);
        mBuyerPhone = (TextView) findViewById(R.id.all_payment_orders_phone);
        mBuyerAddr = (TextView) findViewById(R.id.all_payment_orders_addr);
        mBuyerPostCode = (TextView) findViewById(R.id.all_payment_orders_postcode);
        mBuyerInvoice = (TextView) findViewById(R.id.all_payment_orders_invoice);
        mBuyerPayType = (TextView) findViewById(R.id.all_payment_orders_payType);
        mDeliverys[0] = (TextView) findViewById(R.id.all_payment_orders_delivery0);
        mDeliverys[1] = (TextView) findViewById(R.id.all_payment_orders_delivery1);
        mDeliverys[2] = (TextView) findViewById(R.id.all_payment_orders_delivery2);
        mScrollView = (ScrollView) findViewById(R.id.all_payment_orders_scrollview);
        mExpandableLV = (ExpandableListView) findViewById(R.id.order_payment_details_expandable);
        mDeduction = (TextView) findViewById(R.id.all_payment_orders_deduction);
        mPrice = (TextView) findViewById(R.id.order_payment_details_price);
        mPrivilege = (TextView) findViewById(R.id.order_payment_details_privilege);
        mAmount = (TextView) findViewById(R.id.order_payment_details_amount_price);
        mPayments = (TextView) findViewById(R.id.order_payment_details_payments);
        mTotalFare = (TextView) findViewById(R.id.order_payment_details_total_fare);
        mPay = (TextView) findViewById(R.id.all_payment_orders_pay);
        recall_order = (TextView) findViewById(R.id.recall_order);
        mOrderTime=(TextView) findViewById(R.id.order_payment_details_time);
    }
    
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
        // The loading indicator is cleared for every reply, but replies whose status is not 200
        // then do nothing else.
        stopLoading();
        if(responseEntity.status == 200){
            if(responseEntity.tag.equals(NetWorkConfig.ALL_ORDERS_DETAILS)){
                resolveOrderDetail(responseEntity);
            } else if (responseEntity.tag.equals(NetWorkConfig.recallOrder)) {//撤销订单
                // The broadcast is sent synchronously, so local receivers handle the cancelled
                // order id before finish() closes this screen.
                Intent intent=new Intent(".payment_to_recall");
                intent.putExtra("orderId", mOrderId);
                broadcastManager.sendBroadcastSync(intent);
                show("撤单成功");
                finish();
            }
        }
    }
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private void resolveOrderDetail(final ResponseEntity responseEntity) {
        JSONObject jsonObjOrder;
        try {
        	jsonObjOrder = responseEntity.dataObj.getJSONObject("orderDetailDto");
        	// Length of the payment window. It is added to the order time in milliseconds, so it
        	// is taken in the same unit.
        	final long orderInvalidTimeLast=responseEntity.dataObj.getLong("orderInvalidTimeLast");
            mOrderNum.setText(jsonObjOrder.getString("orderNo"));
            mBuyerName.setText(jsonObjOrder.getString("buyerName"));
            mBuyerPhone.setText(jsonObjOrder.getString("buyerPhone"));
            mBuyerAddr.setText(jsonObjOrder.getString("buyerAddr"));
            mBuyerPostCode.setText(jsonObjOrder.getString("buyerPostCode"));
            String mDeliveryDay = jsonObjOrder.getString("deliveryDay");
            // "0" picks the first marker and "1" the second; any other value, including an
            // unexpected one, picks the third.
            if(mDeliveryDay.equals("0")){
                mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_true);
                mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_false);
                mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_false);
            } else if (mDeliveryDay.equals("1")) {
                mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_false);
                mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_true);
                mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_false);
            } else{
                mDeliverys[0].setBackgroundResource(R.drawable.order_details_selected_false);
                mDeliverys[1].setBackgroundResource(R.drawable.order_details_selected_false);
                mDeliverys[2].setBackgroundResource(R.drawable.order_details_selected_true);
            }
            mBuyerInvoice.setText("如果您有开票需求，请直接与卖家店铺联系");
            String orderTime=jsonObjOrder.getString("orderTime");
            long orderTimeLong;
            try{
            	// The preferred path reads the time in the shared pattern. A ParseException falls
            	// back to the Date(String) constructor and then rewrites the text into the shared
            	// pattern for display.
            	orderTimeLong= sdf.parse(orderTime).getTime();
            }catch(ParseException e){
            	Date date=new Date(orderTime);
            	orderTime=sdf.format(date);
            	orderTimeLong=date.getTime();
            }
            // A final copy is needed so that the pay click listener below can capture the order
            // time.
            final long orderTimeLongTemp=orderTimeLong;
            mOrderTime.setText(orderTime);
            JSONArray jsonArrItems = jsonObjOrder.getJSONArray("orderItemList");
            ArrayList<String> mItemGroup = new ArrayList<String>();// 父类
            List<ArrayList<AllOrdersDetailsItemEntity>> mItemChild = new ArrayList<ArrayList<AllOrdersDetailsItemEntity>>();//子类
            String mSellerName;
            // Items are grouped by their "name" field, and groups appear in order of each name's
            // first appearance. The first time a name is seen, the whole array is scanned for
            // matching items. Example: names A, B, A give groups [A, B] and children [[item0,
            // item2], [item1]].
            if(jsonArrItems != null && jsonArrItems.length()>0){
                for(int i=0;i<jsonArrItems.length();i++){
                    mSellerName = jsonArrItems.getJSONObject(i).getString("name");
                    // When a name has already been seen, its items were collected on its first
                    // appearance, so it is skipped.
                    if(!mItemGroup.contains(mSellerName)){
                        mItemGroup.add(mSellerName);// 获取商家父名称
                        ItemArrs = new ArrayList<AllOrdersDetailsItemEntity>();
                        for(int j = 0;j<jsonArrItems.length();j++){
                            if(jsonArrItems.getJSONObject(j).getString("name").equals(mSellerName)){
                                //子名称放入父名下集合
                                Log.i(TAG, TAG+"---name:"+jsonArrItems.getJSONObject(j).getString("name")+"---mSellerName:"+mSellerName);
                                JSONObject jsonObjItem = jsonArrItems.getJSONObject(j);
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
            Log.i(TAG, TAG+""
                    +"\n ----mItemGroup:"+mItemGroup.size()+"--:"+mItemGroup.toString()
                    +"\n ----mItemChild:"+mItemChild.size()+"--:"+mItemChild.toString()
            );
            
            // The group list and the child list line up by index, which the adapter depends on.
            OrderDetailsAdapter adapter = new OrderDetailsAdapter(this, mItemGroup, mItemChild);
            mExpandableLV.setAdapter(adapter);
            //全部展开
            for(int i = 0; i< mItemGroup.size(); i++){
                mExpandableLV.expandGroup(i);
            }
            
            String carryFee = jsonObjOrder.getString("carryFee");
            double dFare = 0.0;
            try{
                dFare = Double.valueOf(carryFee);
            }catch(Exception e){
                dFare = 0.0;
            }
            double orderDiscountTotal = jsonObjOrder.getDouble("orderDiscountTotal");
            final double orderActualTotal = jsonObjOrder.getDouble("orderActualTotal");
            // The displayed price is the discount plus the actual total. Example: a discount of 5
            // and an actual total of 95 give 100, passed to MathUnit.addZero with 2.
            mPrice.setText(MathUnit.addZero(MathUnit.add(orderDiscountTotal, orderActualTotal), 2));
            
            String toPay = jsonObjOrder.getString("toPay");
            // "0" means online payment and "1" means cash on delivery. Any other value sets
            // neither the pay-type text nor any button listener.
            if(toPay.equals("0")){// 在线支付
                mBuyerPayType.setText("在线支付");
                mPay.setVisibility(View.VISIBLE);
                // The deadline is the order time plus the payment window. Example: an order placed
                // at 10:00:00 with a window of 1800000 ms expires at 10:30:00.
                long orderInvalidTime= orderTimeLong+orderInvalidTimeLast;
                if(orderInvalidTime>new Date().getTime()){
                	mPay.setBackgroundResource(R.drawable.shape_orange_border_more_padding);
                	mPay.setTextColor(Color.WHITE);
	                // The countdown runs for the milliseconds left until the deadline and ticks
	                // once per second.
	                payTimeCountDownTimer=new CountDownTimer(orderInvalidTime-new Date().getTime(), 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// With an hour or more left the label shows H:MM:SS, otherwise MM:SS.
							// Example: 3725000 ms gives s = 3725, shown as "1:02:05"; 125000 ms
							// gives "02:05".
							long s = millisUntilFinished / 1000;
							mPay.setText(s >= 3600 ? String.format("去支付 %d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("去支付 %02d:%02d", s / 60, s % 60));
						}
						@Override
						public void onFinish() {
							// When time runs out, both buttons lose their listeners, the cancel
							// button is hidden, and the pay button is grayed out, so an expired
							// order can be neither paid nor cancelled from here.
							mPay.setText("订单已过时");
							mPay.setOnClickListener(null);
							recall_order.setOnClickListener(null);
							recall_order.setVisibility(View.GONE);
							mPay.setBackgroundResource(R.drawable.shape_darkgray_border_more_padding);
							mPay.setTextColor(getResources().getColor(R.color.gray));
						}
					};
					payTimeCountDownTimer.start();
	                mPay.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View arg0) {
	                        boolean payOnPhone = true;
	                        if(payOnPhone){
	                            Intent intent = new Intent(OrderPaymentDetailsActivity.this,ToPayActivity.class);
	                            intent.putExtra("orderId",mOrderId);
	                            // The amount, the order time in milliseconds and the window are
	                            // passed on, so the payment screen can work out the same deadline.
	                            // This screen then finishes.
	                            intent.putExtra("orderAmount", orderActualTotal);
	                            intent.putExtra("orderTime", orderTimeLongTemp);
	                            intent.putExtra("orderInvalidTimeLast", orderInvalidTimeLast);
	                            startActivity(intent);
	                            OrderPaymentDetailsActivity.this.finish();
	                        } else {
	                            DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
	                            dialogValue.addButton(getString(R.string.ok), new DialogListener() {
	                                @Override
	                                public void listener(DialogFragment dialog) {
	                                    dialog.dismiss();
	                                }
	                            });
	                            dialogValue.showSmallText = true;
	                            dialogValue.setTitle(getString(R.string.order_ack_submit_order_success_title));
	                            dialogValue.setMessage(getString(R.string.order_ack_submit_order_success));
	                            dialogValue.show();
	                        }
	                    }
	                });
	                // Cancelling needs confirmation. Only OK posts the recall request and shows
	                // the loading indicator; the reply comes back through onResponse with the
	                // recallOrder tag.
	                recall_order.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View arg0) {
	                        DialogValue dialogValue=new DialogValue(getSupportFragmentManager());
	                        dialogValue.addButton(getString(R.string.ok), new DialogListener(){
	                            @Override
	                            public void listener(DialogFragment dialog) {
	                                Map<String,String> requestParams=new HashMap<String,String>();
	                                requestParams.put("orderId", mOrderId);
	                                requestHelp.submitPost(false, NetWorkConfig.recallOrder, requestParams);
	                                dialog.dismiss();
	                                showLoading();
	                            }
	                        });
	                        dialogValue.addButton(getString(R.string.cancle), new DialogListener() {
	                            @Override
	                            public void listener(DialogFragment dialog) {
	                                    dialog.dismiss();
	                            }
	                        });
	                        dialogValue.setMessage("您确定要撤销此订单吗？");
	                        dialogValue.show();
	                    }
	                });
                }else{
                	// An expired order only changes the label. The pay button stays visible but
                	// gets no click listener, and the cancel button is hidden.
                	mPay.setText("订单已过时");
                	recall_order.setOnClickListener(null);
                	recall_order.setVisibility(View.GONE);
                }
            } else if (toPay.equals("1")) {// 货到付款
                mBuyerPayType.setText("货到付款");
                // Cash-on-delivery orders have no pay button and no deadline, so cancelling stays
                // available with the same confirmation flow.
                mPay.setVisibility(View.GONE);
                recall_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogValue dialogValue=new DialogValue(getSupportFragmentManager());
                        dialogValue.addButton(getString(R.string.ok), new DialogListener(){
                            @Override
                            public void listener(DialogFragment dialog) {
                                Map<String,String> requestParams=new HashMap<String,String>();
                                requestParams.put("orderId", mOrderId);
                                requestHelp.submitPost(false, NetWorkConfig.recallOrder, requestParams);
                                dialog.dismiss();
                                showLoading();
                            }
                        });
                        dialogValue.addButton(getString(R.string.cancle), new DialogListener() {
                            @Override
                            public void listener(DialogFragment dialog) {
                                    dialog.dismiss();
                            }
                        });
                        dialogValue.setMessage("您确定要撤销此订单吗？");
                        dialogValue.show();
                    }
                });
            }
            // These totals are set whatever the payment type. The freight text is shown exactly as
            // the server sent it.
            mDeduction.setText(MathUnit.addZero(orderDiscountTotal, 2));
            mPrivilege.setText(MathUnit.addZero(orderDiscountTotal, 2));
            mAmount.setText(MathUnit.addZero(orderActualTotal, 2));
            mPayments.setText(MathUnit.addZero(orderActualTotal, 2));
            mTotalFare.setText(carryFee);
			} catch (JSONException e) {
				// A missing or mistyped key stops filling at that point; views set before it keep
				// their values and the rest stay as they were.
				e.printStackTrace();
			}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling the timer stops onTick and onFinish from touching views after the activity is
    	// destroyed. Clearing the field drops the reference.
    	if(payTimeCountDownTimer!=null){
    		payTimeCountDownTimer.cancel();
    		payTimeCountDownTimer=null;
    	}
    }
        
    //获取订单详情
    private void initOrderPayment() {
        // The reply arrives in onResponse with the ALL_ORDERS_DETAILS tag, and the loading
        // indicator shown here is cleared there.
        Map<String,String> params = new HashMap<String, String>();
        params.put("orderId",mOrderId);
        requestHelp.submitPost(false,NetWorkConfig.ALL_ORDERS_DETAILS, params);
        showLoading();
    }
}
