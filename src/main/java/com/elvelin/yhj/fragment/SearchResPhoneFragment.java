/*
 * Shows a paged list of phone products that match the host search activity's keyword, with sort
 * orders the user can toggle. updateData and onLoadMore post a keyword search for pages of 10. The
 * reply is parsed in resovleresponseEntity, which appends each product to two lists: data, which
 * the adapter shows, and backData, which keeps arrival order. After every page, initOrderData
 * reapplies the chosen order. Taps on the sum, time and price headers go from onClick to
 * orderData, which flips between ascending and descending for the same header. pageIndex is shared
 * by all these paths and is stepped back when a page fails, so the next load-more asks for that
 * page again.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SearchResultActivity;
import com.elvelin.yhj.adapter.SearchResPhoneAdapter;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.SearchResPhoneEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SearchPhonePriceComparator;
import com.elvelin.yhj.utils.SearchPhoneTimeComparator;
import com.elvelin.yhj.view.listview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResPhoneFragment extends BaseFragment implements
		XListView.IXListViewListener, View.OnClickListener {
	private static final String TAG = "SearchResPhoneFragment";
	private SearchResultActivity activity;
	private XListView mLv;
	private SearchResPhoneAdapter adapter;
	private TextView mTips;// 提示：共为您找到了**结果
	/**
	 * Set to this fragment in onCreateView, so it stays null until the view is first created.
	 */
	public SearchResPhoneFragment instances;
	/**
	 * One-based number of the last requested page. updateData() resets it to 1 and onLoadMore
	 * raises it.
	 */
	private int pageIndex = 1;
	/**
	 * Rows the adapter shows, in the currently selected order.
	 */
	private List<SearchResPhoneEntity> data = new ArrayList<SearchResPhoneEntity>();
	/**
	 * Holds the same entity objects as data, always in arrival order. The sum orders are rebuilt
	 * from it.
	 */
	private List<SearchResPhoneEntity> backData = new ArrayList<SearchResPhoneEntity>();// 缓存数据
	private View orderChoices;
	private View mPhonesOrderSum;
	private View mPhonesOrderTime;
	private View mPhonesOrderPrice;
	private View mPhonesOrderSelect;
	private View ivUpSum;
	private View ivDownSum;
	private View ivUpPrice;
	private View ivDownPrice;
	private View ivUpTime;
	private View ivDownTime;
	/**
	 * Id of the selected arrow view. It is also the sort key read by initOrderData and orderData.
	 */
	private int selectedOrder;// 已经选择的排序
	private SearchPhoneTimeComparator timeComparator = new SearchPhoneTimeComparator();
	private SearchPhonePriceComparator priceComparator = new SearchPhonePriceComparator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_res_phone, null);
		instances = this;
		initView(view);
		initData();
		setListener();
		// Requests page 1 at once, so activity must already have been set by onAttach.
		updateData();// 初始化数据
		return view;
	}

	private void initData() {
		adapter = new SearchResPhoneAdapter(activity);
		mLv.setPullRefreshEnable(false);// 禁用下拉刷新
		mLv.setXListViewListener(this);
		mLv.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// For any other host, activity stays null, yet updateData and the adapter both read it.
		if (activity instanceof SearchResultActivity) {
			this.activity = (SearchResultActivity) activity;
		}
	}

	public void updateData() {
		pageIndex = 1;// 默认访问第一页,避免数据错误
		// Always restarts at page 1 with 10 rows. The parser's first-page branch then clears the
		// old rows.
		updateData(pageIndex, 10);
	}

	public void updateData(int pageIndex, int pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("KEYWORD", activity.mSearch_name);
		params.put("CITYID", Constants.CITY_ID + "");
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		params.put("type", "1");
		// buyerId is sent only for a logged-in user.
		if (YHJApplication.hasLogined()) {
			params.put("buyerId", YHJApplication.loginInfo.buyerId);
		}
		requestHelp.submitPost(false, NetWorkConfig.SEARCH_KEYWORD, params);
		this.showLoading();
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		this.stopLoading();
		if (responseEntity.status == 200) {
			resovleresponseEntity(responseEntity.dataObj);
		} else {
			this.show(responseEntity.desc);
			// If page 3 fails, pageIndex drops back to 2 and the next onLoadMore requests page 3
			// again. Page 1 is never stepped below 1.
			if (pageIndex > 1) {
				pageIndex--;// 本页加载失败,下次重新加载该页
			}
			mLv.stopLoadMore();
		}
	}

	private void resovleresponseEntity(JSONObject dataObj) {
		// Size before this page is added, used to roll back the rows this page appended if parsing
		// fails.
		int kept = backData.size();
		try {
			String count = dataObj.getString("count");
			activity.setPhoneNum(count);
			// A first page replaces the lists instead of appending to them.
			if (pageIndex == 1) {
				data.clear();
				backData.clear();
				mLv.setPullLoadEnable(true);// 重新允许加载更多
			}
			JSONArray resultList = dataObj.getJSONArray("resultList");
			JSONObject resultjsonObject;
			for (int i = 0, length = resultList.length(); i < length; i++) {
				resultjsonObject = resultList.getJSONObject(i);
				JSONObject keyProductJSONObject = resultjsonObject
						.getJSONObject("key_product");
				String productName = keyProductJSONObject.getString("rroName");
				String pricePermission = keyProductJSONObject
						.getString("pricePermission");
				// Optional fields fall back to an empty string. A missing field read with
				// getString throws JSONException and aborts the rest of the page.
				String mallPrice = keyProductJSONObject.optString("mallPrice");
				String companyName = keyProductJSONObject
						.getString("companyName");
				String productId = keyProductJSONObject.getString("productId");
				String upTime = keyProductJSONObject.optString("upTime");
				String characterColorImageUrl = keyProductJSONObject
						.optString("characterColorImageUrl");

				SearchResPhoneEntity product = new SearchResPhoneEntity();
				product.productName = productName;
				product.pricePermission = pricePermission;
				product.companyName = companyName;
				product.mallPrice = mallPrice;
				product.characterColorImageUrl = characterColorImageUrl;
				product.productId = productId;
				product.upTime = upTime;
				data.add(product);
				// The same object goes into both lists, so a change to an entity, such as the
				// mallPrice reset, shows in both.
				backData.add(product);
			}
			// A full page of 10 means there may be more. A page of 7 switches load-more off.
			mLv.setPullLoadEnable(resultList.length() >= 10);// 是否还有下一页
			mLv.stopLoadMore();
			// New rows were appended at the tail, so the selected order is applied again before
			// the adapter gets the list.
			initOrderData();// 初始化顺序
			adapter.changeData(data);
		} catch (JSONException e) {
			e.printStackTrace();
			if (pageIndex > 1) {
				// The exception comes from the loop, before any sorting, so this page's rows sit
				// after index kept in both lists. They are cut off there.
				data.subList(kept, data.size()).clear();
				backData.subList(kept, backData.size()).clear();
				pageIndex--;// 本页解析失败,下次重新加载该页
			}
			mLv.stopLoadMore();
		}
	}

	/**
	 * Reapplies selectedOrder after a page arrives and leaves the header selection as it is.
	 * Ascending sum needs no work because data is already in arrival order.
	 */
	private void initOrderData() {
		// 已经选择的排序
		switch (selectedOrder) {
		case R.id.iv_up_sum:
			break;
		case R.id.iv_down_sum:
			// Rebuilt from backData because data holds an earlier reversal with the new rows at
			// its tail.
			data.clear();
			data.addAll(backData);
			Collections.reverse(data);
			break;
		case R.id.iv_up_time:
			Collections.sort(data, timeComparator);
			break;
		case R.id.iv_down_time:
			Collections.sort(data, timeComparator);
			Collections.reverse(data);
			break;
		case R.id.iv_up_price:
			// When the user is not logged in, the price order is simply not applied.
			// pricePermissionCheck shows the message.
			if (pricePermissionCheck()) {
				Collections.sort(data, priceComparator);
			}
			break;
		case R.id.iv_down_price:
			if (pricePermissionCheck()) {
				Collections.sort(data, priceComparator);
				Collections.reverse(data);
			}
			break;
		}
	}

	/**
	 * Applies a user-chosen order to data, moves the selected state from the old arrow to the new
	 * one, and refreshes the list.
	 */
	private void orderData(int selectedOrder) {
		switch (selectedOrder) {
		case R.id.iv_up_sum:
			data.clear();
			data.addAll(backData);
			break;
		case R.id.iv_down_sum:
			data.clear();
			data.addAll(backData);
			Collections.reverse(data);
			break;
		case R.id.iv_up_time:
			Collections.sort(data, timeComparator);
			break;
		case R.id.iv_down_time:
			Collections.sort(data, timeComparator);
			Collections.reverse(data);
			break;
		case R.id.iv_up_price:
			if (pricePermissionCheck()) {
				Collections.sort(data, priceComparator);
			} else {
				// Returns before the selection code, so the arrows and selectedOrder keep their
				// previous state.
				return;
			}
			break;
		case R.id.iv_down_price:
			if (pricePermissionCheck()) {
				Collections.sort(data, priceComparator);
				Collections.reverse(data);
			} else {
				return;
			}
			break;
		}
		// Reads the field before it is overwritten, so the old arrow is the one cleared.
		orderChoices.findViewById(this.selectedOrder).setSelected(false);
		orderChoices.findViewById(selectedOrder).setSelected(true);
		this.selectedOrder = selectedOrder;
		adapter.notifyDataSetChanged();
	}

	/**
	 * 未登录用户不允许按价格排序；无价格权限的商品价格置为0
	 * 
	 * @return 是否允许按价格排序
	 */
	private boolean pricePermissionCheck() {
		if (YHJApplication.hasLogined()) {
			for (SearchResPhoneEntity searchResPhoneEntity : data) {
				// An item whose pricePermission is "1" gets mallPrice "0" and sorts as price zero.
				// The change stays on the shared entity.
				if (Double.parseDouble(searchResPhoneEntity.pricePermission) != 0) {// 无权限查看价格
					searchResPhoneEntity.mallPrice = "0";
				}
			}
			return true;
		} else {
			this.show("您尚未登录,无法进行价格排序");
			return false;
		}
	}

	private void setListener() {
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one, so the first data row is expected at list position 1.
				SearchResPhoneEntity searchResPhoneEntity = data
						.get(position - 1);
				Intent intent = new Intent(SearchResPhoneFragment.this
						.getActivity(), ProductDetailActivity.class);
				intent.putExtra("productId", searchResPhoneEntity.productId);
				startActivity(intent);

			}
		});
		mPhonesOrderSum.setOnClickListener(this);
		mPhonesOrderTime.setOnClickListener(this);
		mPhonesOrderPrice.setOnClickListener(this);
	}

	private void initView(View view) {
		mLv = (XListView) view.findViewById(R.id.search_result_lv_phone);
		mTips = (TextView) view.findViewById(R.id.search_res_phone_tips);

		orderChoices = view.findViewById(R.id.orderChoices);
		mPhonesOrderSum = view.findViewById(R.id.phone_details_rl_sum);
		mPhonesOrderTime = view.findViewById(R.id.phone_details_rl_time);
		mPhonesOrderPrice = view.findViewById(R.id.phone_details_rl_price);
		mPhonesOrderSelect = view.findViewById(R.id.phone_details_rl_select);
		ivUpSum = view.findViewById(R.id.iv_up_sum);
		ivDownSum = view.findViewById(R.id.iv_down_sum);
		ivUpTime = view.findViewById(R.id.iv_up_time);
		ivDownTime = view.findViewById(R.id.iv_down_time);
		ivUpPrice = view.findViewById(R.id.iv_up_price);
		ivDownPrice = view.findViewById(R.id.iv_down_price);
		// Starts in ascending sum order, which matches arrival order.
		ivUpSum.setSelected(true);// 初始化选择
		selectedOrder = R.id.iv_up_sum;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Advanced before the request and stepped back in onResponse if the page fails.
		pageIndex++;
		updateData(pageIndex, 10);
	}

	@Override
	public void onClick(View v) {
		// Tapping the header that is already ascending switches it to descending. Any other state,
		// including descending, goes back to ascending.
		if (mPhonesOrderSum == v) {
			if (selectedOrder == R.id.iv_up_sum) {
				orderData(R.id.iv_down_sum);
			} else {
				orderData(R.id.iv_up_sum);

			}
		} else if (mPhonesOrderTime == v) {
			if (selectedOrder == R.id.iv_up_time) {
				orderData(R.id.iv_down_time);
			} else {
				orderData(R.id.iv_up_time);

			}
		} else if (mPhonesOrderPrice == v) {
			if (selectedOrder == R.id.iv_up_price) {
				orderData(R.id.iv_down_price);
			} else {
				orderData(R.id.iv_up_price);

			}
		}
	}
}
