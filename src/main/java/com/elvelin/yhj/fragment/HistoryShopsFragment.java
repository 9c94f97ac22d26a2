/*
 * Shows the shops the current buyer has viewed, newest first, by paging local greenDAO history
 * rows 20 at a time and asking the allRecommendedShops endpoint for those companies' details.
 * onCreateView builds the grid, then initData builds the history query for the buyer, resets
 * paging and loads page one. Each footer pull calls updateCompaniesByHistory, which moves the
 * query offset and posts that page's company ids as one comma-separated value. onResponse appends
 * the parsed shops to the list shared with the adapter. When the history runs out, load-more is
 * switched off without a network call.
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
import com.elvelin.yhj.model.UserCompanyHistory;
import com.elvelin.yhj.model.UserCompanyHistoryDao;
import com.elvelin.yhj.network.NetWorkConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miloisbadboy.view.PullToRefreshView;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HistoryShopsFragment extends BaseFragment implements
		PullToRefreshView.OnFooterRefreshListener {
	
	private GridView gridView;
	private PullToRefreshView pullRefreshView;
	private View top;
	private TextView tv;
	/**
	 * Backs the adapter; initData clears it, so each newly created view starts from an empty grid.
	 */
	private List<RecommendShopEntity> data;
	
	private RecommendedShopsAdapter adapter;
	
	/**
	 * Built once per view creation with a fixed limit of 20; only its offset changes from page to
	 * page.
	 */
	private Query<UserCompanyHistory> query;
	/**
	 * Set to "0" when no one is logged in, so history rows with BuyerId "0" are then shown.
	 */
	private String buyerId;
	/**
	 * Number of the last history page read; the offset is derived from it.
	 */
	private int pageIndex;
	private Gson gson;
	private AllRecommendedShopsActivityNew activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data = new ArrayList<RecommendShopEntity>();
		gson = new Gson();
		Log.e("HistoryShopsFragment", "HistoryShopsFragment-oncreate...");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("HistoryShopsFragment", "HistoryShopsFragment-onCreateView...");
		View view = inflater.inflate(R.layout.fragment_all_recommended_shops,
				container, false);
		initView(view);
		initListener();
		// Runs after initView because loading the first page can reach pullRefreshView, and
		// responses fill the adapter.
		initData();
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
	
	private void initData() {
		if(!YHJApplication.hasLogined()){
			buyerId = "0";
		}else{
			buyerId = YHJApplication.loginInfo.buyerId;
		}
		// Newest history first; limit(20) fixes the page size and offset(0) is the starting point
		// that setOffset later replaces.
		query = YHJApplication.userCompanyHistoryDao.queryBuilder()
				.where(UserCompanyHistoryDao.Properties.BuyerId.eq(buyerId))
				.orderDesc(UserCompanyHistoryDao.Properties.Date)
				.offset(0).limit(20).build();
		// Reset together with the cleared list so the next call reads page 1 at offset 0.
		pageIndex = 0;
		data.clear();
		updateCompaniesByHistory();
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// Only a successful reply tagged with this endpoint is parsed. On a failed reply pageIndex
		// stays advanced, so the next footer pull reads the following history page.
		if(responseEntity.status==200&&responseEntity.tag.equals(NetWorkConfig.allRecommendedShops)){
			resolveRecommendedShops(responseEntity.dataArray);
		}
	}

	/**
	 * Same parsing as the purchased-shops grid: append, notify, end the footer refresh, and turn
	 * off load-more on an empty reply.
	 */
	private void resolveRecommendedShops(JSONArray dataArray) {
		TypeToken<List<RecommendShopEntity>> typeToken = 
				new TypeToken<List<RecommendShopEntity>>() {};
		List<RecommendShopEntity> newData = 
				gson.fromJson(dataArray.toString(), typeToken.getType());
		data.addAll(newData);
		adapter.notifyDataSetChanged();
		pullRefreshView.onFooterRefreshComplete();
		if(newData.size()==0){
			pullRefreshView.onFooterRefreshComplete(0);
			pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		}
		
	}

	private void updateCompaniesByHistory() {
		// Example: the first call moves pageIndex to 1 (offset 0), the second to 2 (offset 20),
		// the third to 3 (offset 40).
		pageIndex++;
		int offset =  (pageIndex-1)*20;
		query.setOffset(offset);
		List<UserCompanyHistory> records = query.list();

		if(records.size()>0){
			StringBuilder companiesIds = new StringBuilder();
			for(UserCompanyHistory record:records){
				// Every id is followed by a comma, including the last.
				companiesIds.append(record.getCompanyId()+",");
			}
			// Drops the trailing comma: for ids 5, 9 and 12 the builder holds "5,9,12," and the
			// parameter becomes "5,9,12". It can't be empty here because records had at least one
			// row.
			String companiesIdsParam = companiesIds.subSequence(0, companiesIds.length()-1).toString();
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("companiesIds", companiesIdsParam);
			requestHelp.submitPost(false, NetWorkConfig.allRecommendedShops, requestParams);
			showLoading();
		}else{
			// History is exhausted: the footer is ended and load-more disabled, and no request is
			// sent.
			pullRefreshView.onFooterRefreshComplete(0);
			pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		}
	}

	private void initView(View view) {
		gridView = (GridView)view.findViewById(R.id.gridView);
		tv = (TextView)view.findViewById(R.id.tv);
		top = view.findViewById(R.id.top);
		pullRefreshView = (PullToRefreshView)view.findViewById(R.id.pullRefreshView);
		// The adapter wraps data, so appended pages appear after notifyDataSetChanged.
		adapter = new RecommendedShopsAdapter(activity, data);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(tv);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Each footer pull reads the next 20 history rows.
		updateCompaniesByHistory();
	}

}
