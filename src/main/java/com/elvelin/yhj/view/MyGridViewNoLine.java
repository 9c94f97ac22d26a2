/*
 * GridView whose height spec is replaced by a very large AT_MOST limit, so it measures itself tall
 * enough for all its rows.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度按全部行展开、自己不滚动的 GridView，放在可滚动的页面里使用
 */
public class MyGridViewNoLine extends GridView {

    public MyGridViewNoLine(Context context) {
        super(context);
    }

    public MyGridViewNoLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewNoLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit
        // in the remaining 30.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
