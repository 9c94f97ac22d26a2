/*
 * Drives the buyer's personal page. It shows the company name and account review state from the
 * saved login info, badge counts for unpaid, unreceived and unrated orders, a coupon count, a
 * new-message dot, and links to the order, message, settings and support screens. onCreateView
 * reads the login info and builds the views, onResume fires the order, coupon and message
 * requests, and onResponse routes each reply by its tag and extraTag to a resolve method that
 * updates the views. Order counts reach the screen through handlerOrder messages. The
 * account-state refresh reposts the saved credentials to the login URL and replaces the shared
 * loginInfo with the reply.
 */
package com.elvelin.yhj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AccountManagerActivity;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.ModifyRegisterInfoActivity;
import com.elvelin.yhj.activity.MsgCenterActivity;
import com.elvelin.yhj.activity.SettingActivity;
import com.elvelin.yhj.activity.WebActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.DialogShower;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements OnTouchListener {


	/**
	 * Account review states compared with loginInfo.state: updateAccountState shows a refresh link
	 * for 0 and 2, a frozen notice for 3, and hides the line for 1.
	 */
	public static int ACCOUNT_STATE_PASSING = 0;
	public static int ACCOUNT_STATE_PASSED = 1;
	public static int ACCOUNT_STATE_NOT_PASSED = 2;
	public static int ACCOUNT_STATE_FROZEN = 3;
	/**
	 * Request code used when handleAccountState opens ModifyRegisterInfoActivity for a rejected
	 * account.
	 */
	public static final int REQUEST_MODIFY_REGISTER_INFO = 100;

	private RelativeLayout mAllOrder;
	private RelativeLayout mAllOrderPayment;
	private RelativeLayout mAllOrderReceiving;
	private RelativeLayout mAllOrderEvaluate;
	private RelativeLayout mAllOrderAftermarket;
	/**
	 * Latest order counts per state, written in resolveOrderInfo just before the matching
	 * handlerOrder message is sent and read back when that message is handled.
	 */
	private int mPayment, mReceiving, mEvaluate;
	private TextView mPaymentImg;
	private TextView mEvaluateImg;
	private TextView mReceivingImg;
	private TextView mCoupons;
	/**
	 * Current login info, replaced in resolveAccountState after a refresh; its buyerId, name,
	 * state and credentials feed the requests and views.
	 */
	private LoginInfo loginInfo;
	public static final String TAG = "me";
	private LocalBroadcastManager localBroadcastManager;
	private TextView mAccountState;
	private TextView mAccountAddr;
	private View mBtnMessage;
	private View yhjBtnSetup;
	private View note;
	private View view;
	private TextView mCompanyName;
	private ImageView yhj_company_img;
	private View onlineCustomerService;
	private View onlineCustomerServiceCall;
	/**
	 * Support page URL from the server; it is null until resolveOnlineCustomerService runs, and
	 * clicks are ignored while it is null or empty.
	 */
	private String onlineCustomerServiceUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my_yhj, null);
		// loginInfo must be loaded before initView, which reads its name and state, and the views
		// must exist before initListener attaches to them.
		loginInfo = SaveInfoUnit.readIsLogin(activity);
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		initView(view);
		initListener();
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//拦截触摸事件，避免点击穿透到下层界面
		view.setOnTouchListener(this);
	}
	
	/**
	 * Touch consumption follows visibility: when hidden, the root stops swallowing touches so they
	 * reach the fragment shown instead; when shown again, it swallows them.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			view.setOnTouchListener(null);
		}
		else {
			view.setOnTouchListener(this);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locale.ENGLISH keeps the month names and the AM/PM marker in English whatever the device
		// language is.
		sdfServer = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aa",
				Locale.ENGLISH);
		sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm");
		// Fetched once per fragment creation rather than on each resume; the reply arrives through
		// onResponse under the onlineCustomerService tag.
		requestOnlineCustomerService();
	}

	private SimpleDateFormat sdf;
	private SimpleDateFormat sdfServer;

	private void requestOnlineCustomerService() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", "onlineCustomerService");
		requestHelp.submitPost(false, NetWorkConfig.onlineCustomerService,
				params);
	}

	/**
	 * 初始化界面
	 */
	private void initView(View view) {
		yhj_company_img = (ImageView) view.findViewById(R.id.yhj_company_img);

		mAllOrder = (RelativeLayout) view.findViewById(R.id.my_yhj_tv_all_order);
		mAllOrderPayment = (RelativeLayout) view.findViewById(R.id.my_yhj_order_payment);
		mAllOrderReceiving = (RelativeLayout) view.findViewById(R.id.my_yhj_order_receiving);
		mAllOrderEvaluate = (RelativeLayout) view.findViewById(R.id.my_yhj_order_evaluate);
		mAllOrderAftermarket = (RelativeLayout) view.findViewById(R.id.my_yhj_order_aftermarket);
		mBtnMessage = view.findViewById(R.id.yhj_btn_message);

		mCompanyName = (TextView) view.findViewById(R.id.yhj_company_tv_name);
		mAccountState = (TextView) view.findViewById(R.id.yhj_account_state);
		mAccountAddr = (TextView) view.findViewById(R.id.yhj_account_addr);
		mPaymentImg = (TextView) view.findViewById(R.id.yhj_tv_payment_img);
		mEvaluateImg = (TextView) view.findViewById(R.id.yhj_tv_evaluate_img);
		mReceivingImg = (TextView) view.findViewById(R.id.yhj_tv_receiving_img);
		mCoupons = (TextView) view.findViewById(R.id.yhj_tv_coupons);
		yhjBtnSetup = view.findViewById(R.id.yhj_btn_setup);
		note = view.findViewById(R.id.note);
		onlineCustomerService = view.findViewById(R.id.my_yhj_online);
		onlineCustomerServiceCall = view
				.findViewById(R.id.onlineCustomerServiceCall);

		mCompanyName.setText(loginInfo.name);
		updateAccountState(loginInfo.state);
	}

	/**
	 * 更新账户状态
	 * 
	 * @param state
	 */
	public void updateAccountState(int state) {
		// Under review and rejected share one layout: prefix, status, two spaces and a clickable
		// refresh word. Any state other than the four constants leaves the view unchanged.
		if (state == ACCOUNT_STATE_PASSING || state == ACCOUNT_STATE_NOT_PASSED) {
			mAccountState.setVisibility(View.VISIBLE);
			String accountState = getString(R.string.account_state_2);
			String auditr = getString(state == ACCOUNT_STATE_PASSING ? R.string.wait_to_audit : R.string.audit_not_passed);
			String refresh = getString(R.string.refresh);

			SpannableStringBuilder spanBuilder = new SpannableStringBuilder(accountState);
			spanBuilder.append(auditr);
			spanBuilder.append("  ");
			spanBuilder.append(refresh);
			// Worked example: with a 5-character prefix and a 3-character status, the refresh word
			// starts at 5 + 3 + 2 = 10, and both spans cover 10 up to 10 + refresh.length().
			int start = spanBuilder.toString().indexOf(refresh);
			int color = getResources().getColor(R.color.light_blue);

			spanBuilder.setSpan(new UnderlineSpan(), start, start + refresh.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanBuilder.setSpan(new ForegroundColorSpan(color), start, start + refresh.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mAccountState.setText(spanBuilder);
			mAccountState.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					refreshAccountState();
				}
			});

		} else if (state == ACCOUNT_STATE_FROZEN) {
			mAccountState.setVisibility(View.VISIBLE);
			// Frozen accounts get plain text with no spans.
			mAccountState.setText(getString(R.string.account_state_2) + getString(R.string.account_state_frozen));
		} else if (state == ACCOUNT_STATE_PASSED) {
			mAccountState.setVisibility(View.GONE);
		}
	}

	public void refreshAccountState() {

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// Falls back to an empty channelId when none has been stored.
		String channelId = sharedPreferences.getString("channelId", "");

		Map<String, String> map = new HashMap<String, String>();
		map.put("loginCode", loginInfo.loginCode);
		map.put("pwd", loginInfo.buyerPwd);
		map.put("channelId", channelId);
		// The login request is resent with the stored code and password. Its reply under loginUrl
		// replaces loginInfo in resolveAccountState, and then handleAccountState reports the
		// outcome.
		map.put("userLoginMethod", "0");
		requestHelp.submitPost(false, NetWorkConfig.loginUrl, map);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(activity, "MyYhj");
		// Badges, coupons and the message dot are requested again on every resume, so they reflect
		// changes made in screens opened from here.
		updateInfos();
	}

	public void updateInfos() {
		getOrderInfo();
		getBuyerCoupons();
		// Starts the message check with the "0,2" kinds; resolveIfOrderAndPersonalHasNew asks for
		// kind "1" only when that count is zero.
		getHasNew("0,2");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(activity, "MyYhj");
	}

	/**
	 * 获取用户订单信息
	 */
	private void getOrderInfo() {
		// Three separate requests go to the same AllOrders URL, and each carries its order state
		// as extraTag, so the replies can be matched in any order.
		getPaymentInfo();
		getReceivingInfo();
		getEvaluateInfo();
	}

	/**
	 * Even codes show a badge with the stored count and odd codes hide it: 0/1 payment, 2/3
	 * receiving, 4/5 evaluate. The Handler uses the Looper of the thread that constructs the
	 * fragment, so the badge changes run after resolveOrderInfo has returned.
	 */
	private Handler handlerOrder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPaymentImg.setVisibility(View.VISIBLE);
				mPaymentImg.setText(mPayment + "");
				break;
			case 1:
				mPaymentImg.setVisibility(View.GONE);
				break;
			case 2:
				mReceivingImg.setVisibility(View.VISIBLE);
				mReceivingImg.setText(mReceiving + "");
				break;
			case 3:
				mReceivingImg.setVisibility(View.GONE);
				break;
			case 4:
				mEvaluateImg.setVisibility(View.VISIBLE);
				mEvaluateImg.setText(mEvaluate + "");
				break;
			case 5:
				mEvaluateImg.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 处理网络请求返回的数据
	 * 
	 * @param responseEntity
	 */
	@Override
	public void onResponse(ResponseEntity responseEntity) {
		// Sent for every reply, successful or not, before any tag is checked.
		localBroadcastManager.sendBroadcast(new Intent(
				".network.connection"));
		// Only status 200 is parsed. Among failures, only the account refresh produces a message;
		// the others leave the views as they were.
		if (responseEntity.status == 200) {
			if (responseEntity.tag.equals(NetWorkConfig.GetCouponsCount)) {
				resolveCouponsCount(responseEntity);
			} else if (responseEntity.tag.equals(NetWorkConfig.AllOrders)) {
				resolveOrderInfo(responseEntity);
			} else if (responseEntity.tag
					.equals(NetWorkConfig.hasNewMsgPush)) {
				// extraTag tells the two message checks apart: "0,2" is the first pass and "1" is
				// the follow-up.
				if (responseEntity.extraTag.toString().equals("0,2")) {
					resolveIfOrderAndPersonalHasNew(responseEntity);
				} else if (responseEntity.extraTag.toString().equals("1")) {
					resolveIfHasNew(responseEntity);
				}
			} else if (responseEntity.tag.equals(NetWorkConfig.loginUrl)) {
				// Order matters: resolveAccountState must replace loginInfo before
				// handleAccountState branches on its new state.
				resolveAccountState(responseEntity.dataObj);
				handleAccountState();
			}

			else if (responseEntity.tag
					.equals(NetWorkConfig.onlineCustomerService)) {
				resolveOnlineCustomerService(responseEntity.dataObj);
			}

		} else {
			if (responseEntity.tag.equals(NetWorkConfig.loginUrl)) {
				show("刷新账户状态失败，请稍后再试");
			}

		}

	}

	/**
	 * 解析在线客服
	 * 
	 * @param dataObj
	 */
	private void resolveOnlineCustomerService(JSONObject dataObj) {
		try {
			// If the key is absent, getString throws and no click listener is installed, so the
			// support row does nothing.
			onlineCustomerServiceUrl = dataObj
					.getString("onlineCustomerService");
			onlineCustomerService.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onlineCustomerServiceUrl != null
							&& !"".equals(onlineCustomerServiceUrl)) {
						Intent intent = new Intent(activity, WebActivity.class);
						intent.putExtra("url", onlineCustomerServiceUrl);
						startActivity(intent);
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleAccountState() {
		// Approved hides the status line and congratulates the user, rejected opens the edit
		// screen with the buyerId for a result, and any other state just reports that the status
		// was refreshed.
		if (loginInfo.state == ACCOUNT_STATE_PASSED) {
			updateAccountState(loginInfo.state);
			show("恭喜，您的账户已经审核通过");
		} else if (loginInfo.state == ACCOUNT_STATE_NOT_PASSED) {
			Intent intent = new Intent(activity,
					ModifyRegisterInfoActivity.class);
			intent.putExtra("buyerId", loginInfo.buyerId);
			startActivityForResult(intent, REQUEST_MODIFY_REGISTER_INFO);
		} else {
			show("账户状态已刷新");
		}
	}

	public void resolveAccountState(JSONObject jsonObject) {
		Gson gson = new Gson();
		// The whole reply object is mapped onto a new LoginInfo, which is then saved and drawn.
		loginInfo = gson.fromJson(jsonObject.toString(), LoginInfo.class);

		SaveInfoUnit.saveLoginInfo(activity, loginInfo);

		updateAccountState(loginInfo.state);

	}

	/**
	 * 服务消息
	 * 
	 * @param responseEntity
	 */
	private void resolveIfHasNew(ResponseEntity responseEntity) {
		try {
			if (responseEntity.dataObj != null) {
				int saleTotal = responseEntity.dataObj.getInt("hasNew");
				SharedPreferences sp = activity.getSharedPreferences(
						MsgCenterActivity.SP_MESSAGE, Context.MODE_PRIVATE);
				// The read count is the number of entries in the SP_MESSAGE preferences. Example:
				// hasNew 5 with 3 stored entries gives 2 unread and shows the dot, while hasNew 3
				// with 3 entries gives 0 and hides it; a negative result also hides it.
				int saleHasRead = sp.getAll().size(); // 已读服务消息
				int saleNew = saleTotal - saleHasRead; // 未读服务消息
				if (saleNew <= 0) {
					note.setVisibility(View.GONE);
				} else {
					note.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否有新消息
	 * 
	 * @param responseEntity
	 */
	private void resolveIfOrderAndPersonalHasNew(ResponseEntity responseEntity) {
		try {
			if (responseEntity.dataObj != null) {
				int newsNum = responseEntity.dataObj.getInt("hasNew");
				// A non-zero count shows the dot without the follow-up check; zero leaves the
				// decision to the kind "1" request.
				if (newsNum == 0) {
					getHasNew("1");
				} else {
					note.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析订单信息
	 * 
	 * @param responseEntity
	 */
	private void resolveOrderInfo(ResponseEntity responseEntity) {
		// Each count is the length of the returned array, and a null or empty array hides the
		// badge. Example: extraTag "2,3" with 4 items sets mReceiving to 4 and sends code 2, so
		// the badge reads 4.
		if (responseEntity.dataArray != null
				&& responseEntity.dataArray.length() > 0) {
			if (responseEntity.extraTag.equals("1")) {
				mPayment = responseEntity.dataArray.length();
				Message message = handlerOrder.obtainMessage();
				message.what = 0;
				message.sendToTarget();
			} else if (responseEntity.extraTag.equals("2,3")) {
				mReceiving = responseEntity.dataArray.length();
				Message message = handlerOrder.obtainMessage();
				message.what = 2;
				message.sendToTarget();
			} else if (responseEntity.extraTag.equals("4")) {
				mEvaluate = responseEntity.dataArray.length();
				Message message = handlerOrder.obtainMessage();
				message.what = 4;
				message.sendToTarget();
			}
		} else {
			if (responseEntity.extraTag.equals("1")) {
				Message message = handlerOrder.obtainMessage();
				message.what = 1;
				message.sendToTarget();
			} else if (responseEntity.extraTag.equals("2,3")) {
				Message message = handlerOrder.obtainMessage();
				message.what = 3;
				message.sendToTarget();
			} else if (responseEntity.extraTag.equals("4")) {
				Message message = handlerOrder.obtainMessage();
				message.what = 5;
				message.sendToTarget();
			}
		}
	}

	/**
	 * 解析优惠券数量
	 * 
	 * @param responseEntity
	 */
	private void resolveCouponsCount(ResponseEntity responseEntity) {
		try {
			// An empty object leaves the previous coupon text in place, and so does a missing
			// couponsNum key, whose exception is caught below.
			if (responseEntity.dataObj != null
					&& responseEntity.dataObj.length() > 0) {
				String mCouponsNum = responseEntity.dataObj
						.getString("couponsNum");
				mCoupons.setText(mCouponsNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取买家优惠券的数量
	 */
	private void getBuyerCoupons() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		requestHelp.submitPost(false, NetWorkConfig.GetCouponsCount, params);
	}

	/**
	 * 获取买家待付款信息
	 */
	private void getPaymentInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		params.put("orderState", "1"); // 待付款
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params, "1");
	}

	/**
	 * 获取买家待收货信息
	 */
	private void getReceivingInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		params.put("orderState", "2,3"); // 待收货
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params, "2,3");
	}

	/**
	 * 获取买家待评价信息
	 */
	private void getEvaluateInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		params.put("orderState", "4"); // 待评价
		requestHelp.submitPost(false, NetWorkConfig.AllOrders, params, "4");
	}

	/**
	 * 判断是否有新消息
	 * 
	 * @param which
	 */
	private void getHasNew(String which) {
		Map<String, String> params = new HashMap<String, String>();
		// buyerId is read from the saved login info on each call rather than from the loginInfo
		// field.
		params.put("buyerId", SaveInfoUnit.readIsLogin(activity).buyerId);
		// Only kind "1" adds msgType; the "0,2" check sends just buyerId, and which goes along as
		// extraTag for onResponse.
		if ("1".equals(which)) {
			params.put("msgType", which);
		}
		requestHelp.submitPost(false, NetWorkConfig.hasNewMsgPush, params,
				which);
	}

	private void initListener() {
		mAccountAddr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
						AccountManagerActivity.class);
				startActivity(intent);
			}
		});
		mAllOrder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent1 = new Intent(activity, AllOrdersActivity.class);
				// position tells AllOrdersActivity which row was tapped: 0 for all orders, then 1
				// to 4 for the payment, receiving, evaluate and aftermarket rows below.
				intent1.putExtra("position", 0);
				startActivity(intent1);
			}
		});
		mAllOrderPayment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent2 = new Intent(activity, AllOrdersActivity.class);
				intent2.putExtra("position", 1);
				startActivity(intent2);
			}
		});
		mAllOrderReceiving.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent3 = new Intent(activity, AllOrdersActivity.class);
				intent3.putExtra("position", 2);
				startActivity(intent3);
			}
		});
		mAllOrderEvaluate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent4 = new Intent(activity, AllOrdersActivity.class);
				intent4.putExtra("position", 3);
				startActivity(intent4);
			}
		});
		mAllOrderAftermarket.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent5 = new Intent(activity, AllOrdersActivity.class);
				intent5.putExtra("position", 4);
				startActivity(intent5);
			}
		});
		mBtnMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, MsgCenterActivity.class);
				startActivity(intent);
			}
		});
		yhjBtnSetup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, SettingActivity.class);
				startActivity(intent);
			}
		});
		onlineCustomerServiceCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogShower.callCustomerService(activity);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch that reaches the root view, while onHiddenChanged controls whether
		// this listener is attached.
		return true;
	}

	
	

}
