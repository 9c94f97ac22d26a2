/*
 * Shows the screen after a failed payment inside a ToPayActivity host. onAttach stores that host,
 * and onCreateView already needs it for the order expiry time, the order id and the right button.
 * initData hides the repay link when there is no expiry (-1) or it has passed. Otherwise it starts
 * a one-second countdown that writes the remaining time into payTime and hides repay when it ends;
 * onDestroyView cancels the timer. Repay swaps a new ToPayFragment into the host's container,
 * while the other buttons start an activity and finish the host.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.OrderPaymentDetailsActivity;
import com.elvelin.yhj.activity.ToPayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PayFailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PayFailFragment";
    private ToPayActivity activity;
    private TextView checkOrder;
    private TextView payTime;
    private CountDownTimer payTimeCountDownTimer;
    private TextView repay;
    private TextView returnHome;
    /**
     * Formats a remaining duration as minutes and seconds; with the zone set to GMT, a duration
     * read as epoch milliseconds prints its own minute and second parts, so that the default
     * zone's offset can't shift them. The pattern wraps at 60 minutes, so onTick adds hours
     * separately.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("mm分ss秒");

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_fail, container, false);
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        // In either case no timer starts, and payTime keeps the text from the layout.
        if (this.activity.orderInvalidTime == -1 || this.activity.orderInvalidTime <= new Date().getTime()) {
            this.repay.setVisibility(View.GONE);
        } else {
            // Counts down from the milliseconds left until expiry, ticking once a second.
            this.payTimeCountDownTimer = new CountDownTimer(this.activity.orderInvalidTime - new Date().getTime(), 1000) {

                public void onTick(long millisUntilFinished) {
                    String s = "，超时将自动取消";
                    SpannableStringBuilder ssb1 = new SpannableStringBuilder("订单将为您保留");
                    // Example: 3,725,000 ms gives hours 1, and the formatter gives 02分05秒, so the
                    // text reads 1小时02分05秒; under one hour the hours part is left out.
                    long hours = millisUntilFinished / 3600000;
                    PayFailFragment.this.sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String substring = (hours > 0 ? hours + "小时" : "") + PayFailFragment.this.sdf.format(new Date(millisUntilFinished));
                    ssb1.append(substring).append(s);
                    int green = PayFailFragment.this.getResources().getColor(R.color.orange);
                    // The prefix has no digits, 分 or 秒, so the first match of the formatted time
                    // is the time itself. The span covers just the time, up to the suffix.
                    int index = ssb1.toString().indexOf(substring);
                    int index1 = ssb1.toString().indexOf(s);
                    ssb1.setSpan(new ForegroundColorSpan(green), index, index1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    PayFailFragment.this.payTime.setText(ssb1);
                }

                // Runs when the countdown reaches zero while the view is still shown.
                public void onFinish() {
                    PayFailFragment.this.payTime.setText("订单已经失效");
                    PayFailFragment.this.repay.setVisibility(View.GONE);
                }
            };
            this.payTimeCountDownTimer.start();
        }
        // Relabels the host's right button; initListener then sends its clicks to this fragment's
        // onClick.
        this.activity.btn_right.setText("完成");
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks from writing into a destroyed view; null lets a later view
        // creation start a fresh timer.
        if (this.payTimeCountDownTimer != null) {
            this.payTimeCountDownTimer.cancel();
            this.payTimeCountDownTimer = null;
        }
    }

    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        if (hostActivity instanceof ToPayActivity) {
            this.activity = (ToPayActivity) hostActivity;
        }
    }

    private void initListener() {
        this.repay.setOnClickListener(this);
        this.checkOrder.setOnClickListener(this);
        this.returnHome.setOnClickListener(this);
        this.activity.btn_right.setOnClickListener(this);
    }

    private void initView(View view) {
        this.repay = (TextView) view.findViewById(R.id.repay);
        this.payTime = (TextView) view.findViewById(R.id.payTime);
        this.checkOrder = (TextView) view.findViewById(R.id.checkOrder);
        this.returnHome = (TextView) view.findViewById(R.id.returnHome);
        String repayPre = getString(R.string.repayPre);
        String repayContent = getString(R.string.repayContent);
        String repayString = repayPre + repayContent;
        int green = getResources().getColor(R.color.green);
        int index = repayString.indexOf(repayContent);
        SpannableStringBuilder ssb = new SpannableStringBuilder(repayString);
        // Colours only the repayContent part of the combined label, ending where that part ends.
        ssb.setSpan(new ForegroundColorSpan(green), index, repayContent.length() + index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        this.repay.setText(ssb);
    }

    public void onClick(View v) {
        Intent intent;
        if (v == this.repay) {
            // Retries payment in the same host by replacing whatever is in R.id.content with a new
            // ToPayFragment.
            getFragmentManager().beginTransaction().replace(R.id.content, new ToPayFragment()).commit();
        } else if (v == this.returnHome) {
            Intent homeIntent = new Intent(this.activity, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainActivity, which then
            // opens on fragment 0.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            homeIntent.putExtra("whichFragment", 0);
            startActivity(homeIntent);
            // Finishing the host keeps Back from MainActivity from returning to this failed
            // payment.
            this.activity.finish();
        } else if (v == this.checkOrder) {
            this.activity.finish();
            Intent ordersIntent = new Intent(this.activity, AllOrdersActivity.class);
            ordersIntent.putExtra("position", 1);
            startActivity(ordersIntent);
        } else if (v == this.activity.btn_right) {
            // The right button opens the payment details for the host's order id, then closes the
            // host.
            intent = new Intent(this.activity, OrderPaymentDetailsActivity.class);
            intent.putExtra("mOrderId", this.activity.orderId);
            startActivity(intent);
            this.activity.finish();
        }
    }
}
