/*
 * Shows a company's parts products in a paged grid or list, loaded from the server with a sort
 * order, a brand-category filter and the host activity's search keyword. updateData turns the
 * current sort checkbox, the selected categories and the login buyer into request parameters and
 * posts them. onResponse routes each reply by its tag: product pages go to resolveResponseEntity,
 * which fills the shared data list, and category lists go to resolveCategories, which opens the
 * filter popup. The data list, pageIndex and the selection flags in categoryData are shared by the
 * listeners, the parsers and the request builder. onAttach must have stored the host activity
 * before onCreateView runs, because the first request reads its company id.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.adapter.SellerGoodsCategoriesAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPartsBaseAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPartsBigPicAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPartsListAdapter;
import com.elvelin.yhj.entity.CategoryEntity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miloisbadboy.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;

/**
 * Implements CanScrollVerticallyDelegate so a scrollable host can ask whether the visible grid or
 * list can still scroll before it takes the gesture itself.
 */
public class SellerGoodsPartsFragment extends BaseFragment implements
		CanScrollVerticallyDelegate {
	
	/**
	 * Holds the inflated grid or list layout; a mode switch empties it before inflating the other,
	 * so only one is attached at a time.
	 */
	private ViewGroup container;
	
	private ViewGroup orderChoices;
	private View line;
	private CheckBox cbSale;
	private CheckBox cbPrice;
	/**
	 * The sort checkbox touched last, cbSale or cbPrice. updateData maps it to orderBy 0 or 1 and
	 * its checked state to asc or desc.
	 */
	private CheckBox currentFilter;
	private CheckBox cbBrand;
	private LayoutInflater inflater;
	private RadioGroup mode;
	private RadioButton rbModeList;
	private RadioButton rbModeBigPic;
	private SellerGoodsActivity activity;
	
	private Drawable arrowRedDrawable;
	private Drawable arrowGrayDrawable;
	
	/**
	 * Empty until the brand filter is first opened. After that, index 0 is the "全部" entry with an
	 * empty id, followed by the server's categories.
	 */
	private List<CategoryEntity> categoryData = new ArrayList<CategoryEntity>();
	
	private ImageView mImg;

	// gridview
	private PullToRefreshView pullRefreshView;
	private GridView mGridview;
	// listview
	private ListView mLv;
	/**
	 * Replaced on each mode switch; both adapters wrap the same data list and are refreshed
	 * through changeData.
	 */
	private SellerGoodsPartsBaseAdapter adapter;

	/**
	 * One map per product with the keys picUrl (only when an image exists), productName,
	 * pricePermission, mallPrice and productId. List positions match adapter positions, so item
	 * clicks index it directly.
	 */
	private List<java.util.Map<String, String>> data = new ArrayList<java.util.Map<String, String>>();
	private Gson gson;
	
	/**
	 * 1-based page last requested; the next-page handlers raise it and the failure paths lower it
	 * again.
	 */
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		arrowRedDrawable = getResources().getDrawable(R.drawable.arrow_up_down_red);
		// setCompoundDrawables draws a drawable only within bounds already set, so both arrows get
		// bounds here. The gray arrow reuses the red arrow's size, so swapping them does not shift
		// the label.
		arrowRedDrawable.setBounds(0, 0, arrowRedDrawable.getMinimumWidth(), arrowRedDrawable.getMinimumHeight());
		arrowGrayDrawable = getResources().getDrawable(R.drawable.arrow_up_down_gray);
		arrowGrayDrawable.setBounds(0, 0, arrowRedDrawable.getMinimumWidth(), arrowRedDrawable.getMinimumHeight());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_seller_goods_parts, null);
		// initView must run before initListener, which attaches to the views it finds; updateData
		// then requests page 1 at once.
		initView(view);
		initData();
		initListener();
		updateData();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a SellerGoodsActivity is kept; this code reads the company id, the search text and
		// setPartNum from it.
		if (activity instanceof SellerGoodsActivity) {
			this.activity = (SellerGoodsActivity)activity;
		}
	}

	private void initView(View view) {
		orderChoices = (ViewGroup)view.findViewById(R.id.orderChoices);
		line = view.findViewById(R.id.line1);
		cbSale = (CheckBox) view.findViewById(R.id.cb_sale);
		cbPrice = (CheckBox) view.findViewById(R.id.cb_price);
		// Sales is the sort order until a sort checkbox is changed.
		currentFilter = cbSale;
		cbBrand = (CheckBox) view.findViewById(R.id.cb_brand);
		container = (ViewGroup) view.findViewById(R.id.container);
		
		mode = (RadioGroup) view.findViewById(R.id.mode);
		
		rbModeList = (RadioButton) view.findViewById(R.id.modeList);
		rbModeBigPic = (RadioButton) view.findViewById(R.id.modeBigPic);
		
		mImg = (ImageView) view.findViewById(R.id.seller_goods_parts_img);
		// The grid is the starting mode.
		initGridView();
	}

	private void initGridView() {
		// ==================== gridview =====================
		View view = inflater.inflate(R.layout.seller_goods_gridview, container, true);
		pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pullRefreshView);
		// Pull-down refresh is off; only the footer pull loads more, one page of 10 at a time.
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The page number is raised before the request, and the failure paths lower it so
				// the same page can be fetched again.
				pageIndex++;
				updateData(pageIndex, 10);
			}
		});
		mGridview = (GridView) view.findViewById(R.id.seller_goods_gridview);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				java.util.Map<String, String> map = data.get(position);
				String productId = map.get("productId");
				String productName = map.get("productName");
				Intent i = new Intent(
						getActivity(),
						com.elvelin.yhj.activity.PartsDetailsActivity.class);
				i.putExtra("productName", productName);
				i.putExtra("productId", productId);
				startActivity(i);
			}
		});
		
		// The adapter wraps the shared data list, so rows already loaded show up right after a
		// mode switch.
		adapter = new SellerGoodsPartsBigPicAdapter(data, activity);
		mGridview.setAdapter(adapter);
	}
	
	private void initListView(){
		// =================listview===============
		View view = inflater.inflate(R.layout.seller_goods_listview, container, true);
		pullRefreshView = (PullToRefreshView) view.findViewById(R.id.pullRefreshView);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				pageIndex++;
				updateData(pageIndex, 10);
			}
		});
		mLv = (ListView) view.findViewById(R.id.seller_goods_listview);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				java.util.Map<String, String> map = data.get(position);
				String productId = map.get("productId");
				String productName = map.get("productName");
				Intent i = new Intent(
						getActivity(),
						com.elvelin.yhj.activity.PartsDetailsActivity.class);
				i.putExtra("productName", productName);
				i.putExtra("productId", productId);
				startActivity(i);
			}
		});
		
		
		adapter = new SellerGoodsPartsListAdapter(data, activity);
		mLv.setAdapter(adapter);
	}
	
	private void initListener() {
		CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This listener is registered only on cbSale.
				currentFilter = cbSale;
				// Restarts at page 1 with the new order; for example, checking cbPrice sends
				// orderBy 1 with orderType asc.
				updateData();
				
				cbSale.setCompoundDrawables(null, null, arrowRedDrawable, null);
				cbPrice.setCompoundDrawables(null, null, arrowGrayDrawable, null);
			}
		};
		cbSale.setOnCheckedChangeListener(checkedChangeListener);
		
		cbPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				currentFilter = cbPrice;
				updateData();
				
				cbPrice.setCompoundDrawables(null, null, arrowRedDrawable, null);
				cbSale.setCompoundDrawables(null, null, arrowGrayDrawable, null);
			}
		});
		
		cbBrand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only checking acts. The first check fetches categories and the popup opens later
				// from resolveCategories; later checks open it straight away from the cached list.
				if (isChecked) {
					if (categoryData.size() == 0) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("companyId", activity.mCompanyId);
						requestHelp.submitPost(false,
								NetWorkConfig.getCompanyPartsCategories, params);
					} else {
						initPopwin();
					}
				}
			}
		});
		
		mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Rebuilds the view and adapter for the chosen mode over the data already loaded;
				// no new request is sent and pageIndex is left as it is.
				container.removeAllViews();
				if(checkedId == R.id.modeList){
					initListView();
				}else if(checkedId == R.id.modeBigPic){
					initGridView();
				}
			}
		});
	}
	//筛选品牌
	private void initPopwin() {
		View view = inflater.inflate(R.layout.popwin_seller_goods_brands_select, null);
		// Focusable, so taps outside dismiss the popup, which also unchecks cbBrand.
		final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(0xfffdfdfd));
		final ListView lv = (ListView) view.findViewById(R.id.lv);
		View sure = view.findViewById(R.id.sure);
		
		final SellerGoodsCategoriesAdapter brandAdapter = new SellerGoodsCategoriesAdapter(categoryData, activity);
		lv.setAdapter(brandAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryEntity filtrateEntity = categoryData.get(position);
				// Toggles the tapped entry first; the two blocks below then keep the "全部" entry
				// consistent with the real categories.
				filtrateEntity.isSelected = !filtrateEntity.isSelected;
				
				// Counts the selected real categories, skipping the "全部" entry by its empty id.
				int selectedNum = 0;
				for (CategoryEntity item : categoryData) {
					if (!"".equals(item.id)) {
						if (item.isSelected) {
							selectedNum++;
						}
					}
				}
				
				// If every real category is now selected, or "全部" was just turned on, all flags
				// are cleared. For example, with 3 real categories (size 4), selecting the third
				// makes selectedNum 3, which equals size - 1, so everything is cleared and the
				// next block reselects "全部".
				if ( ( selectedNum == (categoryData.size() - 1) ) || ((position == 0) && (filtrateEntity.isSelected)) ) {
					for (CategoryEntity item : categoryData) {
						item.isSelected = false;
					}
				}
				
				
				// "全部" ends up selected when no real category is selected, when all of them were,
				// or when "全部" itself was tapped, so it cannot be switched off directly. Tapping a
				// real category while some are selected switches "全部" off.
				if ((selectedNum == 0) || ( selectedNum == (categoryData.size() - 1))
						|| ((position == 0) && (!filtrateEntity.isSelected))) {
					categoryData.get(0).isSelected = true;
				} else {
					if (selectedNum > 0) {
						if (position != 0) {
							categoryData.get(0).isSelected = false;
						}
					}
				}
				
				brandAdapter.notifyDataSetChanged();
			}
		});
		
		// Selections stay in categoryData, so this request and every later one, including next
		// pages, carry the filter.
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateData();
				pw.dismiss();
			}
		});
		
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// However the popup closes, cbBrand is unchecked, so the next check opens the
				// popup again.
				cbBrand.setChecked(false);
			}
		});
		// Drops the popup below the divider under the sort row.
		pw.showAsDropDown(line);
	}
	
	public void initData() {
	}
	
	public void setDefaultImg(){
		// The placeholder image shows only while no product is loaded.
		if (data != null && data.size() > 0) {
			mImg.setVisibility(View.GONE);
		}else{
			mImg.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateData() {
		// Page 1 makes resolveResponseEntity replace the list instead of appending to it.
		pageIndex = 1;
		updateData(pageIndex, 10);
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// A successful reply goes to the parser that matches its request tag.
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.getCompanyProducts)) {
				resolveResponseEntity(responseEntity.dataObj);
			}else if(responseEntity.tag.equals(NetWorkConfig.getCompanyPartsCategories)){
				resolveCategories(responseEntity.dataArray);
			}
		} else {
			show(responseEntity.desc);
			// Ends the footer spinner and steps back, so a failed page can be requested again.
			if (NetWorkConfig.getCompanyProducts.equals(responseEntity.tag)
					&& pageIndex > 1) {
				pageIndex--;
			}
			pullRefreshView.onFooterRefreshComplete();
		}
	}
	
	private void resolveCategories(JSONArray dataArray){
		TypeToken<List<CategoryEntity>> typeToken = new TypeToken<List<CategoryEntity>>(){};
		List<CategoryEntity> newCategoryData = gson.fromJson(dataArray.toString(), typeToken.getType());
		if (categoryData.size() == 0) {
			categoryData.add(new CategoryEntity("", "全部", true));
			categoryData.addAll(newCategoryData);
		}
		initPopwin();
	}

	private void resolveResponseEntity(JSONObject dataObj) {
		// The row count before parsing marks where this page's rows start, in case they must be
		// removed.
		int sizeBefore = data.size();
		try {
			// The total count goes to the host activity as received, not the number of rows
			// loaded.
			String partNum = dataObj.getString("totalRecords");
			activity.setPartNum(partNum);
			JSONArray resultListJsonArray = dataObj.getJSONArray("resultList");
			// A first page replaces the list and turns load-more back on in case an earlier short
			// page turned it off.
			if (pageIndex == 1) {
				data.clear();
				pullRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
			
			int length = resultListJsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject productJSONObject = resultListJsonArray
						.getJSONObject(i);

				JSONObject keyProductJSONObject = productJSONObject
						.getJSONObject("key_product");
				JSONArray keyImagesJSONArray = productJSONObject
						.getJSONArray("key_images");

				Map<String, String> product = new HashMap<String, String>();
				String productName = keyProductJSONObject.getString("rroName");
				String pricePermission = keyProductJSONObject
						.getString("pricePermission");
				// optString gives an empty string when mallPrice is missing; the getString fields
				// throw instead and send control to the catch block.
				String mallPrice = keyProductJSONObject.optString("mallPrice");
				String productId = keyProductJSONObject.getString("productId");
				// Only the first image is used as the product picture.
				if (keyImagesJSONArray.length() > 0) {
					JSONObject keyImageJSONObject = keyImagesJSONArray
							.getJSONObject(0);
					String picUrl = keyImageJSONObject.getString("picUrl");
					product.put("picUrl", picUrl);
				}
				product.put("productName", productName);
				product.put("pricePermission", pricePermission);
				product.put("mallPrice", mallPrice);
				product.put("productId", productId);

				data.add(product);
			}
			
			setDefaultImg();
			
			pullRefreshView.onFooterRefreshComplete();
			// A full page of 10 means more may follow; for example, 7 rows turn load-more off. The
			// 10 matches the page size every caller passes.
			pullRefreshView.setEnablePullLoadMoreDataStatus(resultListJsonArray.length() >= 10);
			adapter.changeData(data);

		} catch (Exception e) {
			// Any missing field or parse error drops the items this page added, steps back to the
			// failed page, refreshes the adapter and stops the spinner.
			e.printStackTrace();
			if (pageIndex > 1) {
				while (data.size() > sizeBefore) {
					data.remove(data.size() - 1);
				}
				pageIndex--;
			}
			adapter.changeData(data);
			setDefaultImg();
			pullRefreshView.onFooterRefreshComplete();
		}

	}
	
	/**
	 * Reads all filter state at call time, so any change made just before calling is included.
	 */
	public void updateData(int pageIndex, int pageSize) {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("companyId", activity.mCompanyId);
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		params.put("type", "3");
		params.put("keyword", activity.searchContentText);
		StringBuilder categoriesCodes = new StringBuilder();
		// Builds a comma-separated id list. If a selected "全部" entry comes first, the loop stops
		// with nothing added and no category filter is sent. Example: "全部" off, "a1" on, "b2" on
		// gives "a1,b2," which is sent as "a1,b2".
		for (CategoryEntity filtrateEntity : categoryData) {
			if ("".equals(filtrateEntity.id)) {
				if (filtrateEntity.isSelected) {
					break;
				}
			}
			if (filtrateEntity.isSelected){
				categoriesCodes.append(filtrateEntity.id).append(",");
			}
		}
		if (categoriesCodes.length() > 0) {
			// Drops the trailing comma.
			params.put("categoriesCodes", categoriesCodes.substring(0, categoriesCodes.length() - 1).toString());
		}
		
		if (currentFilter == cbSale) {
			params.put("orderBy", "0");
		} else if(currentFilter == cbPrice){
			//cbPrice
			params.put("orderBy", "1");
		}
		
		// The checkbox's checked state alone picks the direction, so each tap flips between
		// ascending and descending.
		if (currentFilter.isChecked()) {
			params.put("orderType", "asc");
		} else {
			params.put("orderType", "desc");
		}
		
		// buyerId is sent only when saved login info with a buyer id exists.
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(activity);
		if (loginInfo != null) {
			if (loginInfo.buyerId != null) {
				params.put("buyerId", loginInfo.buyerId);
			}
		}
		
		// The reply comes back through onResponse under the getCompanyProducts tag.
		requestHelp.submitPost(false, NetWorkConfig.getCompanyProducts, params);
	}
	
	@Override
	public boolean canScrollVertically(int direction) {
		// Consults the view of the current mode: the list in list mode, otherwise the grid.
		View current = (mode != null && mode.getCheckedRadioButtonId() == R.id.modeList) ? mLv : mGridview;
		// Both views are null before the layout is built; then the answer is false.
		if (current != null) {
			if (ViewCompat.canScrollVertically(current, direction)) {
				return true;
			}
		}
		return false;
	}

}
