/*
 * Runs the order confirmation screen. onCreate finds the views, wires the listeners, then asks the
 * server for the order details; onResponse sends each reply to its handler by request tag.
 * resolveOrderInfo parses the details into confirmOrderInfo, groups the items by company, and
 * setValue fills the address, invoice, coupon, price and fare views from it. Payment,
 * delivery-time, coupon, address and invoice choices write into confirmOrderInfo, payType and
 * checkeType. Payment and address changes call updateInfo, which asks the server again whether
 * cash on delivery and a validation code apply. A pay tap checks the code and city permission,
 * then submitOrder posts the order; the pay button's listener, its colour and isSubmiting together
 * track whether a submit may start.
 */
package com.elvelin.yhj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.ConfirmOrderAdatper;
import com.elvelin.yhj.entity.AddressInfo;
import com.elvelin.yhj.entity.ConfirmOrderInfo;
import com.elvelin.yhj.entity.InVoinceInfo;
import com.elvelin.yhj.entity.ManJianUseCouponResult;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.entity.ShopCartInfo;
import com.elvelin.yhj.entity.ShopCartItem;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.MathUnit;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.elvelin.yhj.view.OrderDetailWidget;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvenex.b2b.coupon.CouponHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rel_select_addr;
	private ExpandableListView elv_list_cart;
	private Button btn_left, btn_pay;
	/**
	 * et_num holds the coupon count as plain digits; the coupon checkbox parses it and multiplies
	 * it by the coupon value, so it must always hold a number.
	 */
	private TextView tv_title, et_num, tv_rel_money, tv_has_coupon_num,
			tv_coupon_value, tv_invoice_value, tv_has_coupon6_num, msg6,
			tv_activity_price, tv_delivery,contactMotile,validateCode,getValidateCode;
	/**
	 * Null until the first successful getConfirmOrder reply; nearly every listener and helper
	 * dereferences it, so they only work once the details have loaded.
	 */
	private ConfirmOrderInfo confirmOrderInfo;
	private ConfirmOrderAdatper confirmAdatper;
	private RelativeLayout rlt_top, rel_coupon6, rel_common;

	/**
	 * Request codes that onActivityResult switches on to tell the address picker, invoice picker
	 * and address editor apart.
	 */
	public static final int SELECT_ADDRESS = 11111;
	public static final int SELECT_FAPIAO = 22222;
	public static final int EDIT_ADDRESS = 33333;
	private OrderDetailWidget order_detail_common;

	private TextView tv_name, tv_tel, tv_addr;
	/**
	 * Set when a pay tap starts a submit; reset when submitOrder bails out, on a server reply or a
	 * Volley error for the submit, and whenever the pay button is turned red again.
	 */
	private boolean isSubmiting;// 是否正在提交中
	/**
	 * Sent unchanged as the deliveryDay parameter when the order is submitted.
	 */
	private int checkeType = 0;// 送货时间：0 工作日，1 节假日，2 全时间段
	private View rel_activity;
	
	
	/**
	 * 1 means cash on delivery; sent as toPay on submit and as payType in updateInfo.
	 */
	private int payType = 0; // 默认在线支付
	private CheckBox cb_online_pay, cb_cash_on_delivery_pay;

	private CheckBox cb_use_coupon, cb_use_coupon6;
	
	private ViewGroup validateLayout;
	/**
	 * Non-null only while a countdown runs; onFinish, setShouldValidate and onDestroy set it back
	 * to null so later code can tell whether one is active.
	 */
	private CountDownTimer getValidateCodeTimeCount;
	/**
	 * Code returned by the server after a get-code request; a pay tap compares the typed code with
	 * it, and it stays null until that reply arrives.
	 */
	private String realValidateCode;
	private int grayColor;
	/**
	 * "0" hides the cash-on-delivery option; any other value shows it. Replaced by each
	 * queryOrderCanSupportPayOffline reply.
	 */
	private String canSupportPayOffline = "0";
	private CheckBox cb_work_time,cb_holiday_time,cb_all_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run before setListener because the listeners are attached to the views it
		// finds; initData goes last because it starts the network request whose reply fills those
		// views.
		setContentView(R.layout.confirm_order_activity);

		initView();
		setListener();
		initData();
	}

	public void initView() {
		btn_left = (Button) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
	
		cb_online_pay = (CheckBox) findViewById(R.id.cb_online_pay);
		cb_cash_on_delivery_pay = (CheckBox) findViewById(R.id.cb_cash_on_delivery_pay);
		
		cb_work_time = (CheckBox) findViewById(R.id.cb_work_time);
		cb_holiday_time = (CheckBox) findViewById(R.id.cb_holiday_time);
		cb_all_time = (CheckBox) findViewById(R.id.cb_all_time);
		
		elv_list_cart = (ExpandableListView) findViewById(R.id.elv_list_cart);

		rel_select_addr = (RelativeLayout) findViewById(R.id.rel_select_addr);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_addr = (TextView) findViewById(R.id.tv_addr);

		tv_has_coupon_num = (TextView) findViewById(R.id.tv_has_coupon_num);
		cb_use_coupon = (CheckBox) findViewById(R.id.cb_use_coupon);
		cb_use_coupon6 = (CheckBox) findViewById(R.id.cb_use_coupon6);

		et_num = (TextView) findViewById(R.id.et_num);
		tv_coupon_value = (TextView) findViewById(R.id.tv_coupon_value);

		order_detail_common = (OrderDetailWidget) findViewById(R.id.order_detail_common);

		rel_activity = findViewById(R.id.rel_activity);
		tv_activity_price = (TextView) findViewById(R.id.tv_activity_price);
		rel_common = (RelativeLayout) findViewById(R.id.rel_common);
		rel_coupon6 = (RelativeLayout) findViewById(R.id.rel_coupon6);
		msg6 = (TextView) findViewById(R.id.msg6);
		tv_has_coupon6_num = (TextView) findViewById(R.id.tv_has_coupon6_num);

		tv_rel_money = (TextView) findViewById(R.id.tv_rel_money);
		rlt_top = (RelativeLayout) findViewById(R.id.rlt_top);// 点击发票
		tv_invoice_value = (TextView) findViewById(R.id.tv_invoice_value);// 发票抬头
		btn_pay = (Button) findViewById(R.id.btn_pay);// 提交订单按钮
		tv_delivery = (TextView) findViewById(R.id.tv_delivery);// 运费额度文字提示
		
		validateLayout = (ViewGroup) findViewById(R.id.validateLayout);// 验证码框
		contactMotile = (TextView) findViewById(R.id.contactMotile);// 电话号码
		validateCode = (TextView) findViewById(R.id.validateCode);// 验证码
		getValidateCode = (TextView) findViewById(R.id.getValidateCode);// 点击获取验证码
	
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
		
		// Checked before its listener is attached, so this initial check does not call updateInfo
		// while confirmOrderInfo is still null.
		cb_online_pay.setChecked(true);
		cb_online_pay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_cash_on_delivery_pay.setChecked(false);
							payType = 0; // 在线支付
							updateInfo();
						}else {
							// Reached when the user taps the already-checked box: the box is
							// forced back on, so payType and the server query stay unchanged.
							if (!cb_cash_on_delivery_pay.isChecked()) {
								cb_online_pay.setChecked(true);
							}
						}
					}
				});

		cb_cash_on_delivery_pay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cb_online_pay.setChecked(false);
							payType = 1; // 货到付款
							updateInfo();
						} else {
							if (!cb_online_pay.isChecked()) {
								cb_cash_on_delivery_pay.setChecked(true);
							}
						}
					}
				});
		// The same pre-check as the payment box: work-day delivery is the default, and the
		// listener is attached afterwards.
		cb_work_time.setChecked(true);
		cb_work_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The three delivery-time boxes form a radio group in the same way: checking one
				// clears the other two and records 0, 1 or 2 in checkeType; unchecking the last
				// checked box re-checks it.
				if (isChecked) {
					cb_holiday_time.setChecked(false);
					cb_all_time.setChecked(false);
					checkeType = 0;
				} else {
					if (!cb_holiday_time.isChecked() && !cb_all_time.isChecked()) {
						cb_work_time.setChecked(true);
					}
				}
			}
		});
		cb_holiday_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_work_time.setChecked(false);
					cb_all_time.setChecked(false);
					checkeType = 1;
				} else {
					if (!cb_work_time.isChecked() && !cb_all_time.isChecked()) {
						cb_holiday_time.setChecked(true);
					}
				}
			}
		});
		cb_all_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cb_work_time.setChecked(false);
					cb_holiday_time.setChecked(false);
					checkeType = 2;
				} else {
					if (!cb_work_time.isChecked() && !cb_holiday_time.isChecked()) {
						cb_all_time.setChecked(true);
					}
				}
			}
		});
		
		cb_use_coupon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Discount is couponValue times the count in et_num. For example, a coupon
						// value of 5 and et_num "3" give 15 off, and the label shows the same
						// product.
						if (isChecked) {
							order_detail_common
									.setPrefrentital(confirmOrderInfo.couponRule.couponValue
											* Double.valueOf(et_num.getText()
													.toString()));
							tv_coupon_value.setText(getString(
									R.string.coupon_value,
									confirmOrderInfo.couponRule.couponValue
											* Integer.valueOf(et_num.getText()
													.toString())));
						} else {
							// Unticking removes the discount entirely, whatever count et_num
							// holds.
							order_detail_common.setPrefrentital(0d);
							tv_coupon_value.setText(getString(
									R.string.coupon_value, "0"));
						}

						// The payable total depends on the widget's discount, so it is recomputed
						// after every coupon change.
						setBottom();
					}
				});

		cb_use_coupon6
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// For this coupon row the discount is couponValue times the rule's own
							// num, applied only when the rule is usable; otherwise no discount is
							// set and the rule's message explains why.
							if (confirmOrderInfo.couponRule.usable) {
								order_detail_common
										.setPrefrentital(confirmOrderInfo.couponRule.couponValue
												* confirmOrderInfo.couponRule.num);
								msg6.setText("");
							} else {
								msg6.setText(confirmOrderInfo.couponRule.msg);
							}

						} else {
							order_detail_common.setPrefrentital(0d);
							msg6.setText("");
						}

						setBottom();
					}
				});

		// The validation-code link is wired separately, in setShouldValidate, and only while a
		// code is required.
		rel_select_addr.setOnClickListener(this);
		rlt_top.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	public void initData() {
		tv_title.setText(getString(R.string.order_ack));

		confirmAdatper = new ConfirmOrderAdatper(this);
		elv_list_cart.setAdapter(confirmAdatper);

		// A starting count of "0" lets the coupon arithmetic parse before the server's count
		// arrives.
		et_num.setText("0");

		tv_coupon_value.setText(getString(R.string.coupon_value, "0.00"));
		// Cached once for the countdown, which greys the get-code link on every tick.
		grayColor = getResources().getColor(R.color.gray);
		getOrderInfo();
	}

	/***
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_select_addr: // 跳往地址选择页面
			Intent intent = new Intent(this, SelectAddressActivity.class);
			startActivityForResult(intent, SELECT_ADDRESS);
			break;
		case R.id.rlt_top: // 点击发票
			Intent intentInvoice = new Intent(this, SelectInvoiceInfo.class);
			// The current invoice is passed so the picker can start from it; the chosen invoice
			// returns through SELECT_FAPIAO.
			intentInvoice.putExtra("id", confirmOrderInfo.invoiceinfoBuyerDto.id);
			intentInvoice.putExtra("type", confirmOrderInfo.invoiceinfoBuyerDto.type);
			intentInvoice.putExtra("unitName", confirmOrderInfo.invoiceinfoBuyerDto.unitName);
			startActivityForResult(intentInvoice, SELECT_FAPIAO);
			break;
		case R.id.getValidateCode: //获取验证码
			
			// The reply, tagged getValidateCode, carries the code; onResponse stores it and turns
			// the pay button red again.
			Map<String, String> params = new HashMap<String, String>();
			
			params.put("phone", YHJApplication.loginInfo.contactMobile);
			requestHelp.submitPost(false,NetWorkConfig.getValidateCode, params);
			
			showLoading();
			
			// A 120-second countdown with 1-second ticks. Each tick blocks the link and shows the
			// remaining whole seconds; for example, 119500 ms left shows 119. onFinish restores
			// the link so a new code can be requested.
			getValidateCodeTimeCount = new CountDownTimer(120000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					getValidateCode.setClickable(false);
					getValidateCode.setText(getResources().getString(
							R.string.new_get_validate)
							+ "("
							+ millisUntilFinished
							/ 1000
							+ getResources().getString(R.string.second) + ")");
					getValidateCode.setBackgroundResource(R.drawable.shape_gray_border);
					getValidateCode.setTextColor(grayColor);
				}

				@Override
				public void onFinish() {
					getValidateCode
							.setText(getResources().getString(
									R.string.again_validate_code));
					getValidateCode.setClickable(true);
					getValidateCode.setTextColor(Color.WHITE);
					getValidateCode.setBackgroundResource(R.drawable.shape_orange_border);
					getValidateCodeTimeCount = null;
				}
			};

			getValidateCodeTimeCount.start();
			
			break;
		case R.id.btn_pay: // 提交支付
			synchronized (this) {// 防止连续提交订单

				// The code check runs first; a mismatch shows a message and returns before the
				// button is greyed or the flag is set, so the user can correct the input and tap
				// again.
				if (confirmOrderInfo.shouleValidate) {// 判断验证码
					if(!validateCode.getText().toString().trim().equals(realValidateCode)){
						show("\u9a8c\u8bc1\u7801\u8f93\u5165\u9519\u8bef");
						return;
					}
				}
				
				// Besides the flag, removing the listener blocks further taps until a failure path
				// or a reply restores it.
				if (!isSubmiting) {
					isSubmiting = true;
					// 支付按钮变灰
					btn_pay.setOnClickListener(null);
					btn_pay.setBackgroundColor(getResources().getColor(
							R.color.gray));
					// City permission is checked after greying, so a failure has to restore both
					// the flag and the red button by hand before returning.
					if(!checkPermission()){
						show("\u62b1\u6b49\uff0c\u8ba2\u5355\u5217\u8868\u4e2d\u6709\u5546\u54c1\u60a8\u6ca1\u6709\u5730\u5e02\u6743\u9650\u8d2d\u4e70");
						isSubmiting = false;
						// 支付按钮变红
						btn_pay.setOnClickListener(this);
						btn_pay.setBackgroundColor(getResources().getColor(
								R.color.red));
						return;
					}
					
					submitOrder();
				}

			}

			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/***
	 * 检测购物车中是否包括没权限的地市商品
	 * @return
	 */
	private boolean checkPermission(){
		// With no address there is no city to compare, so the check passes. Otherwise every item's
		// cityCodeList must contain the address's city code; a single miss fails the whole order.
		// An empty item list passes.
		if (confirmOrderInfo.buyeAddrDto == null)
			return true;
		for (ShopCartItem item : confirmOrderInfo.cB2bOrderConfirmProductList) {
			if(!item.cityCodeList.contains(confirmOrderInfo.buyeAddrDto.cityCode))
				return false;
		}
		return true;
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Any non-empty server desc is shown as a toast, success or not, before the tag-specific
		// handling runs.
		stopLoading();
		if (!TextUtils.isEmpty(responseEntity.desc))
			show(responseEntity.desc);

		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.getConfirmOrder)) {
				// 请求详情信息成功
				resolveOrderInfo(responseEntity.dataObj);
			} else if (responseEntity.tag.equals(NetWorkConfig.confirmOrder)) {
				isSubmiting = false;
				// 提交订单成功
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(".location.shopcart.num"));
				confirmOrderSucess(responseEntity.dataObj);

			} else if (responseEntity.tag.equals(NetWorkConfig.queryOrderCanSupportPayOffline)) {
				
				resolveInfoOnAddressChange(responseEntity.dataObj);
		
				
			}else if (responseEntity.tag.equals(NetWorkConfig.getValidateCode)) { //获取验证码
				
				realValidateCode = responseEntity.data;
				// The pay button stays grey while a code is required and only turns red once a
				// code has arrived to compare against.
				btn_pay.setOnClickListener(this);
				btn_pay.setBackgroundColor(getResources().getColor(
						R.color.red));
				
			} 
		} else {  

			// 请求失败
			if (responseEntity.tag.equals(NetWorkConfig.getConfirmOrder)) {

				// Address picking is blocked because there is no order data to attach an address
				// to; the dialog then closes the screen.
				rel_select_addr.setClickable(false);
				getConfirmOrderFail(responseEntity.desc);

			} else if (responseEntity.tag.equals(NetWorkConfig.confirmOrder)) {

				// A failed submit restores the pay button so the user can try again after reading
				// the dialog.
				isSubmiting = false;
				// 支付按钮变红
				btn_pay.setOnClickListener(this);
				btn_pay.setBackgroundColor(getResources().getColor(
						R.color.red));

				confirmOrderFail(responseEntity.desc);

			}
		}
	}
	/***
	 * 地址切换后重新获取是否支持货到付款以及是否需要验证码
	 * @param dataObj
	 */
	private void resolveInfoOnAddressChange(JSONObject dataObj ){
		
		// A reply missing either field only logs the exception; the fields already assigned keep
		// their new values, and the views keep their previous state.
		try {
			canSupportPayOffline = dataObj.getString("canSupportPayOffline");
			confirmOrderInfo.shouleValidate = dataObj.getBoolean("shouleValidate");
			setCanSupportPayOffline();
			setShouldValidate();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void setCanSupportPayOffline(){
		// When the option is withdrawn, the selection is forced back to online payment before the
		// box is hidden, so a hidden box is never the chosen method.
		if ("0".equals(canSupportPayOffline)) {// 不支持货到付款
			payType = 0;
			cb_online_pay.setChecked(true);
			cb_cash_on_delivery_pay.setChecked(false);
			cb_cash_on_delivery_pay.setVisibility(View.GONE);
		}else {
			cb_cash_on_delivery_pay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Three outcomes. If a code is required and the city check passes, the code row is shown and
	 * the pay button is greyed until a code arrives. If no code is required and the check passes,
	 * the code row is hidden and the pay button turns red. If the check fails, only the code row
	 * is hidden and the pay button keeps its current state.
	 */
	private void setShouldValidate(){
		
		
		boolean checkPermission = checkPermission();// 验证物流地址是否有权限
		
		if(confirmOrderInfo.shouleValidate && checkPermission){
			
			// Stopping a running countdown prevents a later onFinish from overwriting the fresh
			// label set just below.
			if(getValidateCodeTimeCount != null ){
				getValidateCodeTimeCount.cancel();
				getValidateCodeTimeCount = null;
			}
			
			// Keeps the first three characters and everything from index 7 on; for example, an
			// 11-digit number such as 13812345678 becomes 138****5678. The number must be at least
			// 7 characters long.
			contactMotile.setText(YHJApplication.loginInfo.contactMobile.substring(0, 3)+"****"+YHJApplication.loginInfo.contactMobile.substring(7));
			getValidateCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			// Setting a click listener also makes the view clickable again, undoing the block that
			// the countdown ticks apply.
			getValidateCode.setOnClickListener(this);
			validateLayout.setVisibility(View.VISIBLE);
			
			// 支付按钮变灰
			btn_pay.setOnClickListener(null);
			btn_pay.setBackgroundColor(getResources().getColor(R.color.gray));
		}else {

			if(checkPermission){
				btn_pay.setOnClickListener(this);
				btn_pay.setBackgroundColor(getResources().getColor(R.color.red));
			
				validateLayout.setVisibility(View.GONE);// 隐藏验证码布局
			}else {
				validateLayout.setVisibility(View.GONE);// 隐藏验证码布局
			}
		}
	}
	
	/***
	 * 销毁验证码计时器
	 */
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks and onFinish from touching views after the screen is gone.
		if(getValidateCodeTimeCount != null ){
			getValidateCodeTimeCount.cancel();
			getValidateCodeTimeCount = null;
		}
		super.onDestroy();
	}

	// 提交订单失败
	private void confirmOrderFail(String desc) {
		// Dismissing only closes the dialog; the screen stays open with the pay button already
		// restored by the caller.
		DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
		dialogValue.addButton(getString(R.string.ok), new DialogListener() {
			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
			}
		});
		dialogValue.setTitle(getString(R.string.order_ack_submit_order_fail));
		dialogValue.setMessage(desc);
		dialogValue.show();
	}

	// 获取详细信息失败
	private void getConfirmOrderFail(String desc) {
		// Without order details the screen has nothing to show, so both the OK button and the back
		// key close the whole activity, and the dialog cannot be dismissed another way. onKey
		// returns false, so the key event is not consumed.
		DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
		dialogValue.addButton(getString(R.string.ok), new DialogListener() {
			@Override
			public void listener(DialogFragment dialog) {
				finish();
			}
		});
		dialogValue.setTitle(getString(R.string.order_ack_get_order_fail));
		dialogValue.setMessage(desc);
		dialogValue.showNotbeClosed(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					finish();
				}
				return false;
			}
		});
	}

	// 地址无效
	private void confirmOrderAddrInvalid() {
		// OK opens the address editor with the current address; the edited one returns through
		// EDIT_ADDRESS.
		DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
		dialogValue.addButton(getString(R.string.ok), new DialogListener() {
			@Override
			public void listener(DialogFragment dialog) {
				Intent intent = new Intent(ConfirmOrderActivity.this,
						AddressEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", confirmOrderInfo.buyeAddrDto);
				intent.putExtras(bundle);
				startActivityForResult(intent, EDIT_ADDRESS);
				dialog.dismiss();
			}
		});
		dialogValue.setMessage(getString(R.string.invalidAddr));
		dialogValue.show();
	}

	// 提交订单成功
	private void confirmOrderSucess(JSONObject dataObj) {

		// Three outcomes. toPay "1" shows a summary dialog and then the order list; a non-empty
		// orderId opens the payment screen; otherwise the order list opens directly. In the dialog
		// cases, both OK and cancel lead to the same list tab (position 1).
		String toPay = dataObj.optString("toPay");
		String actualTotal = dataObj.optString("actualTotal");
		String orderNo = dataObj.optString("orderNo");
		String orderId = dataObj.optString("orderId");
		long orderTime = dataObj.optLong("orderTime");
		long orderInvalidTimeLast = dataObj.optLong("orderInvalidTimeLast");
		if ("1".equals(toPay)) {// 货到付款
			DialogValue dialogValue = new DialogValue(
					getSupportFragmentManager());
			dialogValue.addButton(getString(R.string.ok),
					new DialogListener() {
						@Override
						public void listener(DialogFragment dialog) {
							dialog.dismiss();
							Intent intent = new Intent(
									ConfirmOrderActivity.this,
									AllOrdersActivity.class);
							intent.putExtra("position", 1);
							startActivity(intent);
							finish();
						}
					});
			dialogValue
					.setTitle(getString(R.string.order_ack_submit_order_success_title));
			dialogValue.showSmallText = true;
			dialogValue.setMessage("\u8ba2\u5355\u7f16\u53f7\uff1a"+orderNo+"\n\u5e94\u4ed8\u91d1\u989d\uff1a\uffe5"+actualTotal+"\n\u652f\u4ed8\u65b9\u5f0f\uff1a\u8d27\u5230\u4ed8\u6b3e");
			dialogValue.show(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent(ConfirmOrderActivity.this,
							AllOrdersActivity.class);
					intent.putExtra("position", 1);
					startActivity(intent);
					finish();
				}
			});

		} else {

			if (!TextUtils.isEmpty(orderId)) {// 需要支付
				boolean payOnPhone = true;

				if (payOnPhone) {// 跳到APP支付页面
					Intent intent = new Intent(this, ToPayActivity.class);
					intent.putExtra("orderId", orderId);
					// The amount passed on is the same sum setBottom displays: the widget's end
					// money plus the activity-product total.
					intent.putExtra("orderAmount",
							MathUnit.add(order_detail_common.getEndMoney(),
									confirmOrderInfo.actProductsTotalPrice));
					intent.putExtra("orderTime", orderTime);
					intent.putExtra("orderInvalidTimeLast",
							orderInvalidTimeLast);
					startActivity(intent);
					finish();
				} else {// 提示下单成功，跳到订单列表
					DialogValue dialogValue = new DialogValue(
							getSupportFragmentManager());
					dialogValue.addButton(getString(R.string.ok),
							new DialogListener() {
								@Override
								public void listener(DialogFragment dialog) {
									dialog.dismiss();
									Intent intent = new Intent(
											ConfirmOrderActivity.this,
											AllOrdersActivity.class);
									intent.putExtra("position", 1);
									startActivity(intent);
									finish();
								}
							});
					dialogValue
							.setTitle(getString(R.string.order_ack_submit_order_success_title));
					dialogValue.showSmallText = true;
					dialogValue.setMessage(getString(R.string.order_ack_submit_order_success));
					dialogValue.show(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent(ConfirmOrderActivity.this,
									AllOrdersActivity.class);
							intent.putExtra("position", 1);
							startActivity(intent);
							finish();
						}
					});
				}
			} else {// 跳到订单列表

				Intent intent = new Intent(this, AllOrdersActivity.class);
				intent.putExtra("position", 1);
				startActivity(intent);
				finish();

			}
		}

	}

	/***
	 * 请求详细信息
	 */
	public void getOrderInfo() {
		Map<String, String> params = new HashMap<String, String>();
		// productIds comes from the launching intent; the reply arrives in onResponse tagged
		// getConfirmOrder.
		params.put("buyerId", YHJApplication.loginInfo.buyerId);
		params.put("cityCode", YHJApplication.loginInfo.cityId);
		params.put("productIds", getIntent().getStringExtra("productIds"));
		requestHelp.submitPost(false,
				NetWorkConfig.getConfirmOrder, params);

		showLoading();
	}

	/***
	 * 提交订单
	 */
	public void submitOrder() {

		// Preconditions are checked in order, and each failure restores the pay button: no data;
		// no address; an address without street or town, which also opens the edit dialog; a
		// ticked coupon under an unusable rule; then zero-priced products.
		if (confirmOrderInfo == null || confirmAdatper == null
				|| confirmAdatper.getData().size() == 0) {
			// 加载错误
			resumeButtonState();
		} else if (confirmOrderInfo.buyeAddrDto == null
				|| confirmOrderInfo.buyeAddrDto.id.equals("")) {
			// 没有地址
			resumeSubmitState(R.string.plz_add_address_info);
		} else if (confirmOrderInfo.buyeAddrDto.street == null
				|| confirmOrderInfo.buyeAddrDto.street.trim().equals("")
				|| TextUtils.isEmpty(confirmOrderInfo.buyeAddrDto.townName)) {
			// 地址无效
			resumeButtonState();
			confirmOrderAddrInvalid();
		} else if (cb_use_coupon6.isChecked() && !confirmOrderInfo.couponRule.usable) {
			resumeSubmitState(confirmOrderInfo.couponRule.msg);
		} else {

			// couponsNum is sent only when either coupon box is ticked and the rule is usable;
			// otherwise 0 coupons are sent.
			int useNum = 0;// 使用优惠券的数量

			if ((cb_use_coupon.isChecked() || cb_use_coupon6.isChecked())
					&& confirmOrderInfo.couponRule.usable)
				useNum = confirmOrderInfo.couponsNum;

			// null means every product has a non-zero price; a list holds the names of the
			// zero-priced ones.
			List<String> zeroProducts = existZeroPriceProduct();// 是否有价格为0
																// 的商品

			if (zeroProducts != null) {
				resumeButtonState();
				invalidZeroPriceProduct(zeroProducts);
				return;
			}

			Map<String, String> map = new HashMap<String, String>();
			map.put("buyerId", YHJApplication.loginInfo.buyerId);

			map.put("buyerAddrId", confirmOrderInfo.buyeAddrDto.id); // 地址
			map.put("invoiceId", confirmOrderInfo.invoiceinfoBuyerDto.id); // 发票
			map.put("deliveryDay", "" + checkeType); // 送货时间类型
			map.put("shoppingCartIds", confirmAdatper.getId()); // 购物车ID集合
			map.put("useCouponRule", "" + confirmOrderInfo.couponRule.IdOfUseCouponRule); //优惠券类型
			map.put("coupons", "" + useNum); // 使用的优惠券数量
			map.put("from", "1"); // 固定值1
			map.put("remarks", confirmAdatper.getRemark()); // 每个公司留言集合
			map.put("toPay", "" + payType); // 0:在线支付 1:货到付款
			map.put("creatorName", SaveInfoUnit.getDeviceUUID(this));

			// 各公司运费，格式：公司id_运费,...
			StringBuilder s = new StringBuilder();
			for (Map<String, Object> companyFare : confirmOrderInfo.faresForCompanies) {
				s.append(companyFare.get("companyId") + "_" + companyFare.get("fare"));
				s.append(",");
			}
			map.put("carryFee", s.substring(0, s.length() - 1));

			// On a transport failure no server reply reaches onResponse, so this listener restores
			// the button and flag itself; a timeout also closes the screen.
			requestHelp.setErrorListener(new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					isSubmiting = false;
					btn_pay.setOnClickListener(ConfirmOrderActivity.this);
					btn_pay.setBackgroundColor(getResources().getColor(
							R.color.red));
					if (error instanceof NoConnectionError) {
						ConfirmOrderActivity.this.show(R.string.noConnectionError);
					} else if (error instanceof TimeoutError) {
						ConfirmOrderActivity.this.show(R.string.timeoutError);
						finish();// 如果连接超时则退出页面
					} else if (error instanceof NetworkError) {
						ConfirmOrderActivity.this.show(R.string.networkError);
					} else if (error instanceof ServerError) {
						ConfirmOrderActivity.this.show(R.string.serverError);
					} else {
						ConfirmOrderActivity.this.show(R.string.volleyError);
					}
				}
			});

			requestHelp.submitPost(false, NetWorkConfig.confirmOrder, map);
			showLoading();
			show("\u60a8\u7684\u8ba2\u5355\u6b63\u5728\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u540e...");

		}
	}

	/*** 弹出价格为0，下单失败 */
	private void invalidZeroPriceProduct(List<String> zeroProducts) {
		if (zeroProducts != null) {
			DialogValue dialogValue = new DialogValue(
					getSupportFragmentManager());
			dialogValue.addButton(getString(R.string.ok),
					new DialogListener() {
						@Override
						public void listener(DialogFragment dialog) {
							dialog.dismiss();
						}
					});
			// Names are comma-joined and the last comma dropped before the resource text is
			// appended; for example, products X and Y give "X,Y" followed by that text.
			StringBuffer sb = new StringBuffer();
			for (String productName : zeroProducts) {
				sb.append(productName).append(",");
			}
			dialogValue.setMessage(sb.subSequence(0, sb.length() - 1)
					+ getString(R.string.invalidProduct));
			dialogValue.show();
		}
	}

	/** 存在价格为零的商品 */
	private List<String> existZeroPriceProduct() {
		// Stays null rather than empty when nothing matches, which is what the caller tests.
		// mallprice must parse as a number, or parseDouble throws.
		List<String> zeroProducts = null;
		for (ShopCartItem i : confirmOrderInfo.cB2bOrderConfirmProductList) {
			if (Double.parseDouble(i.mallprice) == 0) {
				if (zeroProducts == null)
					zeroProducts = new ArrayList<String>();
				zeroProducts.add(i.rroName);
			}
		}
		return zeroProducts;
	}

	/** 提交失败后继续可以操作 */
	private void resumeSubmitState(String msg) {
		show(msg);
		resumeButtonState();
	}

	/** 提交失败后继续可以操作 */
	private void resumeSubmitState(int msgResId) {
		show(msgResId);
		resumeButtonState();
	}

	/** 恢复按钮状态 */
	private void resumeButtonState() {
		// Restores all three markers of an idle pay button together: the flag, the listener and
		// the red colour.
		isSubmiting = false;
		// 支付按钮变红
		btn_pay.setOnClickListener(this);
		btn_pay.setBackgroundColor(getResources().getColor(R.color.red));
	}

	/***
	 * 解析详细信息
	 */
	public void resolveOrderInfo(JSONObject jsonObject) {
		// Re-enables address picking in case an earlier failed fetch disabled it.
		rel_select_addr.setClickable(true);
		Gson gson = new Gson();
		Type type = new TypeToken<ConfirmOrderInfo>() {
		}.getType();
		// The whole reply is mapped into ConfirmOrderInfo. couponRule is then replaced by
		// CouponHelper's result because rule 11 in setValue casts it to ManJianUseCouponResult.
		confirmOrderInfo = gson.fromJson(jsonObject.toString(), type);

		// 优惠券
		JSONObject couponRuleJSONObject = jsonObject.optJSONObject("couponRule");
		if (couponRuleJSONObject != null) {
			confirmOrderInfo.couponRule = CouponHelper
					.getUseCouponResult(couponRuleJSONObject, gson);
		}

		// Items are grouped by companyId. HashMap iteration decides the group order, so the groups
		// need not follow the server's item order. Each group's title is taken from its first
		// item's name.
		HashMap<String, ArrayList<ShopCartItem>> orderMap = new HashMap<String, ArrayList<ShopCartItem>>();// 根据公司id分组

		for (ShopCartItem shopCartItem : confirmOrderInfo.cB2bOrderConfirmProductList) {
			if (orderMap.containsKey(shopCartItem.companyId)) {
				orderMap.get(shopCartItem.companyId).add(shopCartItem);
			} else {
				ArrayList<ShopCartItem> temps = new ArrayList<ShopCartItem>();
				temps.add(shopCartItem);
				orderMap.put(shopCartItem.companyId, temps);
			}
		}
		Set<Map.Entry<String, ArrayList<ShopCartItem>>> entrySet = orderMap
				.entrySet();

		Iterator<Map.Entry<String, ArrayList<ShopCartItem>>> iterators = entrySet
				.iterator();

		ArrayList<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();

		while (iterators.hasNext()) {
			Map.Entry<String, ArrayList<ShopCartItem>> entry = iterators.next();
			ShopCartInfo shopCartInfo = new ShopCartInfo();
			shopCartInfo.title = entry.getValue().get(0).name;// 公司名称
			shopCartInfo.id = entry.getKey();// 公司id
			shopCartInfo.lists = entry.getValue();// 商品列表
			shopCartInfos.add(shopCartInfo);

		}
		confirmOrderInfo.shopCartInfos = shopCartInfos;

		setValue();
	}

	/**
	 * 设置值
	 */
	public void setValue() {
		// The address view is filled before setShouldValidate so the adapter and labels match the
		// address that the permission check reads.
		setAddress();
		tv_invoice_value.setText(confirmOrderInfo.invoiceinfoBuyerDto.unitName);
		setShouldValidate();
		/*** 是否支持货到付款 */
		if ("0".equals(confirmOrderInfo.canSupportPayOffline)) {
			payType = 0;
			cb_online_pay.setChecked(true);
			cb_cash_on_delivery_pay.setVisibility(View.GONE);
			cb_cash_on_delivery_pay.setChecked(false);
		} else {
			cb_cash_on_delivery_pay.setVisibility(View.VISIBLE);
		}
		
		if (confirmOrderInfo.couponRule != null) {// 优惠券数量
			// Rule 11 shows the common coupon row with perYuan, couponValue and couponsNum, and
			// seeds et_num with couponsNum for the checkbox arithmetic. Rule 12 shows the other
			// coupon row with the rule's num. Any other id leaves both rows untouched.
			switch (confirmOrderInfo.couponRule.IdOfUseCouponRule) {
			case 11:
				rel_coupon6.setVisibility(View.GONE);
				rel_common.setVisibility(View.VISIBLE);
				ManJianUseCouponResult manJianUseCouponResult = (ManJianUseCouponResult) confirmOrderInfo.couponRule;
				tv_has_coupon_num
						.setText(getString(R.string.coupon_num,
								manJianUseCouponResult.perYuan,
								confirmOrderInfo.couponRule.couponValue,
								confirmOrderInfo.couponsNum));
				et_num.setText("" + confirmOrderInfo.couponsNum);
				break;
			case 12:
				rel_common.setVisibility(View.GONE);
				rel_coupon6.setVisibility(View.VISIBLE);
				tv_has_coupon6_num.setText("\u5171\u6709"
						+ confirmOrderInfo.couponRule.num + "\u5f20\u4ee3\u91d1\u5238");
				break;
			default:
				break;
			}
		}

		confirmAdatper.setFareTemplate(confirmOrderInfo.fareTemplate);
		confirmAdatper.setFaresForCompanies(confirmOrderInfo.faresForCompanies);
		confirmAdatper.setData(confirmOrderInfo.shopCartInfos);

		// A zero activity total hides the row. Otherwise the label gets a currency sign and the
		// amount, and only that appended part, from index to index2, is coloured.
		if (confirmOrderInfo.actProductsTotalPrice == 0) {
			rel_activity.setVisibility(View.GONE);
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder("\u6d3b\u52a8\u5546\u54c1\u4ef7\u683c\uff1a");
			int index = ssb.length();
			ssb.append("\uffe5");
			ssb.append(confirmOrderInfo.actProductsTotalPrice + "");
			int index2 = ssb.length();
			ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.font_color)), index, index2,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv_activity_price.setText(ssb);
			rel_activity.setVisibility(View.VISIBLE);
		}

		// setTotal must run before setBottom, because setBottom reads the end money that setTotal
		// loads into the widget.
		setTotal();

		setBottom();
		// Expands every company group so all items show without tapping.
		for (int i = 0; i < confirmAdatper.getGroupCount(); i++) {
			elv_list_cart.expandGroup(i);
		}
	}

	private void setTotal() {
		// Total is the general-product total plus every company's fare; for example, 100 with
		// fares 5 and 8 gives 113. The activity-product total is not included here; setBottom adds
		// it. If the city check fails, the widget shows no figures.
		if(checkPermission()){
			double total = confirmOrderInfo.genProductsTotalPrice; 
			for ( Map<String, Object> map : confirmOrderInfo.faresForCompanies) {
				// The cast relies on Gson turning JSON numbers inside a Map<String, Object> into
				// Double.
				total += (Double) map.get("fare");
			}
			order_detail_common.initData(total);
		}else {
			order_detail_common.noData();
		}
	}

	/**
	 * 设置地址信息
	 */
	public void setAddress() {
		// Without an address all three labels are cleared, and the adapter keeps whatever address
		// it had.
		if (confirmOrderInfo != null && confirmOrderInfo.buyeAddrDto != null) {
			tv_name.setText("\u6536\u8d27\u4eba\uff1a" + confirmOrderInfo.buyeAddrDto.buyerName);
			tv_tel.setText("\u8054\u7cfb\u7535\u8bdd\uff1a" + confirmOrderInfo.buyeAddrDto.buyerPhone);
			tv_addr.setText(confirmOrderInfo.buyeAddrDto.buyerAddr);

			confirmAdatper.setAddressInfo(confirmOrderInfo.buyeAddrDto);
		} else {
			tv_name.setText("");
			tv_tel.setText("");
			tv_addr.setText("");
		}
	}

	/**
	 * 设置底部按钮信息
	 */
	public void setBottom() {
		
		// Payable is the widget's end money plus the activity total; for example, 98.0 and 20.0
		// show 118.0. If the city check fails, a fixed text replaces the figure.
		if(checkPermission()){
			double total = MathUnit.add(order_detail_common.getEndMoney(),confirmOrderInfo.actProductsTotalPrice);
			tv_rel_money.setText(getString(R.string.real_moeny, total));
		}else {
			tv_rel_money.setText("\u65e0\u6cd5\u8ba1\u7b97");
		}

		double fare = 0d;
		for (Map<String, Object> map : confirmOrderInfo.faresForCompanies) {
			fare += (Double) map.get("fare");
		}

		// The fare line sums the fares of all companies and shows the result padded to two
		// decimals.
		tv_delivery.setText(getString(R.string.containt_delivery, MathUnit.addZero(fare, 2)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers or missing data leave everything unchanged.
		if (resultCode == RESULT_OK && data != null) {
			AddressInfo addressInfo;
			InVoinceInfo inVoinceInfo;
			switch (requestCode) {
			case SELECT_ADDRESS:

				addressInfo = (AddressInfo) data.getExtras().getSerializable(
						"result");
				// A newly picked address changes the city check and fares, so the totals are
				// recomputed and the server is asked again about offline payment and validation.
				confirmOrderInfo.buyeAddrDto = addressInfo;

				setAddress();
				confirmAdatper.notifyDataSetChanged();
				setTotal();
				setBottom(); // 在setTotal后
				updateInfo();
				break;
			case SELECT_FAPIAO:
				inVoinceInfo = (InVoinceInfo) data.getExtras().getSerializable(
						"invoice");
				confirmOrderInfo.invoiceinfoBuyerDto = inVoinceInfo;
				tv_invoice_value.setText(inVoinceInfo.unitName);
				break;
			case EDIT_ADDRESS:
				addressInfo = (AddressInfo) data.getExtras().getSerializable(
						"result");
				// An edited address refreshes only the labels and adapter; no totals are
				// recomputed and no server query is made.
				confirmOrderInfo.buyeAddrDto = addressInfo;
				setAddress();
				break;

			default:
				break;
			}
		}
	}
	
	/***
	 * 修改地址或支付方式以后更新订单信息
	 */
	private void updateInfo(){
		
		// Company ids are comma-joined with the trailing comma removed; for example, ids 7 and 9
		// give "7,9". The reply is handled by resolveInfoOnAddressChange.
		String companyIds = "";
		for (ShopCartInfo shopCartInfo : confirmOrderInfo.shopCartInfos) {
			companyIds +=  shopCartInfo.id + "," ;
		}
		
		// Each id adds at least a comma, so a length of 2 or more means at least one company
		// group; with no groups, nothing is requested.
		if(companyIds.length() > 1){
			
			companyIds = companyIds.substring(0,companyIds.length() - 1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("buyerAddrId", confirmOrderInfo.buyeAddrDto.id);
			params.put("companyIds", companyIds);
			params.put("payType", "" + payType);
			requestHelp.submitPost(false, NetWorkConfig.queryOrderCanSupportPayOffline, params);
			showLoading();
		}
		
	}
}
