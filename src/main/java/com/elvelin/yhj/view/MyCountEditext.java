/*
 * A compound view with minus and plus buttons around a numeric field, inflated from count_editext.
 * The buttons step the value by one within min and maxNumber. When a bound is reached, the
 * button's background changes. Each accepted step is reported as a string to the ValueChange
 * callback. A length filter caps the field at the number of digits in the maximum. setCliable
 * switches both buttons on or off together, with matching colors and backgrounds.
 */
package com.elvelin.yhj.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;

/**
 * 自定义数量输入框
 */
public class MyCountEditext extends LinearLayout implements View.OnClickListener {

    private Button btn_del, btn_add;
    private TextView et_number;
    private ValueChange vc;
    /**
     * This is the default upper bound, and its four digits set the field's first length limit.
     */
    private int maxNumber = 9999;
    private int min = 1;

    public void setValueChange(ValueChange vc) {
        this.vc = vc;
    }

    /**
     * The digit limit on et_number is first set by setListener in the constructor. A maximum with
     * more digits than the default 9999 widens that limit to match.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        // For example, setMaxNumber(50) keeps a 4-character limit because max(50, 9999)=9999,
        // while setMaxNumber(123456) raises the limit to 6.
        et_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(new String(""+Math.max(maxNumber, 9999)).length())});
    }

    public void setMin(int min) {
        this.min = min;
    }

    private Context mContext;

    private View view;

    public MyCountEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is inflated with no parent and then added with MATCH_PARENT in both
        // directions, so it fills this LinearLayout.
        view = LayoutInflater.from(context).inflate(R.layout.count_editext, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);
        // initView must run before setListener, which uses the buttons and field it looks up.
        initView();
        setListener();
    }

    @TargetApi(11)
    public MyCountEditext(Context context, AttributeSet attrs, int styles) {
        super(context, attrs, styles);
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.count_editext, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);
        initView();
        setListener();
    }

    public void initView() {
        btn_del = (Button) view.findViewById(R.id.btn_del);
        et_number = (TextView) view.findViewById(R.id.et_number);
        btn_add = (Button) view.findViewById(R.id.btn_add);
    }

    public void setListener() {
        btn_del.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // The limit equals the number of digits in maxNumber: 9999 allows 4 characters.
        et_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(new String(""+maxNumber).length())});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                del();
                break;
            case R.id.btn_add:
                add();
                break;
        }
    }


    public void del() {
        try {
            // Empty or non-numeric text makes Integer.valueOf throw, and the catch below handles
            // that.
            int value = Integer.valueOf(et_number.getText().toString());
            // At or below min, the value stays as it is and only the minus background changes; the
            // button's clickability is left alone.
            if (value <= min) {
                btn_del.setBackgroundResource(R.drawable.del_press);
                et_number.setText("" + value);
            } else {
                // With min 1, a value of 3 becomes 2 and the callback gets "2" after the field is
                // updated. Plus is restored when the old value was below maxNumber.
                et_number.setText("" + (value - 1));
                btn_del.setClickable(true);
                btn_del.setBackgroundResource(R.drawable.del_bg);
                if (vc != null) {
                    vc.valueChange("" + (value - 1));
                }
                if (value < maxNumber) {
                    btn_add.setBackgroundResource(R.drawable.add_bg);
                    btn_add.setClickable(true);
                }
            }
        } catch (Exception e) {
            // Any parse failure resets the field to "1", whatever min is, and does not call the
            // callback.
            et_number.setText("1");
        }
    }

    public void add() {
        try {
            int value = Integer.valueOf(et_number.getText().toString());
            // With maxNumber 9999, a value of 9999 stays and plus shows its pressed background. A
            // value of 5 becomes 6, and here the callback gets "6" before the field changes.
            if ((value + 1) > maxNumber) {
                btn_add.setBackgroundResource(R.drawable.add_press);
                et_number.setText("" + value);
            } else {
                if (vc != null) {
                    vc.valueChange("" + (value + 1));
                }
                et_number.setText("" + (value + 1));
                btn_add.setBackgroundResource(R.drawable.add_bg);
                btn_del.setBackgroundResource(R.drawable.del_bg);
                btn_del.setClickable(true);
            }
        } catch (Exception e) {
            et_number.setText("1");
        }
    }

    public void setValue(String count) {
        // A non-numeric count throws here. The lower-end check compares against 1, not the min
        // field.
        int value = Integer.valueOf(count);
        if (value == 1) {
            btn_del.setBackgroundResource(R.drawable.del_press);
        } else {
            btn_del.setClickable(true);
            btn_del.setBackgroundResource(R.drawable.del_bg);
        }
        // The text is set directly and ValueChange is not called.
        et_number.setText(count);
    }

    /**
     * false turns the number gray and gives both buttons pressed backgrounds; true restores black
     * text and normal backgrounds.
     */
    public void setCliable(boolean flag) {
        btn_add.setClickable(flag);
        btn_del.setClickable(flag);
        if (flag) {
            et_number.setTextColor(mContext.getResources().getColor(R.color.black));
            btn_add.setBackgroundResource(R.drawable.add_bg);
            btn_del.setBackgroundResource(R.drawable.del_bg);
        } else {
            et_number.setTextColor(mContext.getResources().getColor(R.color.gray));
            btn_add.setBackgroundResource(R.drawable.add_press);
            btn_del.setBackgroundResource(R.drawable.del_press);
        }
    }

    public interface ValueChange {
        public void valueChange(String count);
    }

}
