/*
 * Lists all of the buyer's orders, using an empty orderState and the first page of 10, and routes
 * a tapped order by its state to payment, receiving or evaluation details. onCreate registers
 * OrderStateListener for the local ".payment_to_recall" broadcast, and onDestroy unregisters it.
 * onCreateView binds the views and sends the request, and onResponse refills mAllOrdersArrs in
 * place, then posts message 0 so initListView attaches the adapter. When a broadcast names an
 * order still in state "1", the receiver marks it "6" and refreshes the adapter.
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
import com.elvelin.yhj.activity.OrderEvaluateDetailsActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.OrderReceivingDetailsActivity;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllOrdersFragment extends
		BaseFragment {
	

	private String TAG = "AllOrdersFragment";
	private RelativeLayout mRlNoOrder;
	private LinearLayout mRlOrder;
	private XListView mAllLv;
	private AllOrdersEntity allOrdersEntity;
	/**
	 * Cleared and refilled in place rather than replaced, so the adapter and the broadcast
	 * receiver keep working on the same list object.
	 */
	private ArrayList<AllOrdersEntity> mAllOrdersArrs = new ArrayList<AllOrdersEntity>();
	/**
	 * Stays at 1 throughout, so only the first page is ever requested.
	 */
	private int mPageIndex = 1;
	/**
	 * Parses order times in the click listener; a string it cannot parse falls back to
	 * Date(String).
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Handler mHandler = new Handler();
	private AllOrdersAdapter allOrderAdapter;
	private OrderStateListener orderStateListener;
	private LocalBroadcastManager broadcastManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orderStateListener = new OrderStateListener();
		// Registered once per fragment instance, before any view or adapter exists, so a broadcast
		// can arrive while allOrderAdapter is still null.
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		broadcastManager.registerReceiver(orderStateListener, new IntentFilter(".payment_to_recall"));
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the manager would keep a reference
		// to this fragment after it is destroyed.
		broadcastManager.unregisterReceiver(orderStateListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG+"  -- onCreateView");
		View view = inflater.inflate(R.layout.fragment_all_order_all, null);
		initView(view);
		setListener();
		initAllOrder();
		return view;
	}

	private void initView(View view) {
		mRlNoOrder = (RelativeLayout) view.findViewById(R.id.all_order_all_rl_no_order);
		mRlOrder = (LinearLayout) view.findViewById(R.id.all_order_all_rl_order);
		mAllLv = (XListView) view.findViewById(R.id.all_order_all_lv);
		// Pull-refresh and load-more are both off, so the list shows only the single page that was
		// requested.
		mAllLv.setPullRefreshEnable(false);
		mAllLv.setPullLoadEnable(false);
		mAllLv.setDivider(getResources().getDrawable(R.drawable.line));
		mAllLv.setDividerHeight(1);
	}
	
	private void initListView() {
		allOrderAdapter = new AllOrdersAdapter(mAllOrdersArrs, (FragmentActivity) AllOrdersActivity.activity);
		mAllLv.setAdapter(allOrderAdapter);
	}

	private void setListener() {
		mAllLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				
				// Subtracts one from the click position, so position 1 maps to the first order in
				// mAllOrdersArrs.
				AllOrdersEntity item = mAllOrdersArrs.get(position-1);
				String mOrderState = item.getOrderState(); // 1：待付款，2：配送中，3.付款完成（待评价），4.已完成
				String mOrderId = item.getOrderId();
				if(mOrderState.equals("1")) {
					long orderTime;
					try{
						// A null order time gives 0; otherwise sdf parses it, and on a
						// ParseException the Date(String) constructor is tried.
						orderTime = item.getOrderTime() == null ? 0 : sdf.parse(item.getOrderTime()).getTime();
					}catch(ParseException pe) {
						orderTime = new Date(item.getOrderTime()).getTime();
					}


					// Example: an order at 12:00:00 with an orderInvalidTimeLast of 900000 ms
					// stays payable until 12:15:00. A tap at 12:10 opens payment, while a tap at
					// 12:20 opens it only if toPay is "1".
					long orderInvalidTime = orderTime + item.orderInvalidTimeLast;
					// A null order time never passes the expiry test, so for such orders only a
					// toPay of "1" opens payment.
					if((item.getOrderTime()!=null&&orderInvalidTime>new Date().getTime()) || "1".equals(item.getToPay())) {
						Intent intent = new Intent(AllOrdersActivity.activity, OrderPaymentDetailsActivity.class);
						intent.putExtra("mOrderId", mOrderId);
						startActivity(intent);
					}else {
						// An expired, unpaid order ignores the tap.
						return ;
					}
				} else if(mOrderState.equals("2")||mOrderState.equals("3")) {
					Intent intent = new Intent(AllOrdersActivity.activity, OrderReceivingDetailsActivity.class);
					intent.putExtra("mOrderId", mOrderId);
					startActivity(intent);
				} else if(mOrderState.equals("4")) {
					Intent intent = new Intent(AllOrdersActivity.activity, OrderEvaluateDetailsActivity.class);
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

					mAllOrdersArrs.clear();
					for (int i = 0; i < responseEntity.dataArray.length(); i++) {
						JSONObject jsonObjRes = responseEntity.dataArray.getJSONObject(i);
						allOrdersEntity = new AllOrdersEntity(jsonObjRes);
						mAllOrdersArrs.add(allOrdersEntity);
					}
					Log.i(TAG, TAG+"   mAllOrdersArrs:"+mAllOrdersArrs.size()+"  "+mAllOrdersArrs.toString());
					
					//------------------显示界面 处理-----------//
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
				} else {
					// An empty reply shows the no-order layout only when no orders are held yet,
					// so orders already shown stay visible.
					if(mAllOrdersArrs==null || mAllOrdersArrs.size()==0) {
						mRlOrder.setVisibility(View.GONE);
						mRlNoOrder.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initAllOrder() {
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(AllOrdersActivity.activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		// An empty orderState asks for orders in every state.
		params.put("orderState", "");
		params.put("pageSize", "10");
		params.put("pageIndex", String.valueOf(this.mPageIndex));
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params);
	}
	
	
	private class OrderStateListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(".payment_to_recall".equals(intent.getAction()))
			{
				String orderId = intent.getStringExtra("orderId");
				for(AllOrdersEntity ordersEntity : mAllOrdersArrs)
				{
					// Only the first matching order still in state "1" changes, and moving it to
					// "6" takes it out of the payment branch of the click listener.
					if(orderId.equals(ordersEntity.getOrderId()) && "1".equals(ordersEntity.getOrderState()))
					{
						ordersEntity.setOrderState("6");
						break ;
					}
				}
				// allOrderAdapter is null until the first reply is bound, and the state change
				// then shows once the adapter is created.
				if(allOrderAdapter != null) {
					allOrderAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
