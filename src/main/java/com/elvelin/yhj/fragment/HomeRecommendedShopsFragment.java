/*
 * Home-page recommended-shops section that makes its "more shops" entry clickable only after a
 * ".location.finished" broadcast arrives. The receiver is registered in onStart and unregistered
 * in onStop, so broadcasts are heard only while the fragment is started. onStart also re-reads the
 * saved login info each time.
 */
package com.elvelin.yhj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.RecommendShopEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendedShopsFragment extends BaseFragment implements View.OnClickListener{
	
	public static final String TAG = "HomeRecommendedShopsFragment";
	
	private BroadcastReceiver receiver;
	private List<RecommendShopEntity> data = new ArrayList<RecommendShopEntity>();
	private LoginInfo loginInfo;
	private View shopsContainer1,shopsContainer2,shopsContainer3,shopsContainer4,shopsContainer5,moreShops;
	private ImageView shopsImg,shopsImg2,shopsImg3,shopsImg4,shopsImg5;
	private TextView companyName,companyName2,companyName3,companyName4,companyName5;
	private ImageLoader imageLoader;
	private ImageView[] shopImageViews;
	private TextView[] companyTextViews;
	private View[] shopContainers;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
		gson = new Gson();
		// Created once so that the same instance is registered in onStart and unregistered in
		// onStop.
		receiver = new LocationResultReceiver();
	}
	
	public void onStart() {
		super.onStart();
		loginInfo = SaveInfoUnit.readIsLogin(activity);
		// The filter matches only this exact action string, which the sender must use.
		activity.registerReceiver(receiver, new IntentFilter(".location.finished"));
	};
	
	@Override
	public void onStop() {
		// Paired with the registration in onStart; unregistering a receiver that isn't registered
		// throws IllegalArgumentException.
		activity.unregisterReceiver(receiver);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_recommended_shops, container, false);
		moreShops = view.findViewById(R.id.moreShops);
		return view;
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		int status = responseEntity.status;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * An inner class so it can reach moreShops and the enclosing fragment.
	 */
	public class LocationResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(".location.finished")) {
				Log.e("收到延迟广播","LocationResult");
			// The listener is attached only once a location broadcast arrives; later broadcasts
			// just set the same listener again.
			moreShops.setOnClickListener(HomeRecommendedShopsFragment.this);
			}
			}
	}

}
