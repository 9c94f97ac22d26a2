/*
 * Shows a paged list of phone models from the server, with a side drawer of brands that filters
 * the list and a search box that replaces the list with keyword results. getListInfos loads the
 * page at mPageIndex and replaces the list; ChangeDataList loads the next page and appends it;
 * searchPhones replaces the list with search hits. All three fill the shared phoneArr. Replies
 * from getListInfos and searchPhones go through the handler, which rebuilds or refreshes the
 * adapter. initData queues requests before initView finds the views, but Volley delivers replies
 * on the main thread, so they run only after onCreate returns.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Context;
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
import com.elvelin.yhj.adapter.PhoneTypeListAdapter;
import com.elvelin.yhj.entity.BrandFiltrateEntity;
import com.elvelin.yhj.entity.HistorySearchInfo;
import com.elvelin.yhj.entity.SearchResPhoneEntity2;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.model.MyDao;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.TextUtils;
import com.elvelin.yhj.view.EditTextWithDel;
import com.elvelin.yhj.view.listview.XListView;
import com.elvelin.yhj.view.listview.XListView.IXListViewListener;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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

/**
 * 型号列表的activity
 */

public class PhoneTypeListActivity extends BaseActivity implements
		IXListViewListener {

	private static final String TAG = "PhoneTypeListActivity";

	/**
	 * Rows shown in mLv. getListInfos and searchPhones clear it and ChangeDataList appends to it.
	 * Row clicks index it at position minus one.
	 */
	private ArrayList<SearchResPhoneEntity2> phoneArr = new ArrayList<SearchResPhoneEntity2>();
	/**
	 * Brand rows for the drawer. getBrandInfo's reply only ever appends to this list.
	 */
	private ArrayList<BrandFiltrateEntity> brandArr = new ArrayList<BrandFiltrateEntity>();

	private DrawerLayout mDrawerLayout;
	// 返回按钮
	private TextView mBack;
	// 列表
	private XListView mLv;
	// 品牌筛选列表
	private ListView mBrandLv;
	// 更多品牌按钮
	private Button mSift;
	// 品牌筛选抽屉中的布局
	private RelativeLayout mRl;
	/**
	 * Bar that shows the chosen brand and its row count. The handler hides it while BRANDID is
	 * empty.
	 */
	private RelativeLayout mRlSelected;
	private TextView mTvSelected;
	private EditTextWithDel mEtSearch;
	// 确定按钮
	private Button mOK;

	/**
	 * Kept as the context for both adapters.
	 */
	private Activity activity;
	private BrandTypeListAdapter brandAdapter;
	private PhoneTypeListAdapter adapter;

	// 从首页传过来的品牌ID，默认为空，之后是点击品牌后得到的ID
	private String BRANDID = "";
	// 选中的品牌名称
	private String selectedName = "";

	// 列表加载需要的参数
	private int mPageIndex = 1;
	/**
	 * Only used to delay refresh and load-more work by 2000 ms.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Writes search history rows.
	 */
	private MyDao dao;
	/**
	 * Index of the highlighted brand row. It starts at 0, is set on each brand click, and is
	 * reapplied every time the drawer opens.
	 */
	private int mSiftPosition;
	// 输入框中内容
	private String search_name;

	/**
	 * setBrandListView must create brandAdapter here, because getBrandInfo's reply calls
	 * notifyDataSetChanged on it once onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_type_list);
		activity = this;
		initData();
		initView();
		setBrandListView();
		setListener();

	}

	private void initData() {
		dao = new MyDao(this);
		// 接受从 首页的品牌ID
		BRANDID = getIntent().getStringExtra("BRANDID");
		// Highlights the first brand row until the user picks another.
		mSiftPosition = 0;
		getListInfos();
		getBrandInfo();

	}

	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.phone_type_drawerlayout);
		mBack = (TextView) findViewById(R.id.phone_type_list_back);
		mLv = (XListView) findViewById(R.id.phone_type_list_lv);
		// Pull-to-load starts enabled; searchPhones turns it off and getListInfos turns it back
		// on.
		mLv.setPullLoadEnable(true);
		mLv.setXListViewListener(this);
		mLv.setDivider(getResources().getDrawable(R.drawable.line));
		mLv.setDividerHeight(1);
		mBrandLv = (ListView) findViewById(R.id.phone_type_list_brand_lv);
		mSift = (Button) findViewById(R.id.phone_type_list_sift);
		mRl = (RelativeLayout) findViewById(R.id.phone_type_list_rl);
		mRlSelected = (RelativeLayout) findViewById(R.id.phone_list_rl2);
		mTvSelected = (TextView) findViewById(R.id.phone_type_list_selected);
		mEtSearch = (EditTextWithDel) findViewById(R.id.phone_type_list_search);

	}

	/**
	 * 设置型号列表的适配器
	 */
	protected void setListView() {
		// Builds a new adapter over phoneArr on each call rather than refreshing the existing one.
		adapter = new PhoneTypeListAdapter(phoneArr, activity);
		mLv.setAdapter(adapter);
	}

	/**
	 * 设置品牌列表的适配器
	 */
	protected void setBrandListView() {
		brandAdapter = new BrandTypeListAdapter(brandArr, activity);
		mBrandLv.setAdapter(brandAdapter);
	}

	/**
	 * 控件的监听事件
	 */
	private void setListener() {
		// 返回
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden through the decor view's window token; peekDecorView can
				// return null, so that case skips the hide.
				finish();
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}

			}
		});

		// 点击了品牌筛选则打开品牌列表同时更新需要变颜色的状态
		mSift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The drawer is rebuilt with the saved index so the last chosen brand stays
				// highlighted.
				mDrawerLayout.openDrawer(mRl);
				brandAdapter.updata(mSiftPosition);

			}
		});
		// 进入搜索结果页（列表有头部，位置需减1）
		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PhoneTypeListActivity.this,
						SearchResultActivity.class);
				// For example, tapping the first model row arrives as position 1 and sends
				// phoneArr[0]'s model name as the search keyword.
				intent.putExtra("search_name",
						phoneArr.get(arg2 - 1).getModelName());
				startActivity(intent);
			}
		});
		// 点击了品牌从品牌列表中选择一个则更新数据请求同时更新品牌适配器的颜色
		mBrandLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				// The brand id and name are read from the tapped row's own text views, not from
				// brandArr.
				TextView mTvId = (TextView) view
						.findViewById(R.id.type_list_filtrate_id);
				TextView mTvName = (TextView) view
						.findViewById(R.id.type_list_filtrate_name);
				String mId = mTvId.getText().toString();
				String mName = mTvName.getText().toString();
				mSiftPosition = postion;
				brandAdapter.updata(postion);
				// The new id feeds getParams of later list and search requests, and selectedName
				// labels the selection bar.
				BRANDID = mId;
				selectedName = mName;
				// A new brand starts again from its first page.
				mPageIndex = 1;
				getListInfos();
				mDrawerLayout.closeDrawer(mRl);

			}
		});

		/**
		 * 点击以后收缩进入搜索列表的edittext
		 */
		mEtSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// search_name stays in the field so searchPhones' getParams can read it when the
				// request body is built.
				search_name = mEtSearch.getText().toString().trim();
				if (TextUtils.isNull(search_name)) {
					Toast.makeText(PhoneTypeListActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT)
							.show();

				} else {
					// Timestamp text such as 2000-01-31 13:05:09 is stored with the history row.
					String search_time = DateFormat.format(
							"yyyy-MM-dd HH:mm:ss", Calendar.getInstance()
									.getTime()).toString();

					HistorySearchInfo historyInfo = new HistorySearchInfo();
					historyInfo.setSearch_name(search_name);
					historyInfo.setSearch_time(search_time);
					// 1表示为型号搜索历史
					historyInfo.setSearch_type("1");
					// The history row is saved before the request is queued, so a search whose
					// request fails still appears in history.
					dao.insertSearch(historyInfo);
					searchPhones();

					// 点击搜索后软键盘的收回
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only when the input method is active for this window.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

					}
				

			}
				// Returning true consumes the editor action whether the text was empty or a search
				// ran.
				return true;
			}
		});

	}

	/**
	 * 获取型号列表
	 */
	private void getListInfos() {
		// Loads one page of models for the current brand and city and replaces phoneArr with it.
		StringRequest stringRequest = new StringRequest(Method.POST,
				NetWorkConfig.PHONE_LIST, new Listener<String>() {
					private SearchResPhoneEntity2 phoneEntity;

					@Override
					public void onResponse(String response) {
						// Stopped on both the reply path and the error path, so the indicator
						// shown after queuing ends either way.
						stopLoading();
						String s = "";
						try {
							// If UTF-8 were unsupported, s would stay empty, and new
							// JSONObject("") would throw into the catch below.
							s = new String(response.toString().getBytes(
									"utf-8"), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						try {
							JSONObject jsonObject = new JSONObject(s);
							JSONArray jsonArrs = jsonObject
									.getJSONArray("Result");
							// The list is cleared only after "Result" parsed, so a malformed reply
							// leaves the current rows in place.
							phoneArr.clear();
							// Re-enabled here because a keyword search turns pull-to-load off.
							mLv.setPullLoadEnable(true);
							for (int i = 0; i < jsonArrs.length(); i++) {
								JSONObject jsonObj = jsonArrs.getJSONObject(i);
								phoneEntity = new SearchResPhoneEntity2();
								// getString throws when a key is missing; rows added before that
								// stay in phoneArr, but neither handler message is sent.
								phoneEntity.setModelName(jsonObj
										.getString("modelName"));
								phoneEntity.setModelImageUrl(jsonObj
										.getString("modelImageUrl"));
								phoneEntity.setModelId(jsonObj
										.getString("modelId"));
								phoneEntity.setBrandName(jsonObj
										.getString("brandName"));
								phoneArr.add(phoneEntity);
							}

							// Message 0 builds a fresh adapter and message 2 then refreshes it and
							// updates the selection bar; the handler handles them in the order
							// they were sent.
							Message message = handler.obtainMessage();
							message.what = 0;
							message.sendToTarget();
							// 用于刷新型号列表数据
							Message message1 = handler.obtainMessage();
							message1.what = 2;
							message1.sendToTarget();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the list and page index are left as they were.
						stopLoading();
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// getParams runs when Volley builds the request body, so it reads BRANDID and
				// mPageIndex at that point. For example, brand "7" on page 3 posts BRANDID=7,
				// pageSize=10, pageIndex=3.
				Map<String, String> params = new HashMap<String, String>();
				params.put("CITYID", Constants.CITY_ID);
				params.put("BRANDID", BRANDID);
				params.put("pageSize", "10");
				params.put("pageIndex", mPageIndex + "");

				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		// The loading indicator is shown after queuing and cleared in either callback.
		showLoading();
	}

	/**
	 * 加载下一页型号列表数据并追加到列表中
	 */
	private void ChangeDataList() {
		// Appends the page at mPageIndex to phoneArr without clearing it and notifies the adapter
		// when the reply arrives. It posts no handler message and does not call stopLoading.
		StringRequest stringRequest = new StringRequest(Method.POST,
				NetWorkConfig.PHONE_LIST, new Listener<String>() {
					private SearchResPhoneEntity2 phoneEntity;

					@Override
					public void onResponse(String response) {
						String s = "";
						try {
							s = new String(response.toString().getBytes(
									"utf-8"), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						try {
							JSONObject jsonObject = new JSONObject(s);
							JSONArray jsonArrs = jsonObject
									.getJSONArray("Result");
							for (int i = 0; i < jsonArrs.length(); i++) {
								JSONObject jsonObj = jsonArrs.getJSONObject(i);
								phoneEntity = new SearchResPhoneEntity2();
								phoneEntity.setModelName(jsonObj
										.getString("modelName"));
								phoneEntity.setModelImageUrl(jsonObj
										.getString("modelImageUrl"));
								phoneEntity.setModelId(jsonObj
										.getString("modelId"));
								phoneEntity.setBrandName(jsonObj
										.getString("brandName"));
								// New rows go after the existing ones, so page 2's ten rows follow
								// page 1's ten.
								phoneArr.add(phoneEntity);
							}
							// The existing adapter is refreshed in place, which keeps the scroll
							// position.
							adapter.changeData(phoneArr);
						} catch (JSONException e) {
							// Undoes onLoadMore's increment so the next pull asks for the same
							// page again.
							mPageIndex--;
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Same rollback as the parse failure, so a failed page 2 is retried as
						// page 2.
						mPageIndex--;
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("CITYID", Constants.CITY_ID);
				params.put("BRANDID", BRANDID);
				params.put("pageSize", "10");
				params.put("pageIndex", mPageIndex + "");

				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

	}

	/**
	 * 获取品牌列表
	 */
	private void getBrandInfo() {
		// Fetches the brand list for the drawer, posting the city and M=0.
		StringRequest stringRequest = new StringRequest(Method.POST,
				NetWorkConfig.BRAND_FILTRATE, new Listener<String>() {
					private BrandFiltrateEntity brandEntity;

					@Override
					public void onResponse(String response) {
						stopLoading();

						String s = "";
						try {
							s = new String(response.toString().getBytes(
									"utf-8"), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						try {
							JSONObject jsonObject = new JSONObject(s);
							JSONArray jsonArrs = jsonObject
									.getJSONArray("Result");
							// Each brand row needs code, id and name; a missing key stops the
							// loop, and the rows already added stay in brandArr.
							for (int i = 0; i < jsonArrs.length(); i++) {
								JSONObject jsonObj = jsonArrs.getJSONObject(i);
								brandEntity = new BrandFiltrateEntity();
								brandEntity.setCode(jsonObj.getString("code"));
								brandEntity.setId(jsonObj.getString("id"));
								brandEntity.setName(jsonObj.getString("name"));
								brandArr.add(brandEntity);
							}

							// brandArr is never cleared, so each reply extends the drawer list.
							brandAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopLoading();
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("CITYID", Constants.CITY_ID);
				params.put("M", "0");
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
		showLoading();
	}

	/**
	 * Searches by keyword within the current brand and puts only the "SJ" array of the "Result"
	 * object into phoneArr.
	 */
	protected void searchPhones() {

		StringRequest stringRequest = new StringRequest(Method.POST,
				NetWorkConfig.SEARCH_KEYWORD, new Listener<String>() {
					SearchResPhoneEntity2 phonesEntity;

					@Override
					public void onResponse(String response) {
						String s = "";
						try {
							s = new String(response.toString().getBytes(
									"utf-8"), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						try {
							JSONObject jsonObject = new JSONObject(s);
							JSONObject resultObject = jsonObject
									.getJSONObject("Result");
							JSONArray jsonArrSJs = resultObject
									.getJSONArray("SJ");
							// Clearing happens only after both "Result" and "SJ" parsed.
							phoneArr.clear();
							// Pull-to-load is disabled so onLoadMore cannot append brand pages to
							// search hits.
							mLv.setPullLoadEnable(false);
							// 对手机的解析（只取结果中的手机）
							for (int i = 0; i < jsonArrSJs.length(); i++) {
								phonesEntity = new SearchResPhoneEntity2();
								JSONObject objSJ = jsonArrSJs.getJSONObject(i);
								phonesEntity.setModelName(objSJ
										.getString("modelName"));
								phonesEntity.setModelImageUrl(objSJ
										.getString("modelImageUrl"));
								phonesEntity
										.setModelId(objSJ.getString("modelId"));
								phonesEntity.setModelBrandId(objSJ
										.getString("modelBrandId"));
								phonesEntity.setModelCode(objSJ
										.getString("modelCode"));
								phonesEntity.setCategoryId(objSJ
										.getString("categoryId"));
								phonesEntity.setBrandName(objSJ
										.getString("brandName"));

								// Search rows also carry brand id, code and category, which
								// getListInfos rows do not set.
								phoneArr.add(phonesEntity);
							}

							Log.i(TAG,
									"PhoneTypeListActivity  searchPhones--phoneArr:"
											+ phoneArr.toString());
							// Only message 0 is sent, so the selection bar keeps the text from the
							// last brand load.
							Message message = handler.obtainMessage();
							message.what = 0;
							message.sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("CITYID", Constants.CITY_ID);
				// BRANDID narrows the search to the selected brand.
				params.put("KEYWORD", search_name);
				params.put("BRANDID", BRANDID);// 品牌id
				Log.i(TAG, "PhoneTypeListActivity   searchParts:--Constants.SEARCH_KEYWORD:"
								+ NetWorkConfig.SEARCH_KEYWORD
								+ "--CITYID:"
								+ Constants.CITY_ID
								+ "--KEYWORD:"
								+ search_name
								+ "--BRANDID:"
								+ BRANDID);
				return params;
			}
		};
		VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

	}

	/**
	 * 刷新型号列表的操作
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, where it was created, so it can touch the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setListView();
				break;
			case 1:
				setBrandListView();
				break;
			case 2:
				// Needs the adapter that message 0 created just before.
				adapter.changeData(phoneArr);
				// For example, a chosen brand "X" with 10 rows loaded shows "X(10)"; the count is
				// the rows loaded so far, not a server total.
				if (BRANDID.equals("")) {
					mRlSelected.setVisibility(View.GONE);
				} else {
					mRlSelected.setVisibility(View.VISIBLE);
					mTvSelected.setText(selectedName + "("
							+ phoneArr.size() + ")");
				}

				break;
			}
		}
	};

	/**
	 * 结束型号列表的刷新和加载更多
	 */
	private void onLoad() {
		// Called right after a request is queued, so both indicators stop before the reply
		// arrives.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mLv.stopRefresh();
		mLv.stopLoadMore();
		mLv.setRefreshTime(df.format(new Date()));

	}

	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 每次刷新前状态重置到第一页
				mPageIndex = 1;
				getListInfos();
				// Rebuilds the adapter over whatever phoneArr holds before getListInfos' reply
				// arrives.
				setListView();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// The next page is requested 2000 ms after the pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 上拉一次则+1
				mPageIndex++;
				Log.i(TAG, "PhoneTypeListActivity---mPageIndex:"
						+ String.valueOf(mPageIndex));
				// ChangeDataList reads mPageIndex when its body is built, after this increment, so
				// page 1 is followed by a request for page 2.
				ChangeDataList();
				onLoad();
			}
		}, 2000);
	}
}
