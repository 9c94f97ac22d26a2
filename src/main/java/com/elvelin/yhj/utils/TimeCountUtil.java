/*
 * Drives a verification-code button through a countdown started by the caller with start(). While
 * the timer runs, it keeps the button unclickable and gray, labelled with the seconds left. When
 * the timer ends, it restores a clickable orange retry label.
 */
package com.elvelin.yhj.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.elvelin.yhj.R;

/**
 * -------------验证码倒计时------------
 */
public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Context mContext;
	
	public TimeCountUtil(Context mActivity,long millisInFuture, long countDownInterval,
			Button btn) {
		super(millisInFuture, countDownInterval);
		this.mContext=mActivity;
		this.btn=btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// The remaining time is cut down to whole seconds by integer division, so 59999 ms shows
		// as 59.
		btn.setText(mContext.getResources().getString(R.string.new_get_validate)+"("
				+millisUntilFinished / 1000+mContext.getResources().getString(R.string.second)+")");
		btn.setTextColor(mContext.getResources().getColor(R.color.gray));
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText(mContext.getResources().getString(R.string.again_validate_code));
		btn.setClickable(true);
		btn.setTextColor(mContext.getResources().getColor(R.color.orange));
	}

}
