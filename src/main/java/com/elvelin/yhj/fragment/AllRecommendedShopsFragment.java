/*
 * Shows recommended shops for a city and scope in a grid, loading twenty per page and appending
 * each page as the user pulls the footer. onCreate picks the city: a constant when nobody is
 * logged in, otherwise the login's city. It then reads the scope argument and asks for page 1, and
 * each onFooterRefresh asks for the next page. onResponse handles only replies tagged with the
 * shop endpoint, appends the parsed shops to the list the adapter wraps, and turns off further
 * loading once a page comes back empty.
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

/**
 * @Description:首页-推荐商铺fragment
 */
public class AllRecommendedShopsFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener{
	/**
	 * This field shadows the base class field and is set only when the host is
	 * AllRecommendedShopsActivityNew. Otherwise it stays null, yet it is the context used for the
	 * adapter and the click intents.
	 */
	private AllRecommendedShopsActivityNew activity;
	private GridView gridView;
	private List<RecommendShopEntity> data;
	private RecommendedShopsAdapter adapter;
	private Gson gson;
	private String cityCode;
	private TextView tv;
	/**
	 * Holds the last page requested. It starts at 0, so the first call to updateCompaniesByCity
	 * asks for page 1.
	 */
	private int pageIndex;
	private View top;
	private PullToRefreshView pullRefreshView;
		private String scope;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		// The arguments must carry a "scope" string; a fragment created without arguments throws
		// here.
		scope=getArguments().getString("scope");//接收参数
		if (!YHJApplication.hasLogined()) {
			cityCode = Constants.CITY_ID;
		} else {
			cityCode = YHJApplication.loginInfo.cityId;
		}
		data=new ArrayList<RecommendShopEntity>();
		// The first page is requested in onCreate, so it is fetched once per fragment instance,
		// not once per view recreation.
		updateCompaniesByCity();
		Log.e("AllRecommendedShopsFragment", "AllRecommendedShopsFragment-oncreate...");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("AllRecommendedShopsFragment", "AllRecommendedShopsFragment-onCreateView...");
		View view=inflater.inflate(R.layout.fragment_all_recommended_shops, container,false);
		initView(view);
		initListener();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AllRecommendedShopsActivityNew) {
			this.activity=(AllRecommendedShopsActivityNew) activity;
		}
	}
	
	private void initListener(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RecommendShopEntity recommendShopEntity=data.get(position);
				Intent intent=new Intent(activity, SellerGoodsActivity.class);
				intent.putExtra("CompanyId", recommendShopEntity.companyId);
				startActivity(intent);
			}});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When every item fits on screen there is nothing to scroll back to, so the top
				// view is hidden.
				if(totalItemCount==visibleItemCount){
					top.setVisibility(View.GONE);
				}else{
					// The top view appears once the first visible index reaches the visible count
					// minus two. With 10 items visible, it shows when firstVisibleItem is 8 or
					// more.
					if(visibleItemCount>=2 && firstVisibleItem>=visibleItemCount-2){
						top.setVisibility(View.VISIBLE);
					}else{
						top.setVisibility(View.GONE);
					}
				}
				
			}});
		top.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Tapping the top view scrolls the grid back to the first shop.
				gridView.smoothScrollToPosition(0);
			}
		});
	}
	
	/**
	 * 按区域查询商铺
	 */
	private void updateCompaniesByCity() {
		// The page number is incremented before sending, so pageIndex names the page in flight,
		// and onResponse steps it back on failure.
		pageIndex++;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("cityId", cityCode);
		requestParams.put("scope", scope);
		requestParams.put("pageIndex", "" + pageIndex);
		requestParams.put("pageSize", "20");
		requestHelp.submitPost(false , NetWorkConfig.allRecommendedShops,
				requestParams);
		showLoading();
	}
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// Replies for other endpoints are ignored here.
		if (NetWorkConfig.allRecommendedShops.equals(responseEntity.tag)) {
			if (responseEntity.status == 200) {
				resolveRecommendedShops(responseEntity.dataArray);
			} else {
				// A failed page is asked for again on the next pull.
				pageIndex--;
				pullRefreshView.onFooterRefreshComplete();
			}
		}
	}
	
	private void resolveRecommendedShops(JSONArray dataArray) {
		TypeToken<List<RecommendShopEntity>> typeOfT  = new TypeToken<List<RecommendShopEntity>>(){};
		List<RecommendShopEntity> newData = gson.fromJson(dataArray.toString(), typeOfT.getType()); //解析Json数据
		// The new page is appended to the same list the adapter wraps, so notifyDataSetChanged is
		// enough to show it.
		data.addAll(newData);
		adapter.notifyDataSetChanged();
		pullRefreshView.onFooterRefreshComplete();
		// An empty page marks the end: footer loading is disabled so no further page is requested.
		if (newData.size() == 0) {
			pullRefreshView.onFooterRefreshComplete(0);
			pullRefreshView.setEnablePullLoadMoreDataStatus(false);
		}
	}
	
	private void initView(View view){
		gridView=(GridView)view.findViewById(R.id.gridView);
		tv=(TextView)view.findViewById(R.id.tv);
		top=view.findViewById(R.id.top);
		pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pullRefreshView);
		adapter=new RecommendedShopsAdapter(activity, data);
		gridView.setAdapter(adapter);
		gridView.setEmptyView(tv);
		// Only footer pulls load data; pulling from the top is switched off.
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		updateCompaniesByCity();
	}
}
