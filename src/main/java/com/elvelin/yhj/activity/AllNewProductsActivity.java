/*
 * Shows two product grids on one screen: hot phone models, and wear parts in a second grid nested
 * in the footer of the phone grid. initData sends two POST requests, and onResponse routes each
 * reply by its tag to a parser. Each parser rebuilds phoneArr or partsArr and passes it to the
 * matching adapter. Clicking a cell takes the product id from that entry's productUrl and opens a
 * detail screen, and the header and footer links open the full phone or parts lists.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.HomeInfoAdapter;
import com.elvelin.yhj.entity.HomeInfoEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.HeaderGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllNewProductsActivity extends BaseActivity {

	private GridView mGridViewParts;// 配件的 gridview
	private HeaderGridView mGridViewPhone;

	private TextView title;
	private View back;

	private View mPhone; // 手机 TextView
	private View mParts; // 配件 TextView

	private HomeInfoAdapter phoneAdapter; // 手机适配器
	private HomeInfoAdapter wearPartsAdapter;// 配件适配器
	
	/**
	 * Backs the phone grid: setActiveSellingModels rebuilds it, and the phone click listener reads
	 * it by position.
	 */
	private ArrayList<HomeInfoEntity> phoneArr = new ArrayList<HomeInfoEntity>();// 手机存放
	private ArrayList<HomeInfoEntity> partsArr = new ArrayList<HomeInfoEntity>();// 配件存放

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_new_products);
		// initView has to run first, because setListener and initData both use the views it looks
		// up. Listeners are attached before any data can arrive.
		initView();
		setListener();
		initData();
	}
	

	
	// 初始化数据
	private void initData() {
		// Both requests go out under a single loading indicator. onResponse stops it on the first
		// reply of either tag, whatever that reply's status.
		showLoading();
		getActiveSellingModelList();
		getactiveWearPartsList();
	}

	/**
	 * 初始化配件数据
	 */
	private void getactiveWearPartsList() {
		// The adapter starts with no data and is attached at once, so the grid exists before the
		// reply; changeData fills it later.
		wearPartsAdapter = new HomeInfoAdapter(null, this);
		mGridViewParts.setAdapter(wearPartsAdapter);
		// The URL constant is also the tag that onResponse compares to route this reply to
		// setActiveWearPartsList.
		requestHelp.submitPost(false, NetWorkConfig.activeWearPartsList, null);
	}
	
	/**
	 * 初始化手机数据
	 */
	private void getActiveSellingModelList() {
		phoneAdapter = new HomeInfoAdapter(null, this);
		mGridViewPhone.setAdapter(phoneAdapter);
		requestHelp.submitPost(false, NetWorkConfig.activeSellingModelList, null);
	}



	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("爆款新品");
		back = findViewById(R.id.btn_left);
		View headerPhone = getLayoutInflater().inflate(R.layout.fragment_home_header, null);
		View favoriteTab = getLayoutInflater().inflate(R.layout.fragment_home_footer, null);
		
		// The phone grid comes from the activity layout, but the parts grid and the parts link
		// come from the inflated footer, and the phone link comes from the header. All of them
		// therefore scroll inside the phone grid.
		mGridViewPhone = (HeaderGridView) findViewById(R.id.home_ph_gv1);
		mGridViewParts = (GridView) favoriteTab.findViewById(R.id.home_ph_gv2);
		mPhone = headerPhone.findViewById(R.id.home_phonelist);
		mParts = favoriteTab.findViewById(R.id.home_partslist);
		mGridViewPhone.addHeaderView(headerPhone);
		mGridViewPhone.addFooterView(favoriteTab);
	}

	@Override
	public void onResponse(ResponseEntity r) {
		stopLoading();
		// Replies whose status is not 200, and unknown tags, are ignored, and the grids keep their
		// previous contents.
		if (r.status == 200) {
			if (r.tag.equals(NetWorkConfig.activeSellingModelList)) {
				setActiveSellingModels(r.dataArray);
			} else if (r.tag.equals(NetWorkConfig.activeWearPartsList)) {
				setActiveWearPartsList(r.dataArray);
			}
		}
	}
	
	// 配件数据解析
	private void setActiveWearPartsList(JSONArray data) {

		// An entry that lacks a read key is skipped. Other failures reach the empty catch, which then
		// skips changeData, and partsArr keeps only the entries parsed before the failure.
		try {
			partsArr.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject wearpartobj = data.getJSONObject(i);
				if (!wearpartobj.has("picUrl") || !wearpartobj.has("productUrl") || !wearpartobj.has("name")
						|| !wearpartobj.has("currentPrice") || !wearpartobj.has("companyName")) {
					continue;
				}
				HomeInfoEntity entity = new HomeInfoEntity();
				entity.url = wearpartobj.getString("picUrl");
				entity.productUrl = wearpartobj.getString("productUrl");
				entity.name = wearpartobj.getString("name");
				entity.price = wearpartobj.getString("currentPrice");
				entity.info = wearpartobj.getString("companyName");
				// freeShipping is optional; when it is absent, tag keeps the entity's default
				// value.
				if (wearpartobj.has("freeShipping")) {
					entity.tag = wearpartobj.getString("freeShipping");
				}
				partsArr.add(entity);
			}
			wearPartsAdapter.changeData(partsArr);
		} catch (Exception e) {
		}
	}

	// 手机数据解析
	private void setActiveSellingModels(JSONArray data) {
		try {
			
			// As in the parts parser, an exception here is swallowed. phoneArr keeps the entries
			// parsed so far, and the adapter is not updated.
			phoneArr.clear();
			for (int i = 0; i < data.length(); i++) {
				JSONObject phobj = data.getJSONObject(i);
				// Unlike the parts list, the price is read from "price", not "currentPrice". An
				// entry missing any of the five required keys is skipped.
				if (!phobj.has("picUrl") || !phobj.has("productUrl") || !phobj.has("name")
						|| !phobj.has("price") || !phobj.has("companyName")) {
					continue;
				}
				HomeInfoEntity entity = new HomeInfoEntity();
				entity.url = phobj.getString("picUrl");
				entity.productUrl = phobj.getString("productUrl");
				entity.name = phobj.getString("name");
				entity.price = phobj.getString("price");
				entity.info = phobj.getString("companyName");
				if (phobj.has("freeShipping")) {
					entity.tag = phobj.getString("freeShipping");
				}
				phoneArr.add(entity);
			}
			phoneAdapter.changeData(phoneArr);
		} catch (Exception e) {
		}
	}
	

	// 添加监听
	private void setListener() {

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AllNewProductsActivity.this.finish();
			}
		});

		// 手机gridview点击监听
		mGridViewPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int pos,
					long id) {
				// pos is used directly as an index into phoneArr.
				HomeInfoEntity entity = phoneArr.get(pos);
				// productId is the text after "productId=" up to the next '=' or '&'.
				// For example, "p?productId=42" gives "42" and "p?productId=42&a=1" gives "42".
				// If "productId=" is missing, indexOf returns -1 and substring throws.
				String productId = entity.productUrl.substring(
						entity.productUrl.indexOf("productId=")).split("=")[1].split("&")[0];
				Intent intent = new Intent(AllNewProductsActivity.this,ProductDetailActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});
		
		// 配件gridview点击监听
		mGridViewParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View arg1, int pos,
					long id) {
				HomeInfoEntity entity = partsArr.get(pos);
				// Same extraction rule as the phone grid: the text after
				// "productId=" up to the next '=' or '&'.
				String productId = entity.productUrl.substring(
						entity.productUrl.indexOf("productId=")).split("=")[1].split("&")[0];
				// Parts open PartsDetailsActivity and phones open ProductDetailActivity. Both get
				// the extracted id under "productId".
				Intent intent = new Intent(AllNewProductsActivity.this,PartsDetailsActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});
		
		// 手机
		mPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AllNewProductsActivity.this,PhoneTypeListActivity.class);
				intent.putExtra("BRANDID", "");
				startActivity(intent);
			}
		});
		
		// 配件
		mParts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AllNewProductsActivity.this,PartsListActivity.class);
				intent.putExtra("name", "全部");
				intent.putExtra("ID", "");
				startActivity(intent);
			}
		});

	}
	
}
