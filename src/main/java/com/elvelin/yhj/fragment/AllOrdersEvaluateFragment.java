/*
 * Requests the buyer's orders with orderState "4" and lists them, opening the evaluation details
 * screen for a tapped order. onCreateView binds the views, sets the click listener and sends the
 * request through requestHelp from BaseFragment. The reply arrives in onResponse, which builds a
 * new list and posts message 0 so that initListView binds a fresh adapter over it. The no-order
 * layout replaces the list when the reply holds no orders.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.OrderEvaluateDetailsActivity;
import com.elvelin.yhj.adapter.AllOrdersAdapter;
import com.elvelin.yhj.entity.AllOrdersEntity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllOrdersEvaluateFragment extends
		BaseFragment {

	private String TAG = "AllOrdersEvaluateFragment";
	private RelativeLayout mRlNoOrder;
	private LinearLayout mRlOrder;
	private ListView mEvaluateLv;
	private AllOrdersEntity allOrdersEntity;
	/**
	 * Replaced by a new list on each non-empty reply; initListView then builds an adapter over
	 * that new list, so the adapter and the click listener index the same list.
	 */
	private ArrayList<AllOrdersEntity> mAllOrdersEvaluateArrs = new ArrayList<AllOrdersEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG+"  -- onCreateView");
		View view = inflater.inflate(R.layout.fragment_all_order_evaluate, null);
		initView(view);
		setListener();
		initAllOrderEvaluate();
		return view;
	}

	private void initView(View view) {
		mRlNoOrder = (RelativeLayout) view.findViewById(R.id.all_order_evaluate_rl_no_order);
		mRlOrder = (LinearLayout) view.findViewById(R.id.all_order_evaluate_rl_order);
		mEvaluateLv = (ListView) view.findViewById(R.id.all_order_evaluate_lv);
	}
	
	private void initListView() {
		// A new adapter is built on every call rather than notifying an old one, because
		// onResponse swaps in a new list object that an existing adapter would not see.
		AllOrdersAdapter allOrderEvaluateAdapter = new AllOrdersAdapter(mAllOrdersEvaluateArrs, (FragmentActivity) AllOrdersActivity.activity);
		mEvaluateLv.setAdapter(allOrderEvaluateAdapter);
	}

	private void setListener() {
		mEvaluateLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				
				// The position is used as the index directly, so position 0 is the first order,
				// with no offset as in the XListView tabs.
				String mOrderId = mAllOrdersEvaluateArrs.get(position).getOrderId();
				
				Intent intent = new Intent(AllOrdersActivity.activity, OrderEvaluateDetailsActivity.class);
				intent.putExtra("mOrderId", mOrderId);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the fragment; message 0, the only case
	 * handled, binds the adapter.
	 */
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
		// Replies with any other status are ignored, and the current views stay as they are.
		if (responseEntity.status == 200) {
			try {
				if (responseEntity.dataArray != null
						&& responseEntity.dataArray.length() > 0) {
					mRlOrder.setVisibility(View.VISIBLE);
					mRlNoOrder.setVisibility(View.GONE);
					mAllOrdersEvaluateArrs = new ArrayList<AllOrdersEntity>();
					for (int i = 0; i < responseEntity.dataArray.length(); i++) {
						JSONObject jsonObjRes = responseEntity.dataArray.getJSONObject(i);
						allOrdersEntity = new AllOrdersEntity(jsonObjRes);
						mAllOrdersEvaluateArrs.add(allOrdersEntity);
					}
					Log.i(TAG, TAG+"   mAllOrdersEvaluateArrs:"+mAllOrdersEvaluateArrs.size()+"  "+mAllOrdersEvaluateArrs.toString());
					
					//------------------显示界面 处理-----------//
					Message message = handler.obtainMessage();
					message.what = 0;
					// The adapter is attached through the handler's queue, so it happens after
					// this method returns rather than inside it.
					message.sendToTarget();
					
				} else {
					mRlOrder.setVisibility(View.GONE);
					mRlNoOrder.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				// A JSON error partway through leaves the list layout visible and the list partly
				// filled, with no message posted to bind it.
				e.printStackTrace();
			}
		}
	}

	private void initAllOrderEvaluate() {
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(AllOrdersActivity.activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		params.put("orderState", "4");  //1：待付款（待收货），2：配送中，3.付款完成（待评价），4.已完成（已评价）
		// Passes false as the first argument and leaves the reply to arrive later through
		// onResponse.
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params);
	}
	
}
