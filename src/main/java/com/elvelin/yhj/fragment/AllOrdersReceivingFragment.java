/*
 * Loads the signed-in buyer's orders, filtered by the order state "2,3", shows them in a list, and
 * opens a detail screen for a tapped order. onCreateView wires the views and the click listener,
 * then sends the request. The reply reaches onResponse, which parses each JSON object into an
 * AllOrdersEntity, swaps in the new list and posts message 0 to the handler, which builds a fresh
 * adapter. The click listener reads the same list field, so positions follow whichever list was
 * swapped in last.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elvelin.yhj.activity.OrderReceivingDetailsActivity;
import com.elvelin.yhj.adapter.AllOrdersReceivingAdapter;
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

// 订单所有标签页－待收货
public class AllOrdersReceivingFragment extends BaseFragment {
	private String TAG = "AllOrdersReceivingFragment";
	
	private RelativeLayout mRlNoOrder;
	private LinearLayout mRlOrder;
	private ListView mReceivingLv;
	/**
	 * This list is replaced as a whole by onResponse rather than cleared, so the adapter built
	 * afterwards and the click listener both see the newest list. It stays empty until the first
	 * reply.
	 */
	private ArrayList<AllOrdersEntity> mAllOrdersReceivingArrs = new ArrayList<AllOrdersEntity>();
	private AllOrdersEntity allOrdersEntity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG + "  -- onCreateView");
		View view = inflater.inflate(R.layout.fragment_all_order_receiving, null);
		initView(view);
		setListener();
		// The request is sent only after initView and setListener, so the views the reply touches
		// already exist. It is sent again each time the view is recreated.
		initAllOrderReceiving();
		return view;
	}
	//初始化控件
	private void initView(View view) {
		mRlNoOrder = (RelativeLayout) view.findViewById(R.id.all_order_receiving_rl_no_order);
		mRlOrder = (LinearLayout) view.findViewById(R.id.all_order_receiving_rl_order);
		mReceivingLv = (ListView) view.findViewById(R.id.all_order_receiving_lv);
	}
	
	/**
	 * The handler is bound to the looper of the thread that creates the fragment. Code 0 is the
	 * only message acted on; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initListView();
				break;
			default:
				break;
			}
		};
	};
	//初始化listview
	private void initListView() {
		AllOrdersReceivingAdapter adapter = new AllOrdersReceivingAdapter(mAllOrdersReceivingArrs, AllOrdersActivity.activity);
		mReceivingLv.setAdapter(adapter);
	}
	
	// 设置监听
	private void setListener() {
		// 条目监听
		mReceivingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the list field as it is now, which is the same list the current
				// adapter was built from.
				String mOrderId = mAllOrdersReceivingArrs.get(position).getOrderId(); 
				Intent intent = new Intent(AllOrdersActivity.activity, OrderReceivingDetailsActivity.class);
				intent.putExtra("mOrderId", mOrderId);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// A reply with any status other than 200 leaves both layouts and the list untouched.
		if (responseEntity.status == 200) {
			try {
				if (responseEntity.dataArray != null && responseEntity.dataArray.length() > 0) {
					mRlOrder.setVisibility(RelativeLayout.VISIBLE);
					mRlNoOrder.setVisibility(RelativeLayout.GONE);
					// Entries are parsed into a local list first. If getJSONObject throws part
					// way, the catch below runs and the field keeps its previous contents.
					ArrayList<AllOrdersEntity> parsedArrs = new ArrayList<AllOrdersEntity>();
					for (int i = 0; i < responseEntity.dataArray.length(); i++) {
						JSONObject jsonObjRes = responseEntity.dataArray.getJSONObject(i);
						allOrdersEntity = new AllOrdersEntity(jsonObjRes);
						parsedArrs.add(allOrdersEntity);
					}
					mAllOrdersReceivingArrs = parsedArrs;
					Log.i(TAG, TAG+"   mAllOrdersReceivingArrs:"+mAllOrdersReceivingArrs.size() + "  "+mAllOrdersReceivingArrs.toString());
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
				} else {
					// A missing or empty array shows the no-order layout but keeps the old list
					// and adapter.
					mRlOrder.setVisibility(RelativeLayout.GONE);
					mRlNoOrder.setVisibility(RelativeLayout.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//所有订单－待收货
	private void initAllOrderReceiving() {
	LoginInfo loginInfo = SaveInfoUnit.readIsLogin(AllOrdersActivity.activity);
	Map<String, String> params = new HashMap<String, String>();
	params.put("buyerId", loginInfo.buyerId);
	// The order-state filter is sent as one comma-joined string.
	params.put("orderState", "2,3");
	requestHelp.submitPost(false, NetWorkConfig.AllOrders, params);
	}
}
