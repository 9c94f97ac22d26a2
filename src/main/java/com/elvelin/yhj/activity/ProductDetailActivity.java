/*
 * Shows one product fetched from the server by productId, lets the user pick a variant across
 * three levels (network version, feature, color) and posts a quantity to the shopping cart.
 * onCreate binds views and listeners, then initData posts queryProductInfo tagged "updateAll";
 * onResponse routes each reply by its request tag. resolveInfoFromResponse parses the reply with
 * Gson into fields; on a full load it builds a name tree from resultList, marks the current
 * variant and renders the whole page, while on "updateProduct" it refreshes only stock and price.
 * Variant taps rewrite net, character and color, look up the matching productId and query again.
 * productDetail, spellActivity, selectionTree, the three variant names and num/minNum are shared
 * by all these steps.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.PhoneDetailsProParamsAdapter;
import com.elvelin.yhj.data_structure.ProductParamSelectionTree;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ParameterProductEntity;
import com.elvelin.yhj.entity.PhoneDetailsProParamsEntity;
import com.elvelin.yhj.entity.ProductDetailEntity;
import com.elvelin.yhj.entity.ProductServiceEntity;
import com.elvelin.yhj.entity.ProductSpellActivityEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.MyCountEditext;
import com.elvelin.yhj.view.MyCountEditext.ValueChange;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */
public class ProductDetailActivity extends BaseActivity implements
		OnClickListener {
	private Gson gson;

	private List<PhoneDetailsProParamsEntity> productParams;
	private List<ProductServiceEntity> productServices;
	private List<ParameterProductEntity> parameterProducts;

	private String productId;
	private String productCode;
	private String proImg;
	/**
	 * The three variant names start from the resultList entry whose productId matches, are
	 * rewritten by chip taps, and drive both the tree marks and the productId lookup.
	 */
	private String net;// 网络版本
	private String character;// 特性
	private String color;// 颜色

	/**
	 * Quantity in the count editor; the editor's callback rewrites it, and updateNumSelector
	 * resets it to minNum on every refresh.
	 */
	private int num = 0;
	/**
	 * Lower bound for the quantity, recomputed from stock and the spell activity in
	 * updateNumSelector.
	 */
	private int minNum = 0;
	private ProductDetailEntity productDetail;
	private ProductSpellActivityEntity spellActivity;
	/**
	 * Root node whose children are network versions, their children features, and theirs colors;
	 * rebuilt on each full load.
	 */
	private ProductParamSelectionTree selectionTree;

	private View shoppingcart;
	private View seeProductParams;
	private View seeProductParams2;
	private View addToShoppingcart;
	private View addToShoppingcart2;
	private View back;

	private DrawerLayout productDrawerlayout;
	private ImageView productImg;
	private ImageView imgSale;
	private TextView productName;
	private TextView productPrice;
	private TextView selectedProductParams;
	private View services;
	private TextView serviceTitle;
	private TextView seller;
	private ViewGroup servicesContent;

	private TextView cartItemNum;
	// productDetail variable;
	private View productDetails;
	private ImageView productSmallImg;
	private TextView productRightName;
	private TextView productNo;
	private TextView productRightPrice;

	private View productParams1;
	private ListView lvProductParams;

	private View productParams2;
	private ViewGroup netViewGroup;
	private ViewGroup characterViewGroup;
	private ViewGroup colorViewGroup;
	private MyCountEditext numView;

	private TextView numRule;
	private TextView numStock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		// initView must run first because initListener and every later step use the looked-up
		// views.
		initView();
		initListener();
		initData();

		// The badge uses the cached application count, so it can be drawn before any reply
		// arrives.
		updateShoppingcartMsg();
	}

	private void initListener() {
		shoppingcart.setOnClickListener(this);
		seeProductParams.setOnClickListener(this);
		seeProductParams2.setOnClickListener(this);
		addToShoppingcart.setOnClickListener(this);
		addToShoppingcart2.setOnClickListener(this);
		back.setOnClickListener(this);
		numView.setValueChange(new ValueChange() {
			@Override
			public void valueChange(String value) {
				// An empty or non-numeric value makes Integer.parseInt throw
				// NumberFormatException.
				num = Integer.parseInt(value);
			}
		});
	}

	private void initData() {
		gson = new Gson();
		productId = getIntent().getStringExtra("productId");
		// A null or blank id shows a message and sends no request, so the page keeps its layout
		// defaults.
		if (productId == null || productId.trim().equals("")) {
			show("没有请求任何产品信息");
		} else {
			queryProductInfo("updateAll");
		}
	}

	/**
	 * updateType rides along as the request's extra tag and comes back in entity.extraTag, where
	 * it picks a full rebuild or a stock-and-price refresh; buyerId is sent only when logged in.
	 */
	private void queryProductInfo(String updateType) {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		params.put("cityCode", Constants.CITY_ID);
		if (YHJApplication.hasLogined()) {
			params.put("buyerId", YHJApplication.loginInfo.buyerId);
		}
		requestHelp
				.submitPost(false, NetWorkConfig.queryProductInfo, params, updateType);
	}

	@Override
	public
	void onResponse(ResponseEntity entity) {
		stopLoading();
		if (entity.status == 200) {
			if (entity.tag.equals(NetWorkConfig.queryProductInfo)) {
				resolveInfoFromResponse(entity.dataObj,
						(String) entity.extraTag);
			} else if (entity.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
				show(R.string.add_to_shopping_cart_succeed);
				resolveAddShoppingcartResult(entity.dataObj);
				// The broadcast carries deltaNum, the quantity that addToCart passed as the extra
				// tag.
				Intent intent = new Intent(
						".location.shopcart.num");
				intent.putExtra("deltaNum",
						((Integer) entity.extraTag).intValue());
				// sendBroadcastSync runs registered receivers before returning, so whatever they
				// change is in place when updateShoppingcartMsg reads the count next.
				LocalBroadcastManager.getInstance(this).sendBroadcastSync(
						intent);
				updateShoppingcartMsg();
			}
		} else if (entity.status == 202) {
			if (entity.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
				show(entity.desc);
				resolveAddShoppingcartResult(entity.dataObj);
			}
		}
	}

	/**
	 * Badge rules: hidden when logged out or the count is zero or less, the exact count for 1 to
	 * 99, and "99+" above; a count of 150 shows "99+".
	 */
	private void updateShoppingcartMsg() {
		if (YHJApplication.hasLogined()) {
			if (YHJApplication.mShopCartProductNum > 0
					&& YHJApplication.mShopCartProductNum <= 99) {
				cartItemNum.setVisibility(View.VISIBLE);
				cartItemNum
						.setText(String.valueOf(YHJApplication.mShopCartProductNum));
			} else if (YHJApplication.mShopCartProductNum <= 0) {
				cartItemNum.setVisibility(View.GONE);
			} else if (YHJApplication.mShopCartProductNum > 99) {
				cartItemNum.setVisibility(View.VISIBLE);
				cartItemNum.setText("99+");
			}
		} else {
			cartItemNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Remaining stock is stock minus what the user already has in the cart, stored as text in
	 * spare4; stock 10 and cart 3 give "7.0", since a double minus an int is a double. A missing
	 * key only prints the stack trace and leaves the selector unchanged.
	 */
	private void resolveAddShoppingcartResult(JSONObject dataObject) {
		try {
			double stock = dataObject
					.getDouble("stock");
			int userCartProductNum = dataObject
					.getInt("userCartProductNum");
			productDetail.spare4 = String.valueOf(stock - userCartProductNum);
			updateNumSelector();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getJSONObject, getJSONArray and getString throw when a key is missing, while optJSONObject
	 * yields null for an absent spell activity. Any failure shows the load-failure message; fields
	 * assigned before it keep their new values.
	 */
	private void resolveInfoFromResponse(JSONObject dataObject,
			String updateType) {
		try {
			JSONObject productJsonObject = dataObject
					.getJSONObject("product");
			JSONArray keyPropJSONArray = dataObject.getJSONObject(
					"proParasMap")
					.getJSONArray("key_prop");
			JSONArray listServiceJSONArray = dataObject
					.getJSONArray("listService0");
			JSONObject spellActivityJSONObject = dataObject
					.optJSONObject("spellActivity");
			proImg = dataObject.getString("proImg");
			JSONArray resultListJSONArray = dataObject
					.getJSONArray("resultList");
			TypeToken<ProductDetailEntity> typeTokenProductDetail = new TypeToken<ProductDetailEntity>() {
			};
			TypeToken<ProductSpellActivityEntity> typeTokenProductSpellActivity = new TypeToken<ProductSpellActivityEntity>() {
			};
			TypeToken<List<PhoneDetailsProParamsEntity>> typeTokenProductParams = new TypeToken<List<PhoneDetailsProParamsEntity>>() {
			};
			TypeToken<List<ProductServiceEntity>> typeTokenProductServices = new TypeToken<List<ProductServiceEntity>>() {
			};
			TypeToken<List<ParameterProductEntity>> typeTokenParameterProducts = new TypeToken<List<ParameterProductEntity>>() {
			};

			productDetail = gson.fromJson(productJsonObject.toString(),
					typeTokenProductDetail.getType());
			productParams = gson.fromJson(keyPropJSONArray.toString(),
					typeTokenProductParams.getType());
			productServices = gson.fromJson(listServiceJSONArray.toString(),
					typeTokenProductServices.getType());
			parameterProducts = gson.fromJson(resultListJSONArray.toString(),
					typeTokenParameterProducts.getType());

			if (spellActivityJSONObject != null) {
				spellActivity = gson.fromJson(
						spellActivityJSONObject.toString(),
						typeTokenProductSpellActivity.getType());
			} else {
				spellActivity = null;
			}

			// Every updateType other than "updateProduct", including "updateAll", takes the full
			// path. If no entry matches productId, the three names keep their previous values,
			// null on the first load.
			if (!"updateProduct".equals(updateType)) {
				for (ParameterProductEntity parameterProductEntity : parameterProducts) {
					if (parameterProductEntity.productId.equals(productId)) {
						net = parameterProductEntity.net;
						character = parameterProductEntity.character;
						color = parameterProductEntity.color;
						break;
					}
				}
				// The tree must exist before initSelectionTree marks it, and updatePage reads
				// those marks when it draws the chips.
				createSelctionTree();
				initSelectionTree();
				updatePage();
			} else {
				// On a variant switch the click listener has already updated the tree and names,
				// so only quantity limits and price change.
				updateNumSelector();
				updatePrice();
			}
		} catch (Exception e) {
			e.printStackTrace();
			show("商品信息加载失败");
		}
	}

	/**
	 * Marks the node whose name equals the current choice at each level and clears its siblings,
	 * descending only into the matching branch, so nodes under unmatched branches are left as they
	 * are.
	 */
	private void initSelectionTree() {
		for (ProductParamSelectionTree netTree : selectionTree.children) {
			if (netTree.name.equals(net)) {
				netTree.selected = true;
				for (ProductParamSelectionTree characterTree : netTree.children) {
					if (characterTree.name.equals(character)) {
						characterTree.selected = true;
						for (ProductParamSelectionTree colorTree : characterTree.children) {
							if (colorTree.name.equals(color)) {
								colorTree.selected = true;
							} else {
								colorTree.selected = false;
							}
						}
					} else {
						characterTree.selected = false;
					}
				}
			} else {
				netTree.selected = false;
			}
		}
	}

	/**
	 * Redraws every part of the page from productDetail and the lists parsed by the last full
	 * load.
	 */
	private void updatePage() {
		YHJApplication.universalImageLoader.displayImage(proImg, productImg,
				YHJApplication.options);
		YHJApplication.universalImageLoader.displayImage(proImg,
				productSmallImg, YHJApplication.options);

		// Known category tags map to badge images; an empty or unknown tag hides the badge.
		if (!TextUtils.isEmpty(productDetail.categoryTag)) {
			if ("限购".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.xian_gou);
				imgSale.setVisibility(View.VISIBLE);
			} else if ("推荐".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.tui_jian);
				imgSale.setVisibility(View.VISIBLE);
			} else if ("爆款".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.bao_kuan);
				imgSale.setVisibility(View.VISIBLE);
			} else if ("热销".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.re_xiao);
				imgSale.setVisibility(View.VISIBLE);
			} else if ("人气".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.ren_qi);
				imgSale.setVisibility(View.VISIBLE);
			} else if ("新品".equals(productDetail.categoryTag)) {
				imgSale.setImageResource(R.drawable.xin_pin);
				imgSale.setVisibility(View.VISIBLE);
			} else {
				imgSale.setVisibility(View.GONE);
			}
		} else {
			imgSale.setVisibility(View.GONE);
		}

		// Brand and model are joined with no separator.
		SpannableStringBuilder ssb = new SpannableStringBuilder(new StringBuilder(
				String.valueOf(productDetail.rroBrandName)).append(
				productDetail.rroMarqueName).toString());
		if (!TextUtils.isEmpty(productDetail.categoryTag)) {
			ssb.append(" " + productDetail.categoryTag);
			// The color span covers the first occurrence of the tag in the whole text; "AB" plus "
			// 新品" gives "AB 新品", colored from index 3 to 5.
			int index = ssb.toString().indexOf(productDetail.categoryTag);
			ssb.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color)), index,
					index + productDetail.categoryTag.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		productName.setText(ssb);

		productRightName.setText(new StringBuilder(
				String.valueOf(productDetail.rroBrandName)).append(
				productDetail.rroMarqueName).toString());
		// substring throws StringIndexOutOfBoundsException when the code is shorter than 14
		// characters.
		productNo.setText("商品编号：" + productDetail.code.substring(14));
		seller.setText(productDetail.companyName);
		// Tapping the seller opens that seller's goods, passing companyId as the "CompanyId"
		// extra.
		seller.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(ProductDetailActivity.this, SellerGoodsActivity.class);
                intent.putExtra("CompanyId", productDetail.companyId);
				startActivity(intent);
			}

		});

		// Quantity limits and price are set here and also after each variant switch.
		updateNumSelector();
		updatePrice();

		// An empty service list leaves the services block at its layout visibility; otherwise old
		// chips are removed first so repeated full loads do not stack duplicates.
		if (productServices.size() != 0) {
			servicesContent.removeAllViews();
			for (final ProductServiceEntity productServiceEntity : productServices) {

				TextView textView = new TextView(this);
				MarginLayoutParams layoutParams = new MarginLayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the spacing is not scaled by screen density.
				layoutParams.setMargins(10, 10, 10, 10);
				textView.setTextColor(getResources().getColor(
						R.color.font_color));
				textView.setTextSize(16);
				textView.setText(productServiceEntity.name);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a service chip shows that service's remark.
						show(productServiceEntity.remark);
					}

				});
				servicesContent.addView(textView, layoutParams);
			}
			serviceTitle.setText("由" + productDetail.companyName + "发货并提供服务");
			services.setVisibility(View.VISIBLE);
		}

		// Levels with no name are shown as "无".
		selectedProductParams.setText(new StringBuilder("机型：")
				.append(productDetail.rroBrandName)
				.append(" ")
				.append(productDetail.rroMarqueName)
				.append('\n')
				.append("网络版本：")
				.append(net == null ? "无" : net)
				.append('\n')
				.append("特性：")
				.append(character == null ? "无" : character)
				.append('\n')
				.append("颜色：")
				.append(color == null ? "无" : color)
				.toString());
		PhoneDetailsProParamsAdapter adapter = new PhoneDetailsProParamsAdapter(
				productParams, this);
		lvProductParams.setAdapter(adapter);
		// Listeners must exist before updateSelctionView attaches them to the chips, or unselected
		// chips would get null listeners.
		initSelectionListener();
		updateSelctionView();
	}

	/**
	 * pricePermission 0 shows mallPrice and -1, -2 and -3 show fixed messages; any other number
	 * leaves both price views unchanged, and non-numeric text throws NumberFormatException.
	 */
	private void updatePrice() {
		switch (Integer.parseInt(productDetail.pricePermission)) {
		case -1:
			productPrice.setText("无查看权限");
			productRightPrice.setText("无查看权限");
			break;
		case 0:
			productPrice.setText("￥" + productDetail.mallPrice);
			productRightPrice.setText("￥" + productDetail.mallPrice);
			break;
		case -2:
			productPrice.setText("账号审核尚未通过，无法查看");
			productRightPrice.setText("账号审核尚未通过，无法查看");
			break;
		case -3:
			productPrice.setText("￥登录可见");
			productRightPrice.setText("￥登录可见");
			break;
		}
	}

	/**
	 * Stock text "7.0" parses to 7, and the cast drops any fraction. With a spell activity of
	 * orderMin "2" and proCountMax "5", minNum = max(1, 2) = 2 and maxNum = min(7, 5) = 5. With
	 * stock 0 and no activity both are 0, the editor is disabled and both cart buttons turn gray.
	 */
	private void updateNumSelector() {
		numStock.setText("库存:" + productDetail.spare4 + "件");
		int stock = (int) Double.parseDouble(productDetail.spare4);
		minNum = Math.max(
				stock <= 0 ? 0 : 1,
				spellActivity != null ? Integer
						.parseInt(spellActivity.orderMin) : 0);
		int maxNum = Math.min(
				stock,
				spellActivity != null ? Integer
						.parseInt(spellActivity.proCountMax)
						: Integer.MAX_VALUE);
		numView.setMaxNumber(maxNum);
		// Resetting num discards any quantity typed before the refresh.
		num = minNum;
		numView.setMin(minNum);
		numView.setValue(String.valueOf(minNum));
		numView.setCliable(minNum != 0);
		if (minNum <= 0) {
			addToShoppingcart.setBackgroundResource(R.color.gray);
			addToShoppingcart2.setBackgroundResource(R.color.gray);
		} else {
			addToShoppingcart.setBackgroundResource(R.color.orange);
			addToShoppingcart2.setBackgroundResource(R.color.orange);
		}
		if (spellActivity != null) {
			// Builds "最低{orderMin}件起购，单日最多购买{proCountMax}件". The first span starts at index 2,
			// just after the two characters of "最低", so orderMin "2" colors index 2 to 3; the
			// second starts right after s1 and covers proCountMax.
			SpannableStringBuilder ssb = new SpannableStringBuilder("最低");
			String s1 = "单日最多购买";
			ssb.append(spellActivity.orderMin).append("件起购，")
					.append(s1).append(spellActivity.proCountMax)
					.append("件");
			int index2 = ssb.toString().indexOf(s1) + s1.length();
			ssb.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color)), 2, 2
							+ ("" + spellActivity.orderMin).length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.font_color)),
					index2,
					index2
							+ ("" + spellActivity.proCountMax).length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			numRule.setText(ssb);
			numRule.setVisibility(View.VISIBLE);
		} else {
			numRule.setVisibility(View.GONE);
			numRule.setText("");
		}
	}

	/**
	 * updateSelctionView attaches these only to unselected chips, so tapping the selected chip
	 * does nothing.
	 */
	private OnClickListener netOnClickListener;
	private OnClickListener characterOnClickListener;
	private OnClickListener colorOnClickListener;

	private void initSelectionListener() {
		// Selects the tapped network version, clears its siblings, then picks the first feature
		// under it and that feature's first color. The chips are redrawn and productId resolved
		// before the query, and the summary text updates at once while stock and price arrive with
		// the reply.
		netOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductParamSelectionTree netTree = (ProductParamSelectionTree) v
						.getTag();
				netTree.selected = true;
				net = netTree.name;
				for (ProductParamSelectionTree netTreeTemp : netTree.parent.children) {
					if (netTreeTemp != netTree) {
						netTreeTemp.selected = false;
					}
				}
				ProductParamSelectionTree characterTree = null;
				for (int i = 0, size = netTree.children.size(); i < size; i++) {
					ProductParamSelectionTree characterTreeTemp = netTree.children
							.get(i);
					if (i == 0) {
						characterTreeTemp.selected = true;
						character = characterTreeTemp.name;
						characterTree = characterTreeTemp;
					} else {
						characterTreeTemp.selected = false;
					}
				}
				for (int i = 0, size = characterTree.children.size(); i < size; i++) {
					ProductParamSelectionTree colorTreeTemp = characterTree.children
							.get(i);
					if (i == 0) {
						colorTreeTemp.selected = true;
						color = colorTreeTemp.name;
					} else {
						colorTreeTemp.selected = false;
					}
				}
				updateSelctionView();
				updateProductId();
				queryProductInfo("updateProduct");
				updatePageAfterProductId();
			}

		};
		// Same as the network handler one level down: keeps the network version, selects the
		// tapped feature and falls back to its first color.
		characterOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductParamSelectionTree characterTree = (ProductParamSelectionTree) v
						.getTag();
				characterTree.selected = true;
				character = characterTree.name;
				for (ProductParamSelectionTree charaterTreeTemp : characterTree.parent.children) {
					if (charaterTreeTemp != characterTree) {
						charaterTreeTemp.selected = false;
					}
				}
				for (int i = 0, size = characterTree.children.size(); i < size; i++) {
					ProductParamSelectionTree colorTreeTemp = characterTree.children
							.get(i);
					if (i == 0) {
						colorTreeTemp.selected = true;
						color = colorTreeTemp.name;
					} else {
						colorTreeTemp.selected = false;
					}
				}
				updateSelctionView();
				updateProductId();
				queryProductInfo("updateProduct");
				updatePageAfterProductId();
			}

		};
		// Only the color changes; the other two levels stay as they are.
		colorOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductParamSelectionTree colorTree = (ProductParamSelectionTree) v
						.getTag();
				colorTree.selected = true;
				color = colorTree.name;
				for (ProductParamSelectionTree colorTreeTemp : colorTree.parent.children) {
					if (colorTreeTemp != colorTree) {
						colorTreeTemp.selected = false;
					}
				}
				updateSelctionView();
				updateProductId();
				queryProductInfo("updateProduct");
				updatePageAfterProductId();
			}

		};
	}

	/**
	 * Linear search for the first resultList entry whose three names all match; with no match,
	 * productId and productCode keep their previous values.
	 */
	private void updateProductId() {
		for (ParameterProductEntity parameterProductEntity : parameterProducts) {
			if (color.equals(parameterProductEntity.color)
					&& net.equals(parameterProductEntity.net)
					&& character.equals(parameterProductEntity.character)) {
				productId = parameterProductEntity.productId;
				productCode = parameterProductEntity.code;
				break;
			}
		}
		productNo.setText("商品编号：" + productCode.substring(14));
	}

	/**
	 * Rewrites only the selection summary, with the same text updatePage builds.
	 */
	private void updatePageAfterProductId() {
		selectedProductParams.setText(new StringBuilder("机型：")
				.append(productDetail.rroBrandName)
				.append(" ")
				.append(productDetail.rroMarqueName)
				.append('\n')
				.append("网络版本：")
				.append(net == null ? "无" : net)
				.append('\n')
				.append("特性：")
				.append(character == null ? "无" : character)
				.append('\n')
				.append("颜色：")
				.append(color == null ? "无" : color)
				.toString());
	}

	/**
	 * Rebuilds all three chip rows from scratch: every network version, then the features of the
	 * selected version, then the colors of the selected feature. Selected chips are orange with
	 * white text and get no listener. The lower rows are read from the last selected node found,
	 * so each level needs a selected node.
	 */
	private void updateSelctionView() {
		netViewGroup.removeAllViews();
		characterViewGroup.removeAllViews();
		colorViewGroup.removeAllViews();

		ProductParamSelectionTree selectedNetTree = null;
		ProductParamSelectionTree selectedCharacterTree = null;
		final int textGrayBg = R.drawable.shape_gray_border;
		final int textOrangeBg = R.drawable.shape_orange_border;
		for (ProductParamSelectionTree netTree : selectionTree.children) {
			TextView textView = new TextView(this);
			MarginLayoutParams layoutParams = new MarginLayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			textView.setTag(netTree);
			textView.setTextSize(16);
			textView.setText(netTree.name);
			if (netTree.selected) {
				selectedNetTree = netTree;
				textView.setBackgroundResource(textOrangeBg);
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gray));
				textView.setBackgroundResource(textGrayBg);
				textView.setOnClickListener(netOnClickListener);
			}
			netViewGroup.addView(textView, layoutParams);
		}

		// Only the branch under the selected network version is shown.
		for (ProductParamSelectionTree characterTree : selectedNetTree.children) {
			TextView textView = new TextView(this);
			MarginLayoutParams layoutParams = new MarginLayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			textView.setTag(characterTree);
			textView.setTextSize(16);
			textView.setText(characterTree.name);
			if (characterTree.selected) {
				selectedCharacterTree = characterTree;
				textView.setBackgroundResource(textOrangeBg);
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gray));
				textView.setBackgroundResource(textGrayBg);
				textView.setOnClickListener(characterOnClickListener);
			}
			characterViewGroup.addView(textView, layoutParams);
		}

		for (ProductParamSelectionTree colorTree : selectedCharacterTree.children) {
			TextView textView = new TextView(this);
			MarginLayoutParams layoutParams = new MarginLayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			textView.setTag(colorTree);
			textView.setTextSize(16);
			textView.setText(colorTree.name);
			if (colorTree.selected) {
				textView.setBackgroundResource(textOrangeBg);
				textView.setTextColor(getResources().getColor(R.color.white));
			} else {
				textView.setTextColor(getResources().getColor(R.color.gray));
				textView.setBackgroundResource(textGrayBg);
				textView.setOnClickListener(colorOnClickListener);
			}
			colorViewGroup.addView(textView, layoutParams);
		}
	}

	/**
	 * Groups resultList into a three-level tree by name, deduplicating at each level and keeping
	 * first-appearance order. Entries (4G, A, red), (4G, A, blue), (5G, B, red) give root with
	 * 4G→A→{red, blue} and 5G→B→{red}; a repeated triple adds nothing.
	 */
	private void createSelctionTree() {
		selectionTree = new ProductParamSelectionTree();
		// The root is marked selected; updateSelctionView only walks its children.
		selectionTree.selected = true;

		for (ParameterProductEntity parameterProduct : parameterProducts) {
			ProductParamSelectionTree netSelectionTree = null;
			ProductParamSelectionTree characterSelectionTree = null;
			boolean containChild = false;
			for (ProductParamSelectionTree productParamSelectionTree : selectionTree.children) {
				if (productParamSelectionTree.name.equals(parameterProduct.net)) {
					containChild = true;
					netSelectionTree = productParamSelectionTree;
					break;
				}
			}
			if (!containChild) {
				netSelectionTree = new ProductParamSelectionTree();
				netSelectionTree.name = parameterProduct.net;
				netSelectionTree.parent = selectionTree;
				selectionTree.children.add(netSelectionTree);
			}

			containChild = false;
			for (ProductParamSelectionTree productParamSelectionTree : netSelectionTree.children) {
				if (productParamSelectionTree.name
						.equals(parameterProduct.character)) {
					containChild = true;
					characterSelectionTree = productParamSelectionTree;
					break;
				}
			}
			if (!containChild) {
				characterSelectionTree = new ProductParamSelectionTree();
				characterSelectionTree.name = parameterProduct.character;
				characterSelectionTree.parent = netSelectionTree;
				netSelectionTree.children.add(characterSelectionTree);
			}
			containChild = false;
			for (ProductParamSelectionTree productParamSelectionTree : characterSelectionTree.children) {
				if (productParamSelectionTree.name.equals(parameterProduct.color)) {
					containChild = true;
					break;
				}
			}
			if (!containChild) {
				ProductParamSelectionTree colorSelectionTree = new ProductParamSelectionTree();
				colorSelectionTree.name = parameterProduct.color;
				colorSelectionTree.parent = characterSelectionTree;
				characterSelectionTree.children.add(colorSelectionTree);
			}
		}
	}

	/**
	 * Looks up every view once; all other methods assume these fields are set.
	 */
	private void initView() {
		productDrawerlayout = (DrawerLayout) findViewById(R.id.productDrawerlayout);
		back = findViewById(R.id.back);
		productImg = (ImageView) findViewById(R.id.productImg);
		imgSale = (ImageView) findViewById(R.id.imgSale);
		seller = (TextView) findViewById(R.id.seller);
		productName = (TextView) findViewById(R.id.productName);
		productPrice = (TextView) findViewById(R.id.productPrice);
		seeProductParams = findViewById(R.id.seeProductParams);
		seeProductParams2 = findViewById(R.id.seeProductParams2);
		selectedProductParams = (TextView) findViewById(R.id.selectedProductParams);

		services = findViewById(R.id.services);
		serviceTitle = (TextView) findViewById(R.id.serviceTitle);
		servicesContent = (ViewGroup) findViewById(R.id.servicesContent);
		addToShoppingcart = findViewById(R.id.addToShoppingcart);
		cartItemNum = (TextView) findViewById(R.id.cartItemNum);
		shoppingcart = findViewById(R.id.shoppingcart);

		productDetails = findViewById(R.id.productDetails);
		productSmallImg = (ImageView) findViewById(R.id.productSmallImg);
		productRightName = (TextView) findViewById(R.id.productRightName);
		productNo = (TextView) findViewById(R.id.productNo);
		productRightPrice = (TextView) findViewById(R.id.productRightPrice);
		addToShoppingcart2 = findViewById(R.id.addToShoppingcart2);

		productParams1 = findViewById(R.id.productParams1);
		lvProductParams = (ListView) findViewById(R.id.lvProductParams);

		productParams2 = findViewById(R.id.productParams2);
		netViewGroup = (ViewGroup) findViewById(R.id.net);
		characterViewGroup = (ViewGroup) findViewById(R.id.character);
		colorViewGroup = (ViewGroup) findViewById(R.id.color);

		numView = (MyCountEditext) findViewById(R.id.numView);

		numRule = (TextView) findViewById(R.id.numRule);
		numStock = (TextView) findViewById(R.id.numStock);
	}

	@Override
	public void onClick(View v) {
		// One button opens the drawer on the parameter list, the other on the variant picker along
		// with the second cart button.
		if (v == seeProductParams) {
			productParams1.setVisibility(View.VISIBLE);
			productParams2.setVisibility(View.GONE);
			addToShoppingcart2.setVisibility(View.GONE);
			productDrawerlayout.openDrawer(productDetails);
		} else if (v == seeProductParams2) {
			productParams1.setVisibility(View.GONE);
			productParams2.setVisibility(View.VISIBLE);
			addToShoppingcart2.setVisibility(View.VISIBLE);
			productDrawerlayout.openDrawer(productDetails);
		} else if (v == addToShoppingcart) {
			// num is reset to minNum on every refresh, and minNum is 0 when stock is 0 or less.
			if (num <= 0) {
				show("所选商品无库存");
			} else {
				addToCart(minNum);
			}
		} else if (v == addToShoppingcart2) {
			if (num <= 0) {
				show("所选商品数量为0");
			} else {
				addToCart(num);
			}
		} else if (v == back) {
			this.finish();
		} else if (v == shoppingcart) {
			// Login here is read from saved info through SaveInfoUnit, not from
			// YHJApplication.hasLogined.
			LoginInfo loginInfo = SaveInfoUnit.readIsLogin(this);
			if (loginInfo == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ShopCartActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Logged-out users go to the login screen and no request is sent. The quantity is passed as
	 * the extra tag so onResponse can broadcast it as deltaNum.
	 */
	private void addToCart(int num) {
		if (!YHJApplication.hasLogined()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			showLoading();
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "0");
			params.put("productId", productId);
			params.put("companyId", productDetail.companyId);
			params.put("buyerId", YHJApplication.loginInfo.buyerId);
			params.put("num", String.valueOf(num));
			params.put("cityCode", Constants.CITY_ID);
			requestHelp.submitPost(false, NetWorkConfig.ADD_SHOPPINGCART, params,
					num);
		}
	}
}
