/*
 * Shows a paged grid of shops for the logged-in buyer, loaded from the allRecommendedShops
 * endpoint 20 at a time. onCreate requests the first page, and onCreateView wires the grid,
 * adapter and footer refresh. Each footer pull calls updateCompaniesByBuyer again, and onResponse
 * appends the parsed page to the data list the adapter reads. pageIndex is raised before each
 * request and lowered when that endpoint's response fails, so a retry asks for the same page. A
 * scroll listener shows a back-to-top view that smooth-scrolls the grid to position 0.
 */
package com.elvelin.yhj.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllRecommendedShopsActivityNew;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.adapter.RecommendedShopsAdapter;
import com.elvelin.yhj.entity.RecommendShopEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HasBoughtShopsFragment extends BaseFragment implements
		PullToRefreshView.OnFooterRefreshListener {
	
	private GridView gridView;
	private PullToRefreshView pullRefreshView;
	private View top;
	private TextView tv;
	/**
	 * Shared with the adapter and grown by appending each page; nothing in this class clears it.
	 */
	private List<RecommendShopEntity> data;
	
	private Gson gson;
	private RecommendedShopsAdapter adapter;
	/**
	 * Page number of the last request; it starts at 0, so the first request sends page 1.
	 */
	private int pageIndex;

	/**
	 * Set only when the host is AllRecommendedShopsActivityNew, and used as the context for the
	 * adapter and for launched intents.
	 */
	private AllRecommendedShopsActivityNew activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		data = new ArrayList<RecommendShopEntity>();
		// The first page is requested once per fragment instance, here rather than each time the
		// view is created.
		updateCompaniesByBuyer();
		Log.e("HasBoughtShopsFragment", "HasBoughtShopsFragment-oncreate...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("HasBoughtShopsFragment", "HasBoughtShopsFragment-onCreateView...");
		View view = inflater.inflate(R.layout.fragment_all_recommended_shops,
				container, false);
		initView(view);
		initListener();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof AllRecommendedShopsActivityNew){
			this.activity = (AllRecommendedShopsActivityNew) activity;
		}
	}
	
	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes data directly because the adapter is built over this same
				// list.
				RecommendShopEntity recommendShopEntity = data.get(position);
				Intent intent = new Intent(activity, SellerGoodsActivity.class);
				intent.putExtra("CompanyId", recommendShopEntity.companyId);
				startActivity(intent);
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 6 items visible out of 40, the back-to-top view appears once the
				// first visible item reaches 4. It stays hidden when every item fits on screen
				// (total equals visible) or fewer than 2 are visible.
				if (totalItemCount != visibleItemCount && visibleItemCount >= 2
						&& firstVisibleItem >= visibleItemCount - 2) {
					top.setVisibility(View.VISIBLE);
				} else {
					top.setVisibility(View.GONE);
				}
			}
		});
		top.setOnClickListener(new View.OnClickListener() {

			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				gridView.smoothScrollToPosition(0);
			}
		});
	}
	
	private void updateCompaniesByBuyer() {
		// When no one is logged in, nothing is sent, pageIndex stays unchanged and no loading
		// indicator appears.
		if (YHJApplication.hasLogined()) {
			// Raised before the parameters are built, so the first call sends "1", the next "2",
			// and so on.
			pageIndex++;
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("buyerId", YHJApplication.loginInfo.buyerId);
			requestParams.put("pageIndex", pageIndex + "");
			requestParams.put("pageSize", "20");
			// onResponse recognises the reply by this endpoint, which it compares as the response
			// tag.
			requestHelp.submitPost(false, NetWorkConfig.allRecommendedShops, requestParams);
			showLoading();
		}
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// Only successful responses tagged with this endpoint are parsed. A failed response for
		// this endpoint rolls back the page index and ends the footer refresh.
		if(responseEntity.status==200&&responseEntity.tag.equals(NetWorkConfig.allRecommendedShops)){
			resolveRecommendedShops(responseEntity.dataArray);
		} else if (NetWorkConfig.allRecommendedShops.equals(responseEntity.tag)) {
			pageIndex--;
			if (pullRefreshView != null) {
				pullRefreshView.onFooterRefreshComplete();
			}
		}
	}

	/**
	 * Gson needs the TypeToken to keep the List element type at runtime. Parsed shops are appended
	 * and the footer refresh is ended. An empty page also turns off load-more, so paging stops
	 * after the first page that comes back with no shops.
	 */
	private void resolveRecommendedShops(JSONArray dataArray) {
		TypeToken<List<RecommendShopEntity>> typeToken = 
				new TypeToken<List<RecommendShopEntity>>() {};
		List<RecommendShopEntity> newData = 
				gson.fromJson(dataArray.toString(), typeToken.getType());
		data.addAll(newData);
		adapter.notifyDataSetChanged();
		pullRefreshView.onFooterRefreshComplete();
		// Only an empty page ends paging. A short page, say 7 shops, leaves load-more on, and the
		// next pull then asks for a page that comes back empty.
		if(newData.size()==0){
			pullRefreshView.setEnablePullLoadMoreDataStatus(false);
			pullRefreshView.onFooterRefreshComplete(0);
		}
		
	}

	/**
	 * The adapter wraps data, so the later addAll plus notifyDataSetChanged shows new pages. tv is
	 * displayed while data is empty, and only the footer (load-more) refresh is enabled.
	 */
	private void initView(View view) {
		gridView = (GridView)view.findViewById(R.id.gridView);
		tv = (TextView)view.findViewById(R.id.tv);
		top = view.findViewById(R.id.top);
		pullRefreshView = (PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		adapter = new RecommendedShopsAdapter(activity, data);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(tv);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setOnFooterRefreshListener(this);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull fetches the next page through the same request path.
		updateCompaniesByBuyer();
	}
}
