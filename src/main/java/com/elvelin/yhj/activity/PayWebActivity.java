/*
 * Hosts a payment page in a WebView and routes every link the page follows through UrlUtil's
 * command handling, passing this order's id into "pay" commands. A command that returns a
 * successCallbackUrl key/value has its value stored in this activity. The order's expiry time and
 * id come from the launching intent, and openConfirmDialog shows a two-button dialog with a live
 * countdown to that expiry. Back, or the dialog's second button, finishes with
 * INTENT_RESULT_CLOSE. The Handler and countdown timer are shared between the dialog code and
 * onDestroy, which tears both down.
 */
package com.elvelin.yhj.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.utils.CmdUrl;
import com.elvelin.yhj.utils.UrlUtil;
import com.elvelin.yhj.view.BaseKeyAndValue;
import com.elvelin.yhj.view.CustomDialog;
import com.elvelin.yhj.view.DialogListener;
import com.elvelin.yhj.view.DialogValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class PayWebActivity extends BaseActivity {
	public static final String KEY_SUCCESS_CALL_BACK_URL = "successCallbackUrl";

	public static int INTENT_RESULT_CLOSE = 100;

	/**
	 * Created in initView, which runs before initData loads the start URL into it.
	 */
	public WebView wv;
	public String successCallbackUrl;

	private CustomDialog dialog;
	private Handler handler;
	private CountDownTimer payTimeCountDownTimer;

	private SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");
	/**
	 * Expiry as epoch milliseconds, since the countdown subtracts Date.getTime() from it; initData
	 * sets 0 when the intent has no such extra.
	 */
	public long orderInvalidTime = -1;
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_web);
		wv = (WebView) findViewById(R.id.wv);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only command URLs whose first path segment is "pay" get the order id appended;
				// orderId is null if the intent had none.
				if (UrlUtil.isCmd(url) && "pay".equals(UrlUtil.getPath(url, 0))) {
					url += "&orderId=" + orderId;
				}
				CmdUrl cmdUrlExecute = UrlUtil.createCmdUrl(url, PayWebActivity.this);
				// A null result means the URL is not a command, so it is loaded as an ordinary
				// page.
				if (cmdUrlExecute != null) {
					Object cmdUrlReturnValue = cmdUrlExecute.execute();
					if (cmdUrlReturnValue != null) {
						if (cmdUrlReturnValue instanceof BaseKeyAndValue) {
							BaseKeyAndValue keyAndValue = (BaseKeyAndValue) cmdUrlReturnValue;
							if (keyAndValue.getKey().equals(KEY_SUCCESS_CALL_BACK_URL)) {
								successCallbackUrl = keyAndValue.getValue();
								show("-----successCallbackUrl----");
								show(successCallbackUrl);
							}
						}
					}
				} else {
					wv.loadUrl(url);
				}
				// Always returns true, so the WebView never navigates on its own; every load goes
				// through the code above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				stopLoading();
			}

		});
		wv.getSettings().setJavaScriptEnabled(true);

	}

	private void initData() {
		String url = getIntent().getStringExtra("url");
		orderInvalidTime = getIntent().getLongExtra("orderInvalidTime", 0);
		orderId = getIntent().getStringExtra("orderId");
		wv.loadUrl(url);
		// Created here, so openConfirmDialog must not run before onCreate has finished.
		handler = new Handler();
	}

	public void openConfirmDialog() {
		DialogValue dialogValue = new DialogValue(getSupportFragmentManager());
		dialogValue.addButton("继续支付", new DialogListener() {

			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
					payTimeCountDownTimer = null;
				}
			}
		});

		dialogValue.addButton("放弃付款", new DialogListener() {

			@Override
			public void listener(DialogFragment dialog) {
				dialog.dismiss();
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
					payTimeCountDownTimer = null;
				}
				setResult(INTENT_RESULT_CLOSE);
				finish();
			}
		});
		// A one-space message stands in for the content until the countdown writes the real text
		// into the dialog's TextView.
		dialogValue.setMessage(" ");
		dialog = (CustomDialog) dialogValue.show();

		// Posted to run on a later pass of the message loop, after show() has returned, and only
		// then is the dialog's TextView fetched.
		handler.post(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				final TextView tv = dialog.getTv_content();
				if (payTimeCountDownTimer != null) {
					payTimeCountDownTimer.cancel();
				}
				// Remaining time is expiry minus now; if the order has already expired, the timer
				// finishes at once and shows the expired text.
				payTimeCountDownTimer = new CountDownTimer((orderInvalidTime - new Date().getTime()), 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						String temp = "后将被取消，\n请尽快完成支付";
						SpannableStringBuilder span = new SpannableStringBuilder("该订单");
						// Whole hours are counted apart because the pattern only covers minutes
						// and seconds. For example, 3,725,000 ms gives 1 hour and "02分05秒".
						long hours = millisUntilFinished / 3600000;
						// GMT stops the local time-zone offset from shifting the duration, which
						// is formatted as if it were a date.
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						String str = (hours > 0 ? hours + "小时" : "") + sdf.format(new Date(millisUntilFinished));
						span.append(str).append(temp);
						int color = getResources().getColor(R.color.orange);
						int s = span.toString().indexOf(str);
						int e = span.toString().indexOf(temp);
						// Colours only the time text, from where it starts up to the start of the
						// trailing sentence.
						span.setSpan(new ForegroundColorSpan(color), s, e, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						tv.setText(span);
					}

					@Override
					public void onFinish() {
						tv.setText("订单已经过期");
					}
				};

				payTimeCountDownTimer.start();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the page with the close result instead of stepping through the WebView's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(INTENT_RESULT_CLOSE);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// Drops the pending dialog Runnable and cancels the timer, so neither touches the dialog
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (payTimeCountDownTimer != null) {
			payTimeCountDownTimer.cancel();
			payTimeCountDownTimer = null;
		}
		super.onDestroy();
	}
}
