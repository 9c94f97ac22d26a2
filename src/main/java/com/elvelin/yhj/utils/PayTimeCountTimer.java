package com.elvelin.yhj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.elvelin.yhj.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Counts down a payment deadline in a TextView: each tick shows the remaining time as minutes and
 * seconds in orange, and on finish the view shows an expiry message in gray and stops being
 * clickable.
 */
public class PayTimeCountTimer extends CountDownTimer{

	private TextView view;
	public static final String FORMAT1 = "mm分ss秒";
	public static final String FORMAT2 = "mm:ss";
	private Context mContext;

	private SimpleDateFormat sdf;

	/**
	 * The format is a SimpleDateFormat pattern such as FORMAT1 or FORMAT2.
	 */
	public PayTimeCountTimer(Context mActivity, long millisInFuture,
                             long countDownInterval, TextView view, String format) {
		super(millisInFuture, countDownInterval);
		this.mContext = mActivity;
		this.view = view;
		sdf = new SimpleDateFormat(format);
		// GMT keeps the time zone offset out when a duration is formatted as a date, so 125000 ms
		// with FORMAT2 shows 02:05.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {

		// The remaining time is shown in the given format. Seconds are truncated, so 59500 ms shows 59.
		view.setText(sdf.format(millisUntilFinished));

		view.setTextColor(mContext.getResources().getColor(R.color.orange));

	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		
		view.setText("订单已失效");
		// Clickability is turned off when the order expires.
		if(view.isClickable()){
			view.setClickable(false);
		}
		view.setTextColor(mContext.getResources().getColor(R.color.gray));

	}
}
