/*
 * Lists shops matching a keyword in a grid, with paging driven by the footer. searchCompanies
 * reads the host activity's search box, resets paging and requests the first page. Each footer
 * pull asks for the next page of 20 through updateSearchCompanies. Replies tagged as company
 * searches are decoded with Gson in resolveRecommendedShops and appended to data, the list the
 * adapter was built with. pageIndex goes up before each request and back down when a request
 * fails, and load-more is switched off once a page comes back empty.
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
import com.elvelin.yhj.global.Constants;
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

public class SearchResultShopsFragment extends BaseFragment implements
		PullToRefreshView.OnFooterRefreshListener {
	private GridView gridView;
	private TextView tv;
	private View top;

	private Gson gson;

	private List<RecommendShopEntity> data;
	private RecommendedShopsAdapter adapter;
	private int pageIndex;
	/**
	 * Chosen once in onCreate, so a later login does not change the city used by searches.
	 */
	private String cityCode;
	private PullToRefreshView pullRefreshView;
	private AllRecommendedShopsActivityNew activity;
	private String searchContentText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		data = new ArrayList<RecommendShopEntity>();
		if (!YHJApplication.hasLogined()) {
			cityCode = Constants.CITY_ID;
		} else {
			cityCode = YHJApplication.loginInfo.cityId;
		}
		Log.e("SearchResultShopsFragment", "SearchResultShopsFragment-oncreate...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SearchResultShopsFragment", "SearchResultShopsFragment-onCreateView...");
		View view = inflater.inflate(R.layout.fragment_all_recommended_shops,
				container, false);
		initView(view);
		initListener();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AllRecommendedShopsActivityNew) {
			this.activity = (AllRecommendedShopsActivityNew) activity;
		}
	}

	private void initListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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
				// Shows the back-to-top button only when the grid cannot show every item at once
				// and has scrolled far enough. With 6 items visible, it appears once the first
				// visible index reaches 4.
				if (totalItemCount != visibleItemCount && visibleItemCount >= 2
						&& firstVisibleItem >= visibleItemCount - 2) {
					top.setVisibility(View.VISIBLE);// 回到顶部
				} else {
					top.setVisibility(View.GONE);
				}
			}
		});
		top.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				gridView.smoothScrollToPosition(0);
			}
		});
	}

	public void searchCompanies() {
		// Starts at 0 because updateSearchCompanies increments before sending, so the first
		// request asks for page 1.
		pageIndex = 0;
		data.clear();
		searchContentText = activity.getSearchContent().getText().toString()
				.trim();
		// Blank text sends no request. The cleared list plus notifyDataSetChanged lets the grid
		// show its empty view.
		if (!"".equals(searchContentText)) {
			pullRefreshView.onFooterRefreshComplete(1);
			updateSearchCompanies();
		} else {
			pullRefreshView.onFooterRefreshComplete(0);
			adapter.notifyDataSetChanged();
		}
	}

	private void updateSearchCompanies() {
		pageIndex++;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("cityId", cityCode);
		requestParams.put("keyWord", searchContentText);
		requestParams.put("pageIndex", new StringBuilder(String
				.valueOf(pageIndex)).toString());
		requestParams.put("pageSize", "20");
		requestHelp.submitPost(false, NetWorkConfig.searchCompany,
				requestParams);
		this.showLoading();
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		this.stopLoading();
		// Responses with another tag are ignored. An error status for the search completes the
		// footer and steps the page back. The loading indicator is still stopped.
		if (responseEntity.status == 200
				&& responseEntity.tag.equals(NetWorkConfig.searchCompany)) {
			resolveRecommendedShops(responseEntity.dataArray);
		} else if (responseEntity.tag.equals(NetWorkConfig.searchCompany)) {
			// Lets the next footer pull request the same page again.
			pageIndex--;
			pullRefreshView.onFooterRefreshComplete();
		}
	}

	private void resolveRecommendedShops(JSONArray dataArray) {
		TypeToken<List<RecommendShopEntity>> typeToken = new TypeToken<List<RecommendShopEntity>>() {
		};
		// Parses the whole array into entities with Gson. The page is then appended, never
		// replaced, because searchCompanies has already cleared data for a new search.
		List<RecommendShopEntity> newData = gson.fromJson(
				dataArray.toString(), typeToken.getType());
		data.addAll(newData);
		adapter.notifyDataSetChanged();
		pullRefreshView.onFooterRefreshComplete();
		// An empty page ends paging by turning load-more off. Any rows it returns turn load-more
		// back on.
		if (newData.size() == 0) {
			pullRefreshView.onFooterRefreshComplete(0);
			pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		} else {
			pullRefreshView.setEnablePullLoadMoreDataStatus(true);
		}
	}

	private void initView(View view) {
		gridView = (GridView) view.findViewById(R.id.gridView);
		tv = (TextView) view.findViewById(R.id.tv);
		top = view.findViewById(R.id.top);
		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullRefreshView);

		// The adapter is built with the data list itself, so appending to data and calling
		// notifyDataSetChanged updates the grid.
		adapter = new RecommendedShopsAdapter(activity, data);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(tv);
		// Pull-down refresh is off, and load-more stays off until a search returns results.
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.onFooterRefreshComplete(0);
		pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		pullRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the next page for the current keyword and city.
		updateSearchCompanies();
	}
}
