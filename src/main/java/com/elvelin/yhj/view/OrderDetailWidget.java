/*
 * Shows a total, a discount and the payable amount in three TextViews. The payable amount is the
 * total minus the discount, clamped at zero. A total of -1 means the amount cannot be computed,
 * and while it holds, setPrefrentital keeps the placeholder text. getEndMoney reads the payable
 * amount back by parsing the displayed text.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.utils.MathUnit;

/**
 * 实付，总金额和优惠金额的Widget
 */
public class OrderDetailWidget extends LinearLayout {

    private TextView tv_total;
    private TextView tv_preferential;
    private TextView tv_all;

    private double total=0,preferential=0;

    private View view;

    public OrderDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        view = LayoutInflater.from(context).inflate(R.layout.order_detail_widget, this, true);
        initView();
    }

    public void initView() {
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        tv_preferential = (TextView) view.findViewById(R.id.tv_preferential);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
    }

    public void initData(double total, double preferential) {
        // Only total is stored here, so a direct initData(total, p) leaves the preferential field
        // unchanged for later setTotal calls.
        this.total=total;
        tv_total.setText(""+total);
        tv_preferential.setText("" + preferential);
        // Math.max clamps a negative result to 0.
        tv_all.setText("" + Math.max(0, MathUnit.sub(total, preferential)));
    }

    public void noData(){
        total=-1;
        tv_total.setText("无法计算");
        tv_preferential.setText("" + preferential);
        tv_all.setText("无法计算");
    }

    public void setTotal(double total){
        initData(total,preferential);
    }

    public void initData(double total) {
        initData(total, 0);
    }

    public void setPrefrentital(double preferential){
        this.preferential=preferential;
        if(this.total==-1){
            // The -1 marker set by noData survives discount changes until setTotal or initData
            // stores a real total.
            noData();
        }else{
            initData(total, preferential);
        }
    }

    public double getEndMoney(){
        // After noData the text is the placeholder, so Double.valueOf throws a
        // NumberFormatException.
        return Double.valueOf(tv_all.getText().toString());
    }
}
