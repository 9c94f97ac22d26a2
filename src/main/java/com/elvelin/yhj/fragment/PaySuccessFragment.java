/*
 * Shows a successful payment inside a ToPayActivity host, which onAttach stores and onCreateView
 * needs for the order amount and the host's right button. The checkOrder, returnHome and
 * right-button taps each start another activity, and every click handled here then finishes the
 * host.
 */
package com.elvelin.yhj.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.AllOrdersActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.ShopCartActivity;
import com.elvelin.yhj.activity.ToPayActivity;

public class PaySuccessFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PaySuccessFragment";
    private ToPayActivity activity;
    private TextView checkOrder;
    private TextView orderAmount;
    private TextView returnHome;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_success, container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initData() {
        // The amount is shown as the host holds it, after a yuan sign, with no formatting.
        this.orderAmount.setText("￥" + this.activity.orderAmount);
        // Relabels the host's right button; initListener then sends its clicks to onClick.
        this.activity.btn_right.setText("完成");
    }

    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        if (hostActivity instanceof ToPayActivity) {
            this.activity = (ToPayActivity) hostActivity;
        }
    }

    private void initListener() {
        this.checkOrder.setOnClickListener(this);
        this.returnHome.setOnClickListener(this);
        this.activity.btn_right.setOnClickListener(this);
    }

    private void initView(View view) {
        this.orderAmount = (TextView) view.findViewById(R.id.orderAmount);
        this.checkOrder = (TextView) view.findViewById(R.id.checkOrder);
        this.returnHome = (TextView) view.findViewById(R.id.returnHome);
    }

    public void onClick(View v) {
        if (v == this.checkOrder) {
            Intent intent = new Intent(this.activity, AllOrdersActivity.class);
            // Opens the order list with position 2, where the failure screen passes 1.
            intent.putExtra("position", 2);
            startActivity(intent);
        } else if (v == this.returnHome) {
            Intent intent = new Intent(this.activity, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity on fragment 0.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("whichFragment", 0);
            startActivity(intent);
        } else if (v == this.activity.btn_right) {
            // The right button leads to the shopping cart.
            startActivity(new Intent(this.activity, ShopCartActivity.class));
        }
        // Runs after every branch, so the host closes whichever of the three controls was tapped.
        this.activity.finish();
    }
}
