/*
 * Shows a home-page new-products section whose wired behaviour is the "more" entry, which opens
 * AllNewProductsActivity. onCreate takes the shared Volley ImageLoader from VolleySingleton, and
 * onCreateView inflates the layout and attaches this fragment as the entry's click listener.
 * onResponse reads only the response status.
 */
package com.elvelin.yhj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllNewProductsActivity;
import com.elvelin.yhj.entity.HomeInfoEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

public class HomeNewProductsFragment extends BaseFragment implements View.OnClickListener{
	
	public static final String TAG = "HomeNewProductsFragment";
	
	/**
	 * Phone and parts entries are kept in separate lists, both starting empty.
	 */
	private ArrayList<HomeInfoEntity> phoneArr = new ArrayList<HomeInfoEntity>();
	private ArrayList<HomeInfoEntity> partsArr = new ArrayList<HomeInfoEntity>();
	private ImageView img,img2;
	private ImageView img3,img4,img5,img6,img7,img8,img9,img10,img11;
	private TextView name,name2;
	private TextView name3,name4,name5,name6,name7,name8,name9,name10,name11;
	private View container1,container2;
	private View container3,container4,container5,container6,container7,container8,container9,container10,container11;
	private ImageLoader imageLoader;
	private View more;
	
	private View[] phoneContainers, phonekImageViews;
	private ImageView[] phoneImageViews;
	private TextView[] phoneTextViews;
	private View[] partContainers;
	private ImageView[] partImageViews;
	private TextView[] partTextViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader comes from the app-wide VolleySingleton instead of a per-fragment loader.
		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_new_products, container, false);
		more = view.findViewById(R.id.moreProducts);
		initListener();
		return view;
	}
	
	private void initListener() {
		// The fragment itself is the listener; onClick tells views apart by identity.
		more.setOnClickListener(this);
		
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		int status = responseEntity.status;
		
	}

	@Override
	public void onClick(View v) {
		if(v==more){
			Intent intent = new Intent(activity,AllNewProductsActivity.class);
			// The activity is launched through the host activity rather than through the
			// fragment's own startActivity.
			activity.startActivity(intent);
		}
	}

}
