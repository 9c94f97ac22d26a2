/*
 * Hosts the pay-for-order screen: it swaps ToPayFragment, PayFailFragment and PaySuccessFragment
 * in R.id.content as the payment moves on, and asks before the user leaves an unpaid order. The
 * order id, amount, creation time and validity span come in on the launching intent and fix
 * orderInvalidTime, the deadline that the back button and the dialog's countdown both read. The
 * pay SDK's result arrives in onActivityResult; on success it sets hasPaySuccess and posts a sync
 * request, and onResponse shows the success fragment when the reply comes. The one CountDownTimer
 * is cancelled before it is replaced, when the dialog closes and in onDestroy.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.PayFailFragment;
import com.elvelin.yhj.fragment.PaySuccessFragment;
import com.elvelin.yhj.fragment.ToPayFragment;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.view.CustomDialog;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;
import com.wangyin.wepay.TradeResultInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 前往支付
 * 
 */
public class ToPayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the payment web page; a PayWebActivity.INTENT_RESULT_CLOSE result under
	 * this code closes this activity.
	 */
	public static int INTENT_REQUEST_PAY = 10;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_payonline);
		fragmentManager = getSupportFragmentManager();
		// Starts on ToPayFragment; later steps replace the same container, so only one of the
		// three pay fragments shows at a time.
		fragmentManager.beginTransaction()
				.replace(R.id.content, new ToPayFragment(), "ToPayFragment")
				.commit();
		// initView must run first, because setListener and initData use the views it looks up.
		initView();
		setListener();
		initData();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
	}

	public void setListener() {
		btn_left.setOnClickListener(this);
	}

	public double orderAmount;
	public String orderId;
	public long orderTime;
	/**
	 * Absolute deadline in epoch milliseconds; it stays -1 unless both the order time and its
	 * validity span arrive, and -1 turns off the leave-confirmation dialog.
	 */
	public long orderInvalidTime = -1;
	public long orderInvalidTimeLast;
	
	public String paymentNo;
	
	public boolean hasPaySuccess;
	
	public void initData() {
		orderId = getIntent().getStringExtra("orderId");
		// The amount falls back to 99999 when the extra is absent.
		orderAmount = getIntent().getDoubleExtra("orderAmount", 99999);
		orderTime = getIntent().getLongExtra("orderTime", -1);
		orderInvalidTimeLast = getIntent().getLongExtra("orderInvalidTimeLast", -1);
		if (orderTime != -1 && orderInvalidTimeLast != -1) {
			// For example, orderTime 1,000,000 and a span of 900,000 give a deadline of 1,900,000.
			orderInvalidTime = orderTime + orderInvalidTimeLast;
		}
		tv_title.setText(R.string.yhjPay);
	}

	@Override
	public void onResponse(ResponseEntity responseEntity) {
		stopLoading();
		// Only the payment-sync reply changes the screen; any other tag just stops the loading
		// indicator.
		if (responseEntity.tag.equals(NetWorkConfig.JDpaySuccessSync)) {
			fragmentManager
            .beginTransaction()
            .replace(R.id.content, new PaySuccessFragment(),
            		"PaySuccessFragment").commit();
			int status = responseEntity.status;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_addr_manager:
			intent = new Intent(this, AddressMainActivty.class);
			startActivity(intent);
			break;
		case R.id.relat_account_manager:
			Intent pwdIntent = new Intent(this, UpdatePwdMainActivity.class);
			startActivity(pwdIntent);
			break;
		case R.id.btn_left:
			// Asks only while unpaid, with a known deadline more than a second away; with deadline
			// 1,900,000 and now 1,898,500 there are 1,500 ms left, so the dialog opens, while at
			// now 1,899,500 only 500 remain and the activity just finishes.
			if (!hasPaySuccess && orderInvalidTime != -1 && orderInvalidTime - 1000 > new Date().getTime()) {
				openConfirmDialog();
			} else {
				this.finish();
			}
			break;
		}
	}
	
	private CustomDialog dialog;
	private FragmentManager fragmentManager;

	/**
	 * Formats only the minutes and seconds of the remaining time; onTick adds the hours
	 * separately.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");
	
	private void openConfirmDialog() {
		DialogValue dialogValue = new DialogValue(fragmentManager);
		// Continue: stops the countdown and, if a failed attempt is on screen, puts ToPayFragment
		// back so payment can be retried.
		dialogValue.addButton("继续支付", new DialogListener() {
			
			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
					payTimeCountDownTimer = null;
				}
				if (fragmentManager
						.findFragmentByTag("PayFailFragment") != null) {
					fragmentManager.beginTransaction()
							.replace(R.id.content, new ToPayFragment(),"ToPayFragment")
							.commit();
				}
			}
		});
		// Give up: stops the countdown and closes the screen.
		dialogValue.addButton("放弃付款", new DialogListener() {
			
			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
					payTimeCountDownTimer = null;
				}
				ToPayActivity.this.finish();
			}
		});
		dialogValue.setMessage(" ");
		dialog = (CustomDialog) dialogValue.show();
		// The timer is built in a posted runnable and reads its text view from the dialog returned
		// by show; its length is the time left to orderInvalidTime at the moment the runnable
		// runs.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				final TextView tv = dialog.getTv_content();
				// Only one timer lives at a time, so reopening the dialog replaces the earlier
				// countdown.
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
				}
				payTimeCountDownTimer = new CountDownTimer(orderInvalidTime - new Date().getTime(), 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						String temp = "后将被取消，\n请尽快完成支付";
						SpannableStringBuilder builder = new SpannableStringBuilder("该订单");
						long hours = millisUntilFinished / 3600000;
						// GMT makes new Date(millis) format as a plain duration with no local
						// offset; for example, 3,725,000 ms gives hours 1 and "02分05秒", so
						// colorString is "1小时02分05秒".
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						String colorString= (hours > 0 ? hours + "小时" : "") + sdf.format(new Date(millisUntilFinished));
						builder.append(colorString).append(temp);
						
						int color = getResources().getColor(R.color.orange);
						// The orange span runs from the end of the 3-character prefix to the start
						// of the fixed suffix, which is indices 3 to 12 for the 9-character
						// example.
						int index1 = builder.toString().indexOf(colorString);
						int index2 = builder.toString().indexOf(temp);
						builder.setSpan(new ForegroundColorSpan(color), index1, index2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						
						tv.setText(builder);
					}
					
					@Override
					public void onFinish() {
						// Replaces the countdown once the deadline is reached.
						tv.setText("订单已经过期");
					}
				};
				payTimeCountDownTimer.start();
			}
		});
	}
	
	private CountDownTimer payTimeCountDownTimer;
	
	@Override
	protected void onDestroy() {
		// Cancelled here so no tick writes into the dialog after the activity is gone.
		if (payTimeCountDownTimer != null) {
			payTimeCountDownTimer.cancel();
			payTimeCountDownTimer = null;
		}
		super.onDestroy();
	}
	
	public Button btn_right;
	private TextView tv_title;
	private Button btn_left;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result code 0 carries the pay SDK's TradeResultInfo under
		// "payResult"; resultStatus 1 means success, 0 cancel and -1 failure, and any other value
		// does nothing.
		if (requestCode == 1 && resultCode == 0) {
			if (data != null) {
				if (data.getExtras() != null) {
					TradeResultInfo tradeResultInfo = (TradeResultInfo) data
							.getExtras().getSerializable("payResult");
					if (tradeResultInfo != null) {
						if (tradeResultInfo.resultStatus == 1) {
							// Set before the sync so the back button no longer prompts; the reply
							// in onResponse shows PaySuccessFragment.
							hasPaySuccess = true;
							show("处理中...");
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderId", orderId);
							params.put("paymentNo", paymentNo);
							params.put("token", tradeResultInfo.token);
							
							requestHelp.submitPost(false, NetWorkConfig.JDpaySuccessSync, params);
							showLoading();
						} else if (tradeResultInfo.resultStatus == 0) {
							show("支付取消了");
							// Cancel and failure both show PayFailFragment under the tag that the
							// continue button looks for.
							fragmentManager
								.beginTransaction()
								.replace(R.id.content, new PayFailFragment(),
										"PayFailFragment").commit();
						} else if (tradeResultInfo.resultStatus == -1) {
							show("支付失败");
							fragmentManager
								.beginTransaction()
								.replace(R.id.content, new PayFailFragment(),
										"PayFailFragment").commit();
						}
					} else {
						Toast.makeText(this, "result is null", Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (requestCode == INTENT_REQUEST_PAY && resultCode == PayWebActivity.INTENT_RESULT_CLOSE) {
			this.finish();
		}
	}
}
