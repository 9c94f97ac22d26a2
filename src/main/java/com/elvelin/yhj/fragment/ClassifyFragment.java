/*
 * Builds the product category screen: a fixed grid of six accessory categories plus entries for
 * phones, search and all accessories, each opening another screen. onCreate fills partsArr once
 * per instance. onCreateView inflates the layout, binds the grid adapter to partsArr and the img
 * drawables, and sets the click listeners. onResume and onPause report page start and end to Baidu
 * statistics under the name "Classify".
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.PartsListActivity;
import com.elvelin.yhj.activity.PhoneTypeListActivity;
import com.elvelin.yhj.activity.SearchActivity;
import com.elvelin.yhj.adapter.ProductCatePartsAdapter;
import com.elvelin.yhj.entity.ProductCatePartsEntity;
import com.elvelin.yhj.view.MyGridViewNoLine;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 分类
 * */
public class ClassifyFragment extends BaseFragment {
	public static final String TAG = "classify";
	
	// 控件
	private View mMobile;
	private MyGridViewNoLine mGridView;
	private TextView mSearch;
	private RelativeLayout mRl1;
	private RelativeLayout mRl2;

	// 辅助Activity
	private Activity activity;
	// adapter
	private ProductCatePartsAdapter adapter;

	// entity
	private ProductCatePartsEntity partsEntity;
	/**
	 * Six drawables in the same order as the six entries built by initData. Both go to the adapter
	 * together, so adding a category means adding to both.
	 */
	private int[] img = { R.drawable.parts1, R.drawable.parts2,
			R.drawable.parts3, R.drawable.parts4, R.drawable.parts5,
			R.drawable.parts6 };
	private ArrayList<ProductCatePartsEntity> partsArr = new ArrayList<ProductCatePartsEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_category, null);
		initView(view);
		initProductCategoryInfo();
		setListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible period is reported as one page visit.
		StatService.onPageStart(activity, "Classify");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(activity, "Classify");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	
	/**
	 * Only builds the grid adapter; the category list itself is fixed and already filled in
	 * onCreate.
	 */
	private void initProductCategoryInfo() {
		setAdapter();
	}

	private void setAdapter() {
		adapter = new ProductCatePartsAdapter(activity, partsArr, img);
		mGridView.setAdapter(adapter);
	}

	private void initView(View view) {
		mMobile = view.findViewById(R.id.product_category_mobile);
		mGridView = (MyGridViewNoLine) view
				.findViewById(R.id.product_category_gridview);
		mSearch = (TextView) view.findViewById(R.id.product_category_search);
		mRl1 = (RelativeLayout) view
				.findViewById(R.id.product_category_phone_rl1);
		mRl2 = (RelativeLayout) view
				.findViewById(R.id.product_category_parts_rl2);
	}

	private void initData() {
		// The list is cleared first, so a second call does not double the six entries.
		partsArr.clear();
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("移动电源");
		partsEntity.setId("8a196bb847378fac0147379c889a0001");
		partsArr.add(partsEntity);
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("蓝牙耳机");
		partsEntity.setId("8a196bb847378fac0147379eedd90003");
		partsArr.add(partsEntity);
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("存储卡");
		partsEntity.setId("ff8080814cd63634014cd9cc297b4856");
		partsArr.add(partsEntity);
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("智能手环");
		partsEntity.setId("ff8080814cd63634014cd9cc93555ab1");
		partsArr.add(partsEntity);
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("智能手表");
		partsEntity.setId("ff8080814cd63634014cd9cc93555ab1");
		partsArr.add(partsEntity);
		partsEntity = new ProductCatePartsEntity();
		partsEntity.setName("创意配件");
		partsEntity.setId("ff8080814cd63634014cd9cd28b55ab3");
		partsArr.add(partsEntity);
	}

	private void setListener() {
		// 手机
		mMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						PhoneTypeListActivity.class);
				// Both this entry and mRl1 below open the phone list with an empty brand id.
				intent.putExtra("BRANDID", "");
				startActivity(intent);
			}
		});
		// 搜索
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				startActivity(intent);
			}
		});
		// 手机
		mRl1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						PhoneTypeListActivity.class);
				intent.putExtra("BRANDID", "");
				startActivity(intent);
			}
		});
		// 全部配件
		mRl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PartsListActivity.class);
				// The all-accessories entry passes the name 全部 with an empty ID, while grid taps
				// pass the tapped entry's own name and ID.
				intent.putExtra("name", "全部");
				intent.putExtra("ID", "");
				startActivity(intent);
			}
		});
		// 配件分类
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity, PartsListActivity.class);
				// position is used directly as an index into partsArr, the same list handed to the
				// adapter.
				intent.putExtra("name", partsArr.get(position).getName());
				intent.putExtra("ID", partsArr.get(position).getId());
				startActivity(intent);
			}
		});
	}
}
