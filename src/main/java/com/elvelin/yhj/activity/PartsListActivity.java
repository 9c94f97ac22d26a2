/*
 * Shows a pageable list of parts for an ID passed in the launching intent, with a side drawer of
 * brands that switches the list and a keyword box that replaces it with search results. Each
 * network call is a Volley POST whose listener parses JSON into the shared partsArr or brandArr
 * and then posts codes to handler, which builds the adapters (0, 1), refreshes the list and the
 * selected-brand label (2), or finds the preselected brand (3). mPageIndex, mId, mBrandId and
 * selectedName are fields read by each request's getParams when the request is built, so they must
 * be set before enqueueing. Pull-to-refresh reloads page 1, and load-more appends the next page.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.BrandTypeListAdapter;
import com.elvelin.yhj.adapter.PartsListAdapter;
import com.elvelin.yhj.entity.BrandFiltrateEntity;
import com.elvelin.yhj.entity.HistorySearchInfo;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.SearchResPartsEntity2;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.model.MyDao;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.utils.TextUtils;
import com.elvelin.yhj.view.EditTextWithDel;
import com.elvelin.yhj.view.listview.XListView;
import com.elvelin.yhj.view.listview.XListView.IXListViewListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsListActivity extends BaseActivity implements IXListViewListener {
	
	private static final String TAG = "PartsListActivity";
	private Activity activity;
	/**
	 * Single list shared by both adapters and all three parts requests; full loads and searches
	 * clear it, load-more appends to it.
	 */
	private ArrayList<SearchResPartsEntity2> partsArr = new ArrayList<SearchResPartsEntity2>();
	private PartsListAdapter adapter;
	private BrandTypeListAdapter brandAdapter;
	private DrawerLayout mDrawerLayout;
	private RelativeLayout mRl;
	private RelativeLayout mRlSelected;
	private TextView mBack,mTvSelected;
	private EditTextWithDel mEtSearch;
	private XListView mLv;
	private Button mSift;//筛选
	private ListView mBrandLv;
	
	/**
	 * Sent as the ID parameter of the parts list; starts as the intent extra and is replaced by
	 * the id text of the tapped brand row.
	 */
	private String mId = ""; //传过来的ID
	private String selectedName = ""; //传过来的品牌名字
	private ArrayList<BrandFiltrateEntity> brandArr = new ArrayList<BrandFiltrateEntity>();
	private String mBrandId = ""; // 点击某个品牌后的ID--筛选传的BRANDID（未选时为空，即不筛选）
	/**
	 * Index into brandArr that the brand adapter highlights; set by a drawer tap or by handler
	 * case 3 matching selectedName.
	 */
	private int mSiftPosition; // 筛选项的位置
	/**
	 * One-based page number sent with a fixed pageSize of 10.
	 */
	private int mPageIndex = 1;//分页下标
	private MyDao dao;
	private String search_name;
	private LoginInfo loginInfo;
	
	/**
	 * Used only to delay the refresh and load-more runnables; list updates go through the separate
	 * handler field.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parts_list);
		activity = this;
		// Safe to start the requests before initView, because Volley delivers responses on the
		// main thread only after onCreate has returned and the views have been found.
		initData();
		initView();
		setListener();
	}

	private void initData() {
		dao = new MyDao(this);
		mId = getIntent().getStringExtra("ID");
		selectedName = getIntent().getStringExtra("name");
		loginInfo = SaveInfoUnit.readIsLogin(this);
		getListInfos();
		getBrandInfo();
	}
	
	
	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.parts_drawerlayout);
		mRl = (RelativeLayout) findViewById(R.id.parts_list_rl);
		mRlSelected = (RelativeLayout) findViewById(R.id.parts_list_rl2);
		mBack = (TextView) findViewById(R.id.parts_list_back);
		mSift = (Button) findViewById(R.id.parts_list_sift);
		mLv = (XListView) findViewById(R.id.parts_list_lv);
		// Load-more starts enabled; searchParts turns it off and getListInfos turns it back on.
		mLv.setPullLoadEnable(true);
		mLv.setXListViewListener(this);
		mLv.setDivider(getResources().getDrawable(R.drawable.line));
		mLv.setDividerHeight(1);
		
		mBrandLv = (ListView) findViewById(R.id.parts_list_brand_lv);
		mTvSelected = (TextView) findViewById(R.id.parts_list_selected);
		mEtSearch = (EditTextWithDel) findViewById(R.id.parts_list_search);
		
	}
	
	/**
	 * Builds a fresh adapter over brandArr; runs from handler code 1 once the brand response is
	 * parsed.
	 */
	protected void setBrandListView() {
		
		brandAdapter = new BrandTypeListAdapter(brandArr,activity);
		mBrandLv.setAdapter(brandAdapter);
	}

	/**
	 * Rebinds a new adapter over the same partsArr; runs for code 0 after each full load or
	 * search, and from onRefresh.
	 */
	protected void setListView(){
		adapter = new PartsListAdapter(partsArr,activity);
		mLv.setAdapter(adapter);
	}

	private void setListener() {
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PartsListActivity.this.finish();
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		
		mSift.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// brandAdapter stays null until the brand response arrives, so the highlight is
				// only refreshed once it exists.
				mDrawerLayout.openDrawer(mRl);
				if (brandAdapter != null) {
					brandAdapter.updata(mSiftPosition);
				}
			}
		});
	
		mLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long id) {
				Intent intent = new Intent(PartsListActivity.this,PartsDetailsActivity.class);
				Log.i(TAG, "PartsListActivity----partsArr:"+partsArr.size()+"  "+partsArr.toString());
				// List positions are one ahead of partsArr, so a tap at position 1 opens
				// partsArr.get(0).
				intent.putExtra("name", partsArr.get(position-1).rroName);
				intent.putExtra("productId", partsArr.get(position-1).productid);
				startActivity(intent);
				
			}
		});
		
		mBrandLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				TextView mTvId = (TextView) view.findViewById(R.id.type_list_filtrate_id);
				String mID = mTvId.getText().toString();
				TextView mTvName = (TextView) view.findViewById(R.id.type_list_filtrate_name);
				String mName = mTvName.getText().toString();
				// mId comes from the row's id text view while mBrandId comes from brandArr, so the
				// parts list and the search each get their own brand id.
				mId = mID;
				selectedName = mName;
				mSiftPosition = position;
				mBrandId = brandArr.get(position).getId();
				brandAdapter.updata(position);
				// The page resets to 1 before reloading, so a later load-more asks for page 2 of
				// the newly chosen brand.
				mPageIndex = 1;
				getListInfos();
				mDrawerLayout.closeDrawer(mRl);
				Log.i(TAG, "PartsListActivity --- mBrandLv---mId:"+mId);
			}
		});
		
		mEtSearch.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Kept in a field because searchParts' getParams reads it when Volley builds the
				// request body.
				search_name = mEtSearch.getText().toString().trim();
				if (TextUtils.isNull(search_name)) {
					Toast.makeText(PartsListActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else {
					// The search is saved to history with this timestamp and search type "2"
					// before the request is sent.
					String search_time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()).toString();
					HistorySearchInfo historyInfo = new HistorySearchInfo();
					historyInfo.setSearch_name(search_name);
					historyInfo.setSearch_time(search_time);
					historyInfo.setSearch_type("2");
					dao.insertSearch(historyInfo);
					searchParts();
					//点击搜索的时候隐藏软键盘
		        	 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
		             if (imm.isActive()) {
		                 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		             } 
				}
				
				// Returning true consumes every editor action, including an empty submit, which
				// only shows the toast.
				return true;
			}
		});
	}
	
	/**
	 * Posts the keyword, city, mBrandId and, when logged in, buyerId to the keyword endpoint. The
	 * results replace partsArr and load-more is disabled. Only code 0 is sent, so the
	 * selected-brand label is left as it was.
	 */
	protected void searchParts() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,NetWorkConfig.SEARCH_KEYWORD,new Response.Listener<String>() {
			SearchResPartsEntity2 partsEntity;
			@Override
			public void onResponse(String response) {
				String s = "";
				try {
					s = new String(response.toString().getBytes("utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject jsonObjects = new JSONObject(s);
					// Here Result is an object holding a PJ array, whereas the parts-list
					// endpoints return Result as the array itself.
					JSONArray jsonArrPJs = jsonObjects.getJSONObject("Result").getJSONArray("PJ");
					// The list is cleared before parsing. If a key is missing, getString or
					// getDouble throws, the catch below takes over, partsArr is left partly filled
					// and no message is sent.
					partsArr.clear();
					mLv.setPullLoadEnable(false);
					for (int i=0;i<jsonArrPJs.length();i++) {
						partsEntity = new SearchResPartsEntity2();
						JSONObject objPJ = jsonArrPJs.getJSONObject(i);
						partsEntity.marketPrice = objPJ.getString("marketPrice");
						partsEntity.picUrl = objPJ.getString("picUrl");
						partsEntity.color = objPJ.getString("color");
						partsEntity.rroName = objPJ.getString("rroName");
						partsEntity.productid = objPJ.getString("productid");
						partsEntity.pricePermission = objPJ.getDouble("pricePermission");
						partsEntity.name = objPJ.getString("name");
						partsArr.add(partsEntity);
					}
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
		    	params.put("CITYID", Constants.CITY_ID);
		    	params.put("KEYWORD", search_name);
		    	params.put("BRANDID", mBrandId);
				if (loginInfo!=null && loginInfo.buyerId!=null) {
					params.put("buyerId", loginInfo.buyerId);
				}
				Log.i(TAG, "PartsListActivity   searchParts:--Constants.SEARCH_KEYWORD:"+NetWorkConfig.SEARCH_KEYWORD
						+"--CITYID:"+Constants.CITY_ID+"--KEYWORD:"+search_name+"--BRANDID:"+mBrandId);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}

	/**
	 * Loads page mPageIndex for mId, replacing partsArr. Code 0 is sent before code 2, so
	 * setListView has created the adapter by the time case 2 calls changeData on it.
	 */
	private void getListInfos(){
		StringRequest stringRequest = new StringRequest(Request.Method.POST,NetWorkConfig.PARTS_LIST,new Response.Listener<String>() {
			private SearchResPartsEntity2 partsEntity;

			@Override
			public void onResponse(String response) {
				// The spinner started by showLoading below is stopped on both success and error.
				stopLoading();
				String s = "";
				try {
					s = new String(response.toString().getBytes("utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject objects = new JSONObject(s);
					JSONArray jsonArrs = objects.getJSONArray("Result");
					partsArr.clear();
					// Re-enables load-more in case an earlier search turned it off.
					mLv.setPullLoadEnable(true);
					for (int i=0;i<jsonArrs.length();i++) {
						JSONObject jsonObj = jsonArrs.getJSONObject(i);
						partsEntity = new SearchResPartsEntity2();
						partsEntity.rroName = jsonObj.getString("rroName");
						partsEntity.marketPrice = jsonObj.getString("marketPrice");
						partsEntity.pricePermission = jsonObj.getDouble("pricePermission");
						partsEntity.name = jsonObj.getString("name");
						partsEntity.picUrl = jsonObj.getString("picUrl");
						partsEntity.productid = jsonObj.getString("productid");
						partsArr.add(partsEntity);
					}
					Message message = handler.obtainMessage();
					message.what = 0;
					message.sendToTarget();
					Message message1 = handler.obtainMessage();
					message1.what = 2;
					message1.sendToTarget();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopLoading();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}){
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	        	Map<String, String> params = new HashMap<String, String>();
	        	params.put("CITYID", Constants.CITY_ID);
	        	params.put("ID", mId);
	        	// The page size is fixed at 10, matching ChangeDataList.
	        	params.put("pageSize", "10");
				params.put("pageIndex", String.valueOf(mPageIndex));
				if (loginInfo!=null && loginInfo.buyerId!=null) {
					params.put("buyerId", loginInfo.buyerId);
				}
				Log.i(TAG, "PartsListActivity----pageIndex:"+String.valueOf(mPageIndex));
				
				Log.i(TAG, "PartsListActivity----getlistinfo::params:"+params);
	        	return params;
	        }
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		showLoading();
	}
	
	/**
	 * Fetches page mPageIndex with the same parameters as getListInfos and appends it, for use by
	 * onLoadMore.
	 */
	private void ChangeDataList(){
		StringRequest stringRequest = new StringRequest(Request.Method.POST,NetWorkConfig.PARTS_LIST,new Response.Listener<String>() {
			private SearchResPartsEntity2 partsEntity;

			@Override
			public void onResponse(String response) {
				String s = "";
				try {
					s = new String(response.toString().getBytes("utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject objects = new JSONObject(s);
					JSONArray jsonArrs = objects.getJSONArray("Result");
					// Unlike getListInfos, this appends the next page to partsArr without clearing
					// it and sends no handler message; the adapter is notified directly.
					for (int i=0;i<jsonArrs.length();i++) {
						JSONObject jsonObj = jsonArrs.getJSONObject(i);
						partsEntity = new SearchResPartsEntity2();
						partsEntity.rroName = jsonObj.getString("rroName");
						partsEntity.pricePermission = jsonObj.getDouble("pricePermission");
						partsEntity.marketPrice = jsonObj.getString("marketPrice");
						partsEntity.name = jsonObj.getString("name");
						partsEntity.picUrl = jsonObj.getString("picUrl");
						partsEntity.productid = jsonObj.getString("productid");
						partsArr.add(partsEntity);
					}
					adapter.changeData(partsArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Undoes onLoadMore's increment so the next attempt retries the same page. For
				// example, if page 3 fails, mPageIndex goes back to 2 and the next load-more asks
				// for 3 again.
				mPageIndex--;
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}){
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	        	Map<String, String> params = new HashMap<String, String>();
	        	params.put("CITYID", Constants.CITY_ID);
	        	params.put("ID", mId);
	        	params.put("pageSize", "10");
				params.put("pageIndex", String.valueOf(mPageIndex));
				if (loginInfo!=null && loginInfo.buyerId!=null) {
					params.put("buyerId", loginInfo.buyerId);
				}
				Log.i(TAG, "PartsListActivity----pageIndex:"+String.valueOf(mPageIndex));
				
				Log.i(TAG, "PartsListActivity----changedatalist::params:"+params);
	        	return params;
	        }
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
	}
	
	
	/**
	 * Fetches the brand list for the city with M set to "1". Entries are appended to brandArr
	 * without clearing, and the only caller here is initData.
	 */
	private void getBrandInfo(){
		StringRequest stringRequest = new StringRequest(Request.Method.POST,NetWorkConfig.BRAND_FILTRATE,new Response.Listener<String>() {
			private BrandFiltrateEntity brandEntity;

			@Override
			public void onResponse(String response) {
				stopLoading();
				String s = "";
				try {
					s = new String(response.toString().getBytes("utf-8"), "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					JSONObject jsonObjects = new JSONObject(s);
					Log.i(TAG, "PartsListActivity  --brand jsonObjects:"+jsonObjects);
					JSONArray jsonArrs = jsonObjects.getJSONArray("Result");
					//在list中取到JSONObject对象
					for (int i=0;i<jsonArrs.length();i++) {
						JSONObject jsonObj = jsonArrs.getJSONObject(i);
						brandEntity = new BrandFiltrateEntity();
						brandEntity.setCode(jsonObj.getString("code"));
						brandEntity.setId(jsonObj.getString("id"));
						brandEntity.setName(jsonObj.getString("name"));
						brandArr.add(brandEntity);
					}
					// Code 1 builds the brand adapter first, then code 3 selects the brand that
					// matches the name passed in.
					Message message = handler.obtainMessage();
					message.what = 1;//1代表更新品牌ListView
					message.sendToTarget();
					Message message3 = handler.obtainMessage();
					message3.what = 3;//3代表定位已选品牌
					message3.sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopLoading();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}){
	        @Override
	        protected Map<String, String> getParams() throws AuthFailureError {
	        	Map<String, String> params = new HashMap<String, String>();
	        	params.put("CITYID", Constants.CITY_ID);
				params.put("M", "1");
	        	return params;
	        }
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		showLoading();
	}
	
	/**
	 * Ends both pull animations and stamps the current time. It runs right after a request is
	 * enqueued, not when its response arrives.
	 */
	private void onLoad() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(df.format(new Date()));
	}
	
	/**
	 * Created during field initialisation on the main thread, so every message code is handled on
	 * the UI thread. The codes are 0 to rebind the parts list, 1 to bind the brands, 2 to refresh
	 * data and the label, and 3 to locate the selected brand.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setListView();
					break;
				case 1:
					setBrandListView();
					break;
				case 2:
					adapter.changeData(partsArr);
					// With an empty mId the label is hidden. Otherwise it shows the name with the
					// loaded count, for example selectedName "X" with 10 parts reads "X(10)".
					if (mId.equals("")) {
						mRlSelected.setVisibility(View.GONE);
					}else {
						mTvSelected.setText(selectedName+"("+partsArr.size()+")");
						mRlSelected.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					// Every entry is checked, so if several brands share the name the last match
					// wins; if none match, mSiftPosition and mBrandId keep their previous values.
					for (int i=0;i<brandArr.size();i++) {
						if (selectedName.equals(brandArr.get(i).getName())) {
							mSiftPosition = i;
							mBrandId = brandArr.get(i).getId();
							Log.i(TAG, "PartsListActivity***********************selectedName:"+selectedName+"--mSiftPosition:"+mSiftPosition);
						}
					}
					break;
			}
		}
		
	};

	@Override
	public void onRefresh() {
		// After a 2000 ms delay, resets to page 1 and reloads. setListView rebinds the adapter to
		// the current partsArr before the new response arrives.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPageIndex = 1;
				getListInfos();
				setListView();
				onLoad();
			}
		}, 2000);
		
	}

	@Override
	public void onLoadMore() {
		// After a 2000 ms delay, advances to the next page and appends it; ChangeDataList's error
		// handler rolls the page back.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mPageIndex++;
				Log.i(TAG, "PartsListActivity---mPageIndex:"+String.valueOf(mPageIndex));
				ChangeDataList();
				onLoad();
			}
		}, 2000);
		
	}
	
	
}
