/*
 * Fetches one part's details from the server and shows them, then lets the user pick a quantity
 * and add it to the cart. onCreate binds the views, reads the name and product id from the
 * launching intent, and posts a Volley request. The response fills the text fields, builds an
 * auto-scrolling image pager and sets the quantity bounds. Two main-thread Handlers share the
 * screen state: handler switches the stepper drawables, redraws the cart badge and starts the
 * pager, while viewPagerHandler turns pages every five seconds until onDestroy clears both queues.
 * The add-to-cart button checks login, audit state and stock before submitting num through
 * requestHelp, whose reply arrives in onResponse.
 */
package com.elvelin.yhj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.HomeViewPagerAdapter;
import com.elvelin.yhj.entity.PartsDetailsImgEntity;
import com.elvelin.yhj.entity.ProductSpellActivityEntity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.Constants;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.TextUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsDetailsActivity extends BaseActivity {
	private static final String TAG = "PartsDetailsActivity";
	private TextView mBack;
	private TextView mFullName;
	private TextView mExplain;
	private TextView mPrice;
	private TextView mPartsColor;
	private TextView mStock;
	private TextView mSeller;
	private RelativeLayout mRlName;
	private TextView mShoppingNum;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private ViewGroup viewGroup;
	/**
	 * Cleared on touch-down and move on the pager, and set again on touch-up or any other action,
	 * so auto-scrolling pauses while the user drags.
	 */
	private boolean isContinue = true;
	private static final int UPDATE = 0;
	/**
	 * Milliseconds between auto-advance ticks of the pager.
	 */
	private static final long DELAYED_TIME = 5000;
	/**
	 * Index of the page the next auto-scroll tick will show; whatoption keeps it within
	 * 0..imageViews.length-1.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Appended to by the details response; addPics gets one ImageView per entry in the same order,
	 * and the pager adapter shows addPics.
	 */
	private ArrayList<PartsDetailsImgEntity> imgArrs = new ArrayList<PartsDetailsImgEntity>();
	private ArrayList<View> addPics = new ArrayList<View>();
	private String mPartsExplain;
	private String mCompanyName;
	private double mStockSum;
	private String mCompanyId;
	private String strStock = "";
	private View newsView;
	private RelativeLayout mRlShoppingcart;
	private Button mMinus;
	private Button mAdd;
	private EditText mCount;
	private Button mAddShoppingcart;
	/**
	 * Quantity sent as "num" by addShoppingcart; the stepper buttons and the TextWatcher keep it
	 * in step with mCount.
	 */
	private int num = 1;
	private String mFareUrl;
	private String mName;
	/**
	 * Id read from the response's "productid" and sent with the cart request; mProductId below
	 * comes from the intent and is sent to fetch the details.
	 */
	private String mProductid;
	private String mProductId;
	private RelativeLayout mShopping;
	private View imgXianGou;
	private View mActivity;
	private TextView mActivityDetail;
	/**
	 * Null unless the response carries a non-empty spellActivity object; when set, its orderMin
	 * and proCountMax bound the quantity and the promotion banner is shown.
	 */
	private ProductSpellActivityEntity spellActivity;

	/**
	 * Lowest quantity the TextWatcher accepts; it is 0 until updateViews runs.
	 */
	private int minNum;

	/**
	 * Highest quantity the TextWatcher accepts, set by updateViews from the stock and proCountMax;
	 * it is 0 until then.
	 */
	private int maxNum;

	/**
	 * findID must run before initView, because the details response writes into the views that
	 * findID binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parts_details);
		findID();
		initView();
		setListener();
	}

	/**
	 * Message 3 redraws the cart badge each time the screen comes back, so a count changed on
	 * another screen shows up here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(3);
	}

	/**
	 * Drops pending messages, including the pager tick that reposts itself, so neither handler
	 * touches views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		viewPagerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Reads both intent extras before the request is queued; getParams reads mProductId when
	 * Volley sends the request.
	 */
	private void initView() {
		mName = getIntent().getStringExtra("name");
		mProductId = getIntent().getStringExtra("productId");
		getPartsInfos();
	}

	/**
	 * The pager and its dot container sit inside the included image block. The minus button starts
	 * with its disabled look because the count starts at 1.
	 */
	private void findID() {
		newsView = findViewById(R.id.parts_details_images);
		viewPager = (ViewPager) newsView.findViewById(R.id.viewpager_news);
		viewGroup = (ViewGroup) newsView.findViewById(R.id.viewGroup_news);
		mBack = (TextView) findViewById(R.id.parts_details_back);
		mFullName = (TextView) findViewById(R.id.parts_details_fullname);
		mExplain = (TextView) findViewById(R.id.parts_details_explain);
		mPrice = (TextView) findViewById(R.id.parts_details_price);
		mPartsColor = (TextView) findViewById(R.id.parts_details_color);
		mStock = (TextView) findViewById(R.id.parts_details_stock);
		mSeller = (TextView) findViewById(R.id.parts_details_seller);
		mRlName = (RelativeLayout) findViewById(R.id.parts_details_rl_name);
		mRlShoppingcart = (RelativeLayout) findViewById(R.id.parts_details_rl_add_shoppingcart);
		mMinus = (Button) findViewById(R.id.parts_detail_minus);
		mMinus.setOnClickListener(new OnButtonClickListener());
		// The tags let the one OnButtonClickListener class tell the two buttons apart.
		mMinus.setTag("-");
		mMinus.setBackgroundResource(R.drawable.count_minus_false);
		mAdd = (Button) findViewById(R.id.parts_detail_add);
		mAdd.setOnClickListener(new OnButtonClickListener());
		mAdd.setTag("+");
		mCount = (EditText) findViewById(R.id.parts_detail_count);
		mCount.setText(String.valueOf(num));
		// The watcher is attached after the first setText, so that initial "1" does not pass
		// through the clamping in afterTextChanged.
		mCount.addTextChangedListener(new OnTextChangeListener());
		mCount.setSelection(mCount.getText().length());
		mAddShoppingcart = (Button) findViewById(R.id.parts_details_add_shoppingcart);
		mShoppingNum = (TextView) findViewById(R.id.parts_details_shopping_num);
		mShopping = (RelativeLayout) findViewById(R.id.parts_details_rl_shopping);
		imgXianGou = findViewById(R.id.imgXianGou);
		mActivity = findViewById(R.id.parts_details_activity);
		mActivityDetail = (TextView) findViewById(R.id.parts_details_activity_detail);
	}

	private void setListener() {
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收起键盘
				View view = PartsDetailsActivity.this.getCurrentFocus();
				// Hides the soft keyboard before finishing, so it does not stay up over the
				// previous screen.
				if (view != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
			}
		});
		mRlName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPartsExplain stays null until the details response arrives, so a tap before
				// that passes a null extra.
				Intent intent = new Intent(PartsDetailsActivity.this, PartsDetailsExplainActivity.class);
				intent.putExtra("partsExplain", mPartsExplain);
				startActivity(intent);
			}
		});
		// 运费说明
		findViewById(R.id.parts_details_fare).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PartsDetailsActivity.this, ExplainActivity.class);
				intent.putExtra("mFareUrl", mFareUrl);
				startActivity(intent);
			}
		});
		mSeller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PartsDetailsActivity.this, SellerGoodsActivity.class);
				intent.putExtra("CompanyId", mCompanyId);
				intent.putExtra("CompanyName", mCompanyName);
				startActivity(intent);
			}
		});
		// Checks run in order: login, the no-stock marker, count not "0", TextUtils.isNull on the
		// text, then the account state. Only state 1 with a count no larger than the stock
		// submits. States 0 and 2 show their own audit messages, and any other state does nothing.
		mAddShoppingcart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!YHJApplication.hasLogined()) {
					Intent intent = new Intent(PartsDetailsActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				if (strStock.equals("无"))
					return;
				if (!mCount.getText().toString().equals("0")) {
					if (!TextUtils.isNull(mCount.getText().toString())) {
						int mState = YHJApplication.loginInfo.state;
						if (mState == 1) {
							// Integer.valueOf throws on text that is not an int; the TextWatcher
							// normally replaces such text with minNum before this runs.
							Integer mCountInt = Integer.valueOf(mCount.getText().toString());
							// The stock is a double. Example: a count of 5 against stock 4.0 is
							// refused, and the message shows the stock through "%.0f" as 4.
							if (mCountInt <= mStockSum) {
								addShoppingcart();
							} else {
								TextUtils.showInfo(PartsDetailsActivity.this, getResources().getString(R.string.maximum_inventory)
										+ String.format("%.0f", mStockSum));
							}
						} else if (mState == 0) {
							TextUtils.showInfo(PartsDetailsActivity.this, getResources().getString(R.string.not_audit0));
						} else if (mState == 2) {
							TextUtils.showInfo(PartsDetailsActivity.this, getResources().getString(R.string.not_audit2));
						}
					} else {
						TextUtils.showInfo(PartsDetailsActivity.this, getResources().getString(R.string.number_cannot_null));
					}
				} else {
					TextUtils.showInfo(PartsDetailsActivity.this, getResources().getString(R.string.number_cannot_0));
				}
			}
		});
		mShopping.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (!YHJApplication.hasLogined()) {
					intent = new Intent(PartsDetailsActivity.this, LoginActivity.class);
				} else {
					intent = new Intent(PartsDetailsActivity.this, ShopCartActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends num, not the field text; the TextWatcher updates num on every edit. num is also passed
	 * as the last argument, and onResponse casts extraTag back to Integer for its broadcast.
	 */
	protected void addShoppingcart() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		params.put("productId", mProductid);
		params.put("activityId", "");
		params.put("companyId", mCompanyId);
		params.put("buyerId", YHJApplication.loginInfo.buyerId);
		params.put("num", String.valueOf(num));
		params.put("cityCode", Constants.CITY_ID);
		requestHelp.submitPost(false, NetWorkConfig.ADD_SHOPPINGCART, params, num);
	}

	/**
	 * Only replies tagged ADD_SHOPPINGCART are handled; any other reply only stops the loading
	 * indicator. On status 200, message 3 is queued before the broadcast but runs after it.
	 * sendBroadcastSync runs receivers before it returns, so the badge reads
	 * YHJApplication.mShopCartProductNum after they have run.
	 */
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
				showInfoAndUpdateNum();
				Intent intent = new Intent(".location.shopcart.num");
				intent.putExtra("deltaNum", ((Integer) responseEntity.extraTag).intValue());
				LocalBroadcastManager.getInstance(PartsDetailsActivity.this).sendBroadcastSync(intent);
			}
		} else {
			if (responseEntity.tag.equals(NetWorkConfig.ADD_SHOPPINGCART)) {
				show(R.string.add_to_shopping_cart_failure);
			}
		}
	}

	private void showInfoAndUpdateNum() {
		show(R.string.add_to_shopping_cart_succeed);
		Message message = handler.obtainMessage();
		message.what = 3;
		message.sendToTarget();
	}

	/**
	 * 获取配件详情
	 */
	private void getPartsInfos() {
		showLoading();
		// POSTs PRODUCTID, CITYID and, when logged in, buyerId. Volley delivers both callbacks on
		// the main thread, so they can touch views directly.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, NetWorkConfig.PARTS_DETAILS,
				new Response.Listener<String>() {
					private PartsDetailsImgEntity imgEntity;

					@Override
					public void onResponse(String response) {
						stopLoading();
						String s = "";
						try {
							// If the encoding call throws, s stays empty, new JSONObject then
							// throws JSONException, and the catch below takes it.
							s = new String(response.toString().getBytes("utf-8"), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						try {
							JSONObject jsonObjects = new JSONObject(s);
							if (jsonObjects.length() > 0 && jsonObjects != null) {
								// Result, PEIJIAN, IMGS and FARE are required: a missing key
								// throws JSONException, which is only printed, and the fields keep
								// their layout text. spellActivity is optional because it is read
								// with optJSONObject.
								JSONObject jsonObjs = jsonObjects.getJSONObject("Result");
								JSONObject jsonPeiJians = jsonObjs.getJSONObject("PEIJIAN");
								JSONObject jsonSpellActivity = jsonObjs.optJSONObject("spellActivity");
								JSONArray jsonImgs = jsonObjs.getJSONArray("IMGS");
								mFareUrl = jsonObjs.getString("FARE");
								if (jsonPeiJians != null && jsonPeiJians.length() > 0) {
									mProductid = jsonPeiJians.getString("productid");
									String mRroName = jsonPeiJians.getString("rroName");
									String mSoldPoint = jsonPeiJians.getString("soldPoint");
									String mMallPrice = jsonPeiJians.getString("mallPrice");
									// 0 shows the mall price, and -1, -2 and -3 each show a fixed
									// message. Any other value leaves the price view unchanged.
									double pricePermissionValuew = jsonPeiJians.getDouble("pricePermission");
									String mColor = jsonPeiJians.getString("color");
									mPartsExplain = jsonPeiJians.getString("proInfo");
									mCompanyName = jsonPeiJians.getString("name");
									mStockSum = jsonPeiJians.getDouble("stock");
									mCompanyId = jsonPeiJians.getString("companyId");
									mFullName.setText(mRroName);
									mExplain.setText(mSoldPoint);
									if (pricePermissionValuew == 0) {
										mPrice.setText(mMallPrice);
									} else if (pricePermissionValuew == -1) {
										mPrice.setText("无地市权限");
									} else if (pricePermissionValuew == -2) {
										mPrice.setText("账户审核未通过");
									} else if (pricePermissionValuew == -3) {
										mPrice.setText("登录可见");
									}
									mPartsColor.setText(mColor);
									Log.i(TAG, "PartsDetailsActivity---库存：" + String.valueOf(mStockSum));
									// Stock is kept as a double but shown truncated; for example,
									// 12.7 shows as 12.
									mStock.setText(((int) mStockSum) + "台");
									mSeller.setText(mCompanyName);
								} else {
									TextUtils.showInfo(PartsDetailsActivity.this, "没有配件的信息");
								}
								/**
								 * 加载配件图片
								 */
								if (jsonImgs != null && jsonImgs.length() > 0) {
									for (int i = 0; i < jsonImgs.length(); i++) {
										JSONObject jsonImg = jsonImgs.getJSONObject(i);
										imgEntity = new PartsDetailsImgEntity();
										imgEntity.setPicUrl(jsonImg.getString("picUrl"));
										imgArrs.add(imgEntity);
									}
									for (int i = 0; i < imgArrs.size(); i++) {
										String mPicUrl = imgArrs.get(i).getPicUrl().toString();
										ImageView img = new ImageView(PartsDetailsActivity.this);
										img.setScaleType(ScaleType.FIT_XY);
										YHJApplication.universalImageLoader.displayImage(mPicUrl, img,
												YHJApplication.options);
										addPics.add(img);
									}
									// UPDATE is posted rather than handled inline, so the pager is
									// built after this callback returns. With no images it is
									// never built and the auto-scroll never starts.
									Message message = handler.obtainMessage();
									message.what = UPDATE;
									message.sendToTarget();
								}
								if (jsonSpellActivity != null && jsonSpellActivity.length() > 0) {
									spellActivity = new ProductSpellActivityEntity();
									spellActivity.id = jsonSpellActivity.optString("id");
									spellActivity.productId = jsonSpellActivity.optString("productId");
									spellActivity.proCountMax = jsonSpellActivity.optString("proCountMax");
									spellActivity.activityId = jsonSpellActivity.optString("activityId");
									spellActivity.activityNum = jsonSpellActivity.optString("activityNum");
									spellActivity.orderMin = jsonSpellActivity.optString("orderMin");
								}

								// Runs after spellActivity is set, since the quantity bounds
								// depend on it. It also runs when PEIJIAN is empty, and then
								// mStockSum keeps its default of 0.
								updateViews();
							} else {
								Toast.makeText(PartsDetailsActivity.this, "查询服务器的数据为空", Toast.LENGTH_SHORT).show();
							}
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
				}) {
			// Volley calls this when it sends the request, so the login check reflects that
			// moment.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("PRODUCTID", mProductId);
				params.put("CITYID", Constants.CITY_ID);
				if (YHJApplication.hasLogined()) {
					params.put("buyerId", YHJApplication.loginInfo.buyerId);
				}
				return params;
			};
		};
		VolleySingleton.getInstance(PartsDetailsActivity.this).addToRequestQueue(stringRequest);
	}

	private void updateViews() {
		// Bounds for the quantity field. The minimum is 1 when there is stock and 0 when there is
		// none, raised to the activity's orderMin but never above the maximum. The maximum is the
		// truncated stock, capped by proCountMax. Example: stock 50, orderMin "5", proCountMax "20"
		// gives 5..20; stock 0 with no activity gives 0..0. orderMin and proCountMax must parse as
		// ints.
		minNum = Math.max((int) mStockSum <= 0 ? 0 : 1, spellActivity != null ? Integer.parseInt(spellActivity.orderMin) : 0);
		maxNum = Math.min((int) mStockSum, spellActivity != null ? Integer.parseInt(spellActivity.proCountMax) : Integer.MAX_VALUE);
		minNum = Math.min(minNum, maxNum);
		// This setText fires afterTextChanged. The value equals minNum, so the watcher copies it
		// into num and posts message 1 for the button looks.
		mCount.setText(minNum + "");

		if (spellActivity == null) {
			mActivity.setVisibility(View.GONE);
			imgXianGou.setVisibility(View.GONE);
		} else {
			imgXianGou.setVisibility(View.VISIBLE);
			mActivity.setVisibility(View.VISIBLE);
			SpannableStringBuilder ssb = new SpannableStringBuilder("最低");
			String s1 = "单日最多购买";
			ssb.append(spellActivity.orderMin).append("件起购，").append(s1).append(spellActivity.proCountMax).append("件");
			// Adding 6, the length of s1, points just past it, where proCountMax begins. Example:
			// orderMin "5" and proCountMax "20" put s1 at 7, so the second span covers 13..15,
			// which is "20".
			int indexOfSecondSpan = ssb.toString().indexOf(s1) + 6;

			// The first highlight starts at 2, right after the two-character prefix, and spans the
			// length of orderMin; with "5" that is 2..3.
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color)), 2, (spellActivity.orderMin + "")
					.length() + 2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_color)), indexOfSecondSpan,
					(spellActivity.proCountMax + "").length() + indexOfSecondSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mActivityDetail.setText(ssb);
		}
	}

	/**
	 * Message codes: UPDATE builds the pager and starts the tick. 1 is the at-minimum look (minus
	 * off, add on), 2 the in-range look and 5 the at-maximum look. 3 redraws the cart badge and 4
	 * shows a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				initNewsImage(newsView);
				Message mMessage = viewPagerHandler.obtainMessage();
				mMessage.what = UPDATE;
				mMessage.sendToTarget();
				break;
			case 1:
				mMinus.setBackgroundResource(R.drawable.count_minus_false);
				mAdd.setBackgroundResource(R.drawable.count_add_true);
				break;
			case 2:
				mMinus.setBackgroundResource(R.drawable.count_minus_true);
				mAdd.setBackgroundResource(R.drawable.count_add_true);
				break;
			case 3:
				// The badge hides at 0 and caps its text, so 150 shows "99+".
				if (YHJApplication.mShopCartProductNum == 0) {
					mShoppingNum.setVisibility(View.GONE);
				} else if (YHJApplication.mShopCartProductNum <= 99) {
					mShoppingNum.setText(String.valueOf(YHJApplication.mShopCartProductNum));
					mShoppingNum.setVisibility(View.VISIBLE);
				} else {
					mShoppingNum.setText("99+");
					mShoppingNum.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				show("不适用了");
				break;
			case 5:
				mMinus.setBackgroundResource(R.drawable.count_minus_true);
				mAdd.setBackgroundResource(R.drawable.count_add_false);
				break;
			}
		}

	};

	/**
	 * Builds one 20×20 dot per page in viewGroup, with the first dot highlighted, then attaches
	 * the adapter and listeners. It must run after addPics is filled, because the dot array is
	 * sized from it and whatoption wraps on that length.
	 */
	private void initNewsImage(View newsView) {
		imageViews = new NetworkImageView[addPics.size()];
		for (int i = 0; i < addPics.size(); i++) {
			NetworkImageView imageView = new NetworkImageView(this);
			imageView.setLayoutParams(new LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				// 给一个默认的图片
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_orange);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.banner_dian_gray);
			}
			viewGroup.addView(imageViews[i]);
		}
		viewPager.setAdapter(new HomeViewPagerAdapter(addPics));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// Highlights the selected page's dot and greys every other dot.
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.banner_dian_orange);
					if (i != position) {
						imageViews[i].setBackgroundResource(R.drawable.banner_dian_gray);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;

				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;

				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				// Returning false passes the event on to the ViewPager, so swiping still works
				// while the flag is tracked.
				return false;
			}
		});
	}

	/**
	 * Advances the next-page index and wraps it; for example, with 3 pages, 2 becomes 3, which
	 * wraps to 0.
	 */
	private void whatoption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
	}

	/**
	 * Each UPDATE shows page what, moves what on, and reposts itself five seconds later. While
	 * isContinue is false the page change is skipped, but the tick is still rescheduled, so the
	 * loop lasts until onDestroy removes it.
	 */
	private Handler viewPagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				if (isContinue) {
					viewPager.setCurrentItem(what.get());
					whatoption();
				}
				viewPagerHandler.sendEmptyMessageDelayed(UPDATE, DELAYED_TIME);
				break;
			}
		}
	};

	/**
	 * Empty text resets the count to 1. Plus raises num only while the field's value is below the
	 * stock; minus lowers num but not below 1. Each setText then passes through the TextWatcher,
	 * which clamps to minNum..maxNum and sets num again.
	 */
	class OnButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String numString = mCount.getText().toString();
			if (numString == null || numString.equals("")) {
				num = 1;
				mCount.setText("1");
			} else {
				Integer mCountInt = Integer.valueOf(mCount.getText().toString());
				if (v.getTag().equals("+")) {
					if (mCountInt < mStockSum) {
						num++;
						// If num was Integer.MAX_VALUE, the increment wraps negative and is undone
						// here.
						if (num <= 0) {
							num--;
						} else {
							mCount.setText(String.valueOf(num));
							mMinus.setBackgroundResource(R.drawable.count_minus_true);
						}
					} else {
						mAdd.setBackgroundResource(R.drawable.count_add_false);
					}
				} else if (v.getTag().equals("-")) {
					// The decrement is undone when it would reach 0, so num stays at least 1 and
					// only the minus look changes.
					num--;
					if (num <= 0) {
						mMinus.setBackgroundResource(R.drawable.count_minus_false);
						num++;
					} else {
						mCount.setText(String.valueOf(num));
						mMinus.setBackgroundResource(R.drawable.count_minus_true);
					}
				}
			}
		}
	}

	/**
	 * Keeps the field inside minNum..maxNum, keeps num equal to the accepted value, and picks the
	 * stepper look through handler messages.
	 */
	class OnTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String numString = s.toString();
			int numInt;
			try {
				// Empty text, non-digits, or a number too big for int all end up in the catch and
				// reset to minNum.
				numInt = Integer.parseInt(numString);
			} catch (NumberFormatException e) {
				num = minNum;
				mCount.setText("" + minNum);
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
				return;
			}

			// Out-of-range values are rewritten, which re-enters this method with the clamped
			// text. For example, with bounds 1..20, typing 35 sets "20"; the second pass sets num
			// to 20 and posts message 5.
			if (numInt < minNum) {
				num = minNum;
				mCount.setText("" + minNum);
			} else if (numInt > maxNum) {
				num = maxNum;
				mCount.setText("" + maxNum);
			} else if (numInt == minNum) {
				num = minNum;
				Message message = handler.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			} else if (numInt == maxNum) {
				num = maxNum;
				Message message = handler.obtainMessage();
				message.what = 5;
				message.sendToTarget();
			} else {
				// The cursor is moved to the end only in the in-range case; the other branches
				// leave it where setText put it.
				mCount.setSelection(mCount.getText().toString().length());
				num = numInt;
				Message message = handler.obtainMessage();
				message.what = 2;
				message.sendToTarget();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
