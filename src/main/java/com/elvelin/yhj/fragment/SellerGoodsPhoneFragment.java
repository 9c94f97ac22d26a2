/*
 * Shows one seller's products in pages of 10 from the server, with sorting by sales or price, a
 * brand filter popup, and a switch between list and big-picture layouts. updateData builds the
 * request from the current sort box, the selected brands and the host activity's company id and
 * keyword. onResponse sends each reply by its tag: product pages go to resolveResponseEntity,
 * which fills the shared data list, and brand lists go to resolveBrands, which opens the popup.
 * Both layouts share data, pageIndex and pullRefreshView, and switching layout rebuilds the view
 * inside container and replaces adapter.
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
import com.elvelin.yhj.activity.ProductDetailActivity;
import com.elvelin.yhj.activity.SellerGoodsActivity;
import com.elvelin.yhj.adapter.SellerGoodsBrandsAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPhoneBaseAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPhoneBigPicAdapter;
import com.elvelin.yhj.adapter.SellerGoodsPhoneListAdapter;
import com.elvelin.yhj.entity.BrandFiltrateEntity;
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
 * Implements the scroll delegate so an enclosing scrollable view can ask whether the inner list or
 * grid can still scroll in a direction.
 */
public class SellerGoodsPhoneFragment extends BaseFragment implements
		CanScrollVerticallyDelegate {
	private SellerGoodsActivity activity;
	private String TAG = "SellerGoodsPhoneFragment";
	private ViewGroup orderChoices;
	private View line;
	private CheckBox cbSale;
	private CheckBox cbPrice;
	private CheckBox cbBrand;
	private PullToRefreshView pullRefreshView;
	private ListView mLv;
	private GridView mGridview;
	private Gson gson;
	private ViewGroup container;
	private CheckBox currentFilter;
	/**
	 * Marks the active sort key: the red arrow goes on the active box and the gray arrow on the
	 * other.
	 */
	private Drawable arrowRedDrawable;
	private Drawable arrowGrayDrawable;

	private RadioGroup mode;
	private RadioButton rbModeList;
	private RadioButton rbModeBigPic;
	private LayoutInflater inflater;

	/**
	 * One-based page number of the latest product request. Footer loads raise it before sending,
	 * failures lower it back, and updateData() resets it to 1.
	 */
	private int pageIndex = 1;
	private SellerGoodsPhoneBaseAdapter adapter;
	/**
	 * Product rows shared by both adapters, each a map keyed productName, pricePermission,
	 * mallPrice, characterColorImageUrl, productId and categoryTag. Item clicks index it by
	 * position.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	/**
	 * Empty until the first brand reply. After that, index 0 is the "全部" entry with an empty code,
	 * followed by the real brands.
	 */
	private List<BrandFiltrateEntity> brandData = new ArrayList<BrandFiltrateEntity>();
	private String brandCode = "";
	private ImageView mImg;

	private String logoImgUrl;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		arrowRedDrawable = getResources().getDrawable(
				R.drawable.arrow_up_down_red);
		// 此为必须写的，否则即使设置了Drawable也无法显示
		arrowRedDrawable.setBounds(0, 0,
				arrowRedDrawable.getMinimumWidth(),
				arrowRedDrawable.getMinimumHeight());
		arrowGrayDrawable = getResources().getDrawable(
				R.drawable.arrow_up_down_gray);
		// 此为必须写的，否则即使设置了Drawable也无法显示
		arrowGrayDrawable.setBounds(0, 0,
				arrowRedDrawable.getMinimumWidth(),
				arrowRedDrawable.getMinimumHeight());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Order matters: initView creates the grid and its adapter, and initListener needs the
		// views. updateData then requests page 1.
		View v = inflater.inflate(R.layout.fragment_seller_goods_phone, null);
		initView(v);
		initData();
		initListener();
		updateData();
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a SellerGoodsActivity host is kept. Company id, keyword and adapter context all
		// come from this field.
		if (activity instanceof SellerGoodsActivity) {
			this.activity = (SellerGoodsActivity) activity;
		}
	}

	private void initView(View v) {
		orderChoices = (ViewGroup) v.findViewById(R.id.orderChoices);
		line = (View) v.findViewById(R.id.line1);
		cbSale = (CheckBox) v.findViewById(R.id.cb_sale);
		cbPrice = (CheckBox) v.findViewById(R.id.cb_price);

		// Sales is the default sort key until a sort box changes.
		currentFilter = cbSale;

		cbBrand = (CheckBox) v.findViewById(R.id.cb_brand);
		container = (ViewGroup) v.findViewById(R.id.container);
		mode = (RadioGroup) v.findViewById(R.id.mode);
		rbModeList = (RadioButton) v.findViewById(R.id.modeList);
		rbModeBigPic = (RadioButton) v.findViewById(R.id.modeBigPic);

		mImg = (ImageView) v.findViewById(R.id.seller_goods_phone_img);

		// The big-picture grid is the starting layout.
		initGridView();

	}

	private void initGridView() {
		// attachToRoot is true, so the returned view is container itself and the lookups below
		// search inside it.
		View view = inflater.inflate(R.layout.seller_goods_gridview, container, true);
		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullRefreshView);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Loads the next page of 10. pageIndex is raised first so the failure
						// paths can roll it back.
						pageIndex++;
						updateData(pageIndex, 10);
					}
				});

		mGridview = (GridView) view.findViewById(R.id.seller_goods_gridview);
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String productId = data.get(position).get("productId");
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});

		// This replaces the adapter, so later replies update whichever layout is shown.
		adapter = new SellerGoodsPhoneBigPicAdapter(data, activity);
		mGridview.setAdapter(adapter);

	}

	private void initListView() {
		View view = inflater.inflate(R.layout.seller_goods_listview, container,
				true);

		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pullRefreshView);
		pullRefreshView.setEnablePullTorefresh(false);
		pullRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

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
				String productId = data.get(position).get("productId");
				Intent intent = new Intent(getActivity(),
						ProductDetailActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});

		// The new adapter wraps the same data list, so rows already loaded show at once without a
		// new request.
		adapter = new SellerGoodsPhoneListAdapter(data, activity);
		mLv.setAdapter(adapter);
	}

	private void initListener() {
		cbSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any change, checked or unchecked, makes sales the sort key and reloads from page
				// 1. The checked state picks ascending or descending in updateData.
				currentFilter = cbSale;
				updateData();
				cbSale.setCompoundDrawables(null, null, arrowRedDrawable, null);
				cbPrice.setCompoundDrawables(null, null, arrowGrayDrawable,
						null);

			}
		});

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
				if (isChecked) {
					// The first opening fetches brands, and resolveBrands then shows the popup.
					// Later openings reuse the cached list.
					if (brandData.size() == 0) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("companyId", activity.mCompanyId);
						requestHelp.submitPost(false,
								NetWorkConfig.getCompanyBrands, params);
					} else {
						initPopwin();
					}
				}
			}

		});

		mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Drops the current layout's views before building the other one. No request is
				// sent.
				container.removeAllViews();
				if (checkedId == R.id.modeList) {
					initListView();
				} else if (checkedId == R.id.modeBigPic) {
					initGridView();
				}
			}
		});
	}

	private void initPopwin() {
		View popView = inflater.inflate(
				R.layout.popwin_seller_goods_brands_select, null);
		final PopupWindow pw = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(0xfffdfdfd));

		ListView lv = (ListView) popView.findViewById(R.id.lv);
		View sure = (View) popView.findViewById(R.id.sure);

		final SellerGoodsBrandsAdapter brandAdapter = new SellerGoodsBrandsAdapter(
				brandData, activity);
		lv.setAdapter(brandAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BrandFiltrateEntity brandFiltrateEntity = brandData
						.get(position);
				// Toggles the tapped entry, then counts the selected real brands; entries with an
				// empty code are not counted.
				brandFiltrateEntity.isSelected = !brandFiltrateEntity.isSelected;

				int selectedNum = 0;
				for (BrandFiltrateEntity item : brandData) {
					if (!"".equals(item.code) && item.isSelected) {
						selectedNum++;
					}
				}

				// Example: "全部" plus 3 brands (size 4). Selecting the third brand makes
				// selectedNum 3 == 3, so every flag clears and the next block reselects "全部".
				// Picking every brand collapses to "all". Tapping "全部" into the selected state
				// clears the brands in the same way.
				if (selectedNum == brandData.size() - 1
						|| (position == 0 && brandFiltrateEntity.isSelected)) { // 全部选定了
					for (BrandFiltrateEntity item : brandData) {
						item.isSelected = false;
					}
				}

				// With no brand left, every brand picked, or "全部" just switched off, "全部" ends up
				// selected, so it cannot be left empty. Selecting or clearing a single brand while
				// others remain turns "全部" off.
				if (selectedNum == 0
						|| selectedNum == brandData.size() - 1
						|| (position == 0 && !brandFiltrateEntity.isSelected)) {
					brandData.get(0).isSelected = true;
				} else if (selectedNum > 0 && position != 0) {
					brandData.get(0).isSelected = false;
				}

				brandAdapter.notifyDataSetChanged();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applies the chosen brands by reloading from page 1.
				updateData();
				pw.dismiss();
			}
		});

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Unchecking cbBrand fires its listener with isChecked false, which does nothing,
				// so dismissing never triggers a fetch.
				cbBrand.setChecked(false);
			}
		});

		// Anchored below the divider under the sort bar.
		pw.showAsDropDown(line);
	}

	public void initData() {

	}

	public void setDefaultImg() {
		// The placeholder image shows only when no product rows are loaded.
		if (data != null && data.size() > 0) {
			mImg.setVisibility(View.GONE);
		} else {
			mImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 向服务器请求数据
	 */
	public void updateData() {
		// Resetting to page 1 makes resolveResponseEntity clear the old rows before adding new
		// ones.
		pageIndex = 1;
		updateData(pageIndex, 10);
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Stops the loading indicator for both request types, successful or not.
		stopLoading();
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.getCompanyProducts)) {
				resolveResponseEntity(responseEntity.dataObj);
			} else if (responseEntity.tag
					.equals(NetWorkConfig.getCompanyBrands)) {
				resolveBrands(responseEntity.dataArray);
			}
		} else {
			show(responseEntity.desc);
			// Only failed product requests roll back the page; a failed brand request just shows
			// the message.
			if (NetWorkConfig.getCompanyProducts.equals(responseEntity.tag)
					&& pageIndex > 1) {
				pageIndex--;
			}
			pullRefreshView.onFooterRefreshComplete();
		}
	}

	private void resolveBrands(JSONArray dataArray) {
		TypeToken<List<BrandFiltrateEntity>> typeToken = new TypeToken<List<BrandFiltrateEntity>>() {
		};

		List<BrandFiltrateEntity> newBrandData = gson.fromJson(
				dataArray.toString(), typeToken.getType());
		if (brandData.size() == 0) {
			// Prepends "全部" already selected, so brand filtering starts off. The size check stops
			// a repeated reply from adding the list twice.
			brandData.add(new BrandFiltrateEntity("", "", "全部", true));
			brandData.addAll(newBrandData);
		}

		initPopwin();

	}

	/**
	 * 解析服务器返回来的数据，注意：请求第一页时要清掉之前的数据
	 */
	private void resolveResponseEntity(JSONObject dataObj) {
		try {
			// The company header is optional and goes to the activity when present.
			if (dataObj.has("companyDTO")) {
				JSONObject companyDTOJsonObject = dataObj
						.getJSONObject("companyDTO");

				logoImgUrl = companyDTOJsonObject.getString("logoImgUrl");
				name = companyDTOJsonObject.getString("name");

				activity.setCompanyNameAndImg(name, logoImgUrl);
			}

			// totalRecords goes to the activity as a string through setPhoneNum.
			String phoneNum = dataObj.getString("totalRecords");
			activity.setPhoneNum(phoneNum);

			// A fresh first page clears old rows and turns load-more back on.
			if (pageIndex == 1) {
				data.clear();
				pullRefreshView.setEnablePullLoadMoreDataStatus(true);
			}

			JSONArray resultListJsonArray = dataObj.getJSONArray("resultList");
			int length = resultListJsonArray.length();

			for (int i = 0; i < length; i++) {
				try {
					JSONObject productJSONObject = resultListJsonArray
							.getJSONObject(i);

					JSONObject keyProductJSONObject = productJSONObject
							.getJSONObject("key_product");
					String productName = keyProductJSONObject.getString("rroName");
					String pricePermission = keyProductJSONObject
							.getString("pricePermission");
					// Missing mallPrice or categoryTag become "". Any other missing field throws,
					// and that product is skipped.
					String mallPrice = keyProductJSONObject.optString("mallPrice");
					String productId = keyProductJSONObject.getString("productId");
					String categoryTag = keyProductJSONObject
							.optString("categoryTag");
					String characterColorImageUrl = keyProductJSONObject
							.getString("characterColorImageUrl");

					Map<String, String> product = new HashMap<String, String>();
					product.put("productName", productName);
					product.put("pricePermission", pricePermission);
					product.put("mallPrice", mallPrice);
					product.put("characterColorImageUrl", characterColorImageUrl);
					product.put("productId", productId);
					product.put("categoryTag", categoryTag);

					data.add(product);
				} catch (Exception e) {
				}
			}

			setDefaultImg();

			pullRefreshView.onFooterRefreshComplete();
			// A page shorter than 10 turns off footer loading; for example, 7 items means no
			// further pages. This counts the raw array, including products that failed to parse.
			pullRefreshView
					.setEnablePullLoadMoreDataStatus(resultListJsonArray
							.length() >= 10);
			adapter.changeData(data);
		} catch (Exception e) {
			// If parsing the whole reply fails, the page number goes back and the rows already
			// held are shown again.
			if (pageIndex > 1) {
				pageIndex--;
			}
			adapter.changeData(data);
			setDefaultImg();
			pullRefreshView.onFooterRefreshComplete();
		}

	}

	/**
	 * 向服务器请求数据
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	public void updateData(int pageIndex, int pageSize) {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("companyId", activity.mCompanyId);
		params.put("pageSize", pageSize + "");
		params.put("pageIndex", pageIndex + "");
		params.put("type", "1");
		params.put("keyword", activity.searchContentText);
		StringBuilder brandsCodes = new StringBuilder();
		// Stops at the first selected empty-code entry, so with "全部" selected nothing is added and
		// no brandCode is sent. Otherwise the codes are joined with commas: A and C give "A,C"
		// once the trailing comma is cut.
		for (BrandFiltrateEntity brandFiltrateEntity : brandData) {
			if ("".equals(brandFiltrateEntity.code)
					&& brandFiltrateEntity.isSelected) {
				break;
			}

			if (brandFiltrateEntity.isSelected) {
				brandsCodes.append(brandFiltrateEntity.code).append(",");
			}
		}
		if (brandsCodes.length() > 0) {
			params.put(
					"brandCode",
					brandsCodes.substring(0, brandsCodes.length() - 1)
							.toString());
		}

		if (currentFilter == cbSale) {
			params.put("orderBy", "0");// 0；销量1：价格
		} else if (currentFilter == cbPrice) {
			params.put("orderBy", "1");// 0；销量1：价格
		}
		// Checking and unchecking the active box flips the order: checked sends asc, unchecked
		// sends desc.
		if (currentFilter.isChecked()) {
			// asc: 升序 desc:降序
			params.put("orderType", "asc");
		} else {
			// asc: 升序 desc:降序
			params.put("orderType", "desc");
		}

		// buyerId is sent only when saved login info exists and holds one.
		LoginInfo loginInfo = SaveInfoUnit.readIsLogin(activity);
		if (loginInfo != null) {
			if (loginInfo.buyerId != null) {
				params.put("buyerId", loginInfo.buyerId);
			}
		}

		requestHelp.submitPost(false, NetWorkConfig.getCompanyProducts, params);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// List mode is checked first because mGridview keeps its last grid after a switch to the
		// list. Before any view exists, both checks fail and the method returns false.
		if (mLv != null && rbModeList.isChecked()) {
			return ViewCompat.canScrollVertically(mLv, direction);
		}
		if (mGridview != null) {
			return ViewCompat.canScrollVertically(mGridview, direction);
		}
		return false;
	}
}
