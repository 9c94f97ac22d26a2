/*
 * Shows an order's amount, lets the user pick one of two payment options that exclude each other,
 * and starts payment for the jdPay option. Setup reads orderAmount, orderInvalidTime, orderId and
 * btn_right from the hosting ToPayActivity, so every path relies on onAttach having stored that
 * activity. A CountDownTimer is created only when the order has not yet expired; it disables the
 * pay button at the expiry time and is cancelled in onDestroyView. Tapping pay with jdPayCb
 * checked opens PayWebActivity, whose result goes to the activity. A status-200 response is
 * instead turned into a signed TradeInfo and handed to WePay.pay, after its amount is checked
 * against the order.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.PayWebActivity;
import com.elvelin.yhj.activity.ToPayActivity;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.google.gson.Gson;
import com.wangyin.wepay.TradeInfo;
import com.wangyin.wepay.WePay;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sun.misc.BASE64Encoder;

import wangyin.app.server.util.SignUtil;

public class ToPayFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    public static final String TAG = "ToPayFragment";

    private ToPayActivity activity;// Activity引用
    private Gson gson;
    private TextView orderAmount;private CheckBox  ylPayCb,jdPayCb;
    private TextView pay;private View jdPayRl,ylPayRl;
    /**
     * Set only while the order is still valid; it stays null when the order had already expired at
     * setup, and is reset to null once the view is destroyed.
     */
    private CountDownTimer payTimeCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a ToPayActivity is kept, and initData, initListener and jdPay dereference its
        // fields, so attaching to any other activity leaves activity null for them.
        if(activity instanceof ToPayActivity){
            this.activity = (ToPayActivity)activity;
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_to_pay, container, false);
        // initView must run first because initListener and initData use the views it finds;
        // initData runs after initListener so that an expired order can clear the pay listener set
        // just before.
        initView(view);
        initListener();
        initData();
        return view;
    }
    @SuppressWarnings("deprecation")
    private void initData() {
        orderAmount.setText("￥"+activity.orderAmount);
        // A value of -1 is handled like a time already past: either one disables payment at once
        // instead of starting a timer.
        if(activity.orderInvalidTime == -1 || activity.orderInvalidTime <= new Date().getTime()){//订单失效
            pay.setBackgroundColor(this.getResources().getColor(R.color.gray));
            pay.setText("订单已失效");
            pay.setOnClickListener(null);
        }else{
            // Counts down the remaining milliseconds in 1 s ticks and does nothing per tick; e.g.
            // an expiry 90,000 ms from now fires onFinish about 90 s later.
            payTimeCountDownTimer  = new CountDownTimer(activity.orderInvalidTime - new Date().getTime(),1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    pay.setBackgroundColor(getResources().getColor(R.color.gray));
                    pay.setText("订单已失效");
                    pay.setOnClickListener(null);
                }
            };
            payTimeCountDownTimer.start();
        }
        activity.btn_right.setText("");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps onFinish from touching the pay view after this view hierarchy is gone.
        if(payTimeCountDownTimer!=null){
            payTimeCountDownTimer.cancel();
            payTimeCountDownTimer = null;
        }
    }

    private void initListener() {
        jdPayCb.setOnCheckedChangeListener(this);
        ylPayCb.setOnCheckedChangeListener(this);
        pay.setOnClickListener(this);
        jdPayRl.setOnClickListener(this);
        ylPayRl.setOnClickListener(this);

        activity.btn_right.setOnClickListener(null);
    }
    private void initView(View view) {
        jdPayRl = view.findViewById(R.id.jdPayRl); ylPayRl = view.findViewById(R.id.ylPayRl);
        jdPayCb = (CheckBox) view.findViewById(R.id.jdPayCb); ylPayCb = (CheckBox) view.findViewById(R.id.ylPayCb);
        orderAmount = (TextView) view.findViewById(R.id.orderAmount);
        pay = (TextView) view.findViewById(R.id.pay);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes exclusive and will not leave the current choice unchecked;
        // setChecked updates the state before calling this listener, so with jdPayCb checked,
        // checking ylPayCb unchecks jdPayCb, and that nested callback finds ylPayCb already
        // checked and stops.
        if(buttonView == jdPayCb){
            if(isChecked){
                ylPayCb.setChecked(false);
            }else{
                // Unchecking the only checked box checks it again at once.
                if(!ylPayCb.isChecked()){
                    jdPayCb.setChecked(true);
                }
            }
        }else if(buttonView == ylPayCb){
            if(isChecked){
                jdPayCb.setChecked(false);
            }else{
                if(!jdPayCb.isChecked()){
                    ylPayCb.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == pay){
            // jdPayCb is tested first; if neither box is checked the tap does nothing.
            if(jdPayCb.isChecked()){
                jdPay();
            }else if(ylPayCb.isChecked()){
                ylPay();
            }
        }else if(v == jdPayRl){
            // Row taps toggle the box and so go through onCheckedChanged; tapping the row of the
            // selected option leaves it selected.
            jdPayCb.setChecked(!jdPayCb.isChecked());
        }else if(v== ylPayRl){
            ylPayCb.setChecked(!ylPayCb.isChecked());
        }
    }
    private void ylPay() {
        show("暂不支持,请选择京东支付");
    }

    private void jdPay() {
        // Without a login there is no buyerId for the URL, so only a message is shown.
        if(YHJApplication.hasLogined()){
            Intent intent = new Intent(activity, PayWebActivity.class);
            intent.putExtra("url", NetWorkConfig.prepareJDpayForWeb+"?orderId="+activity.orderId+"&buyerId="+YHJApplication.loginInfo.buyerId+"&connectPath="+NetWorkConfig.path);//  参数要验证是否合理！
            intent.putExtra("orderInvalidTime", activity.orderInvalidTime);//  参数要验证是否合理！
            intent.putExtra("orderId", activity.orderId);//  参数要验证是否合理！
            // Started on the activity, so the INTENT_REQUEST_PAY result arrives at ToPayActivity
            // rather than at this fragment.
            activity.startActivityForResult(intent,ToPayActivity.INTENT_REQUEST_PAY);
        }else{
            show("您尚未登录，无法支付");
        }

    }
    @Override
    public void onResponse(ResponseEntity responseEntity) {
        // Responses with any other status are dropped without a message.
        if(responseEntity.status == 200){
            resolveInfoAndRequestPay(responseEntity);
        }
    }
    private void resolveInfoAndRequestPay(ResponseEntity responseEntity) {
        TradeInfo tradeInfo = gson.fromJson(responseEntity.dataObj.toString(), TradeInfo.class);
        // paymentNo is replaced before the amount check, so it changes even when the payment is
        // then refused.
        activity.paymentNo = tradeInfo.tradeNum;//更新统一支付系统老的支付号，用新的。

        // The notifyUrl from the response is prefixed with NetWorkConfig.path before signing, so
        // the signature covers the full value.
        tradeInfo.notifyUrl = NetWorkConfig.path+tradeInfo.notifyUrl;

        // tradeAmount counts hundredths: 1999 becomes 19.99 and must equal orderAmount exactly, or
        // payment stops with a message.
        if(tradeInfo.tradeAmount/100.0 != activity.orderAmount){
            show("支付金额错误，请稍后再试");
            return;
        }
        // merchantSign is left out because it is the field the signature is written into.
        List<String> unSignedKeyList = Arrays.asList("merchantSign" , "serialVersionUID");
        try {
            String signString = SignUtil.signString(tradeInfo, unSignedKeyList);
            // The UTF-8 bytes of the signing string are signed with
            // YHJApplication.JD_PAY_PRIVATE_KEY, then Base64-encoded into merchantSign, which must
            // be set before WePay.pay reads tradeInfo.
            byte[] sign = SignUtil.sign(signString.getBytes("UTF-8"), YHJApplication.JD_PAY_PRIVATE_KEY);
            String merchantSignValue = new BASE64Encoder().encodeBuffer(sign);
            tradeInfo.merchantSign = merchantSignValue;

            String result = WePay.pay(activity, tradeInfo, 1);
            // A non-empty string from WePay.pay is shown to the user; a null or empty one shows
            // nothing.
            if(!TextUtils.isEmpty(result)){
                show(result);
            }
        } catch (Exception e) {
            // Any failure while signing or paying ends in one generic message.
            e.printStackTrace();
            show("支付失败，请稍后再试");
        }
    }
}
