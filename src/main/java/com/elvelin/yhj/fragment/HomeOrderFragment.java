/*
 * Home-page order shortcuts: payment, receiving and complete open AllOrdersActivity at a fixed tab
 * when a saved login exists. Without one, payment and receiving open LoginActivity and complete
 * does nothing. onCreateView looks up the views and makes this fragment their shared click
 * listener.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.utils.SaveInfoUnit;

public class HomeOrderFragment extends BaseFragment implements View.OnClickListener{
	public static final String TAG = "HomeOrderFragment";
	
	private View payment,receiving,complete;
	private TextView paymentNum,receivingNum;
	/**
	 * Null when SaveInfoUnit finds no saved login; overwritten on every click.
	 */
	private LoginInfo loginInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_order_records, container, false);
		initView(view);
		initListener();
		return view;
	}
	
	/**
	 * All three entries share this listener and are told apart by view identity in onClick.
	 */
	private void initListener() {
		payment.setOnClickListener(this);
		receiving.setOnClickListener(this);
		complete.setOnClickListener(this);
	}
	
	private void initView(View view) {
		payment = view.findViewById(R.id.payment);
		paymentNum = (TextView) view.findViewById(R.id.paymentNum);
		receiving = view.findViewById(R.id.receiving);
		receivingNum = (TextView) view.findViewById(R.id.receivingNum);
		complete = view.findViewById(R.id.complete);
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		int status = responseEntity.status;
	}

	@Override
	public void onClick(View v) {
		// Each entry opens AllOrdersActivity at a fixed tab: 1 for payment, 2 for receiving, 3 for
		// complete. Login info is read on each click.
		loginInfo = SaveInfoUnit.readIsLogin(activity);
		// A null result means no saved login, which sends the click to the login branch.
		if(loginInfo!=null){
		if(v==payment){
			Intent intent = new Intent(activity,AllOrdersActivity.class);
			intent.putExtra("position", 1);
			startActivity(intent);
		}else if(v==receiving){
			Intent intent = new Intent(activity,AllOrdersActivity.class);
			intent.putExtra("position", 2);
			startActivity(intent);
		}else if(v==complete){
			Intent intent = new Intent(activity,AllOrdersActivity.class);
			intent.putExtra("position", 3);
			startActivity(intent);
		}
		}else{
			// When logged out, complete is ignored; only payment and receiving lead to
			// LoginActivity.
			if(v==payment||v==receiving){
				Intent intent = new Intent(activity,LoginActivity.class);
				startActivity(intent);
			}
		}
		
	}

}
