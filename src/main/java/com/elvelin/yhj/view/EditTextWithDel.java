/*
 * EditText that shows a clear icon as its right compound drawable only while the text is
 * non-empty, and clears the text when a touch ends over that icon. A TextWatcher reruns
 * setDrawable after every change, so clearing through the icon also removes it.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elvelin.yhj.R;

/**
 * 有内容时右边显示删除图标的输入框，点图标清空内容
 */
public class EditTextWithDel extends EditText {

    private Drawable imgDel;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        imgDel = getResources().getDrawable(R.drawable.close);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        // Applies the icon for text already set during construction, such as android:text from
        // XML.
        setDrawable();
    }

    /**
     * 左边的图标（如搜索图标）保持不变，只换右边的删除图标
     */
    private void setDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? imgDel : null;
        if (right != null) {
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // intrinsic size first.
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            // The hit area runs from the icon's left edge to the view's right edge: width 600,
            // right padding 20 and icon width 40 give x from 540 to 600.
            int delLeft = getWidth() - getPaddingRight() - imgDel.getIntrinsicWidth();
            if (event.getX() >= delLeft && event.getX() <= getWidth()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
