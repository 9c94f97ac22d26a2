/*
 * Lists the buyer's unpaid orders, using orderState "1" and the first page of 10, and opens
 * payment details for a tapped order while it is still payable. onCreate registers
 * PaymentOrderStateListener for the local ".payment_to_recall" broadcast, and onDestroy
 * unregisters it. onCreateView binds the views and sends the request, and onResponse builds a new
 * list and posts message 0 so initListView binds a new adapter over it. A broadcast naming a
 * listed order in state "1" removes that order and refreshes the adapter.
 */
package com.elvelin.yhj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.adapter.AllOrdersAdapter;
import com.elvelin.yhj.entity.AllOrdersEntity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.listview.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllOrdersPaymentFragment extends
		BaseFragment {

	private String TAG = "AllOrdersPaymentFragment";
	private RelativeLayout mRlNoOrder;
	private LinearLayout mRlOrder;
	private XListView mPaymentLv;
	private AllOrdersEntity allOrdersEntity;
	/**
	 * Replaced on each non-empty reply; the click listener and the receiver both read this field,
	 * so they act on the newest list even before its adapter is bound.
	 */
	protected ArrayList<AllOrdersEntity> mAllOrdersPaymentArrs = new ArrayList<AllOrdersEntity>();
	private int mPageIndex = 1;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Handler mHandler = new Handler();
	private AllOrdersAdapter allOrdersPaymentAdapter;
	private BroadcastReceiver paymentOrderStateListener;
	private LocalBroadcastManager broadcastManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		paymentOrderStateListener = new PaymentOrderStateListener();
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		// Registered before any view or adapter exists, which is why the receiver checks
		// allOrdersPaymentAdapter for null.
		broadcastManager.registerReceiver(paymentOrderStateListener, new IntentFilter(".payment_to_recall"));
	}
	
	@Override
	public void onDestroy() {
		// Pairs with onCreate; without it the manager would keep delivering to a destroyed
		// fragment.
		broadcastManager.unregisterReceiver(paymentOrderStateListener);
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG+"---onCreateView");
		View view = inflater.inflate(R.layout.fragment_all_order_payment, null);
		initView(view);
		setListener();
		initAllOrderEvaluate();
		return view;
	}

	private void initView(View view) {
		mRlNoOrder = (RelativeLayout) view.findViewById(R.id.all_order_payment_rl_no_order);
		mRlOrder = (LinearLayout) view.findViewById(R.id.all_order_payment_rl_order);
		mPaymentLv = (XListView) view.findViewById(R.id.all_order_payment_lv);
		// Paging gestures are off, so only the first page of 10 is ever shown.
		mPaymentLv.setPullLoadEnable(false);
		mPaymentLv.setPullRefreshEnable(false);
		mPaymentLv.setDivider(getResources().getDrawable(R.drawable.line));
		mPaymentLv.setDividerHeight(1);
	}

	private void initListView() {
		// Uses the activity field from BaseFragment as the adapter context, unlike the other tabs,
		// which use the static AllOrdersActivity.activity.
		allOrdersPaymentAdapter = new AllOrdersAdapter(mAllOrdersPaymentArrs, (FragmentActivity) activity);
		mPaymentLv.setAdapter(allOrdersPaymentAdapter);
	}
	
	private void setListener() {
		mPaymentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Subtracts one from the click position, so position 1 is the first order.
				AllOrdersEntity item = mAllOrdersPaymentArrs.get(position-1);

				long orderTime = 0;
				try{
					// "yyyy-MM-dd HH:mm:ss" first; the Date(String) fallback throws
					// IllegalArgumentException when it cannot parse either, leaving 0.
					orderTime = sdf.parse(item.getOrderTime()).getTime();
				}catch(ParseException pe) {
					try{
						orderTime = new Date(item.getOrderTime()).getTime();
					}catch(IllegalArgumentException iae) {
						// Left at 0, so the order counts as expired.
					}
				}catch(NullPointerException npe) {
					// Missing order time; the check below ignores it unless toPay is "1".
				}

				// If neither parse succeeds, orderTime stays 0, and orderInvalidTime equals
				// orderInvalidTimeLast alone, a moment long past, so the order counts as expired.
				long orderInvalidTime = orderTime + item.orderInvalidTimeLast;
				// A payable order opens details if it is unexpired with a known time, or if toPay
				// is "1" whatever its time; in every other case the tap does nothing.
				if((item.getOrderTime()!=null&&orderInvalidTime>new Date().getTime()) || "1".equals(item.getToPay())) {
					String mOrderId = item.getOrderId();

					Intent intent = new Intent(AllOrdersActivity.activity, OrderPaymentDetailsActivity.class);
					intent.putExtra("mOrderId", mOrderId);
					startActivity(intent);
				}
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				initListView();
				break;
			}
		};
	};
	
	
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		if (responseEntity.status == 200) {
			try {
				if (responseEntity.dataArray != null
						&& responseEntity.dataArray.length() > 0) {
					mRlOrder.setVisibility(View.VISIBLE);
					mRlNoOrder.setVisibility(View.GONE);
					// The old adapter stays bound to the previous list until the handler runs
					// initListView.
					mAllOrdersPaymentArrs = new ArrayList<AllOrdersEntity>();
					for (int i = 0; i < responseEntity.dataArray.length(); i++) {
						JSONObject jsonObjRes = responseEntity.dataArray.getJSONObject(i);
						allOrdersEntity = new AllOrdersEntity(jsonObjRes);
						mAllOrdersPaymentArrs.add(allOrdersEntity);
					}
					Log.i(TAG, TAG+"   mAllOrdersEvaluateArrs:"+mAllOrdersPaymentArrs.size()+"  "+mAllOrdersPaymentArrs.toString());
					
					//------------------显示界面 处理-----------//
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
				} else {
					// An empty reply keeps any orders already shown and switches to the no-order
					// layout only when the list is empty.
					if(mAllOrdersPaymentArrs ==null || mAllOrdersPaymentArrs.size()==0) {
						mRlOrder.setVisibility(View.GONE);
						mRlNoOrder.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	private void initAllOrderEvaluate() {
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(AllOrdersActivity.activity);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		// Orders in state "1" only, matching the state that the receiver checks before it removes
		// an order.
		params.put("orderState", "1");  //1：待付款（待收货），2：配送中，3.付款完成（待评价），4.已完成（已评价）
		params.put("pageSize", "10"); 
		params.put("pageIndex", String.valueOf(this.mPageIndex));
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params);
	}
	
	private class PaymentOrderStateListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(".payment_to_recall".equals(intent.getAction()))
			{
				String orderId = intent.getStringExtra("orderId");
				// An explicit Iterator lets the loop remove the matched order without a
				// ConcurrentModificationException.
				Iterator<AllOrdersEntity> iterator = mAllOrdersPaymentArrs.iterator();
				while(iterator.hasNext())
				{
					AllOrdersEntity ordersEntity = iterator.next();
					if(orderId.equals(ordersEntity.getOrderId()) && "1".equals(ordersEntity.getOrderState()))
					{
						// Removes only the first order whose id matches and whose state is still
						// "1".
						iterator.remove();
						break ;
					}
				}
				// Skipped before the first reply is bound; the removal then shows once the adapter
				// is created.
				if(allOrdersPaymentAdapter != null) {
					allOrdersPaymentAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
