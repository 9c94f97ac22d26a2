/*
 * A Volley NetworkImageView that ignores its parent's size limits and measures itself to an exact
 * size. The width is the screen width times widthRatio, and the height is that width times
 * heightRatio. Both ratios come from styled attributes and default to 1.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.elvelin.yhj.R;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 自适应尺寸的NetworkImageView
 * 宽度为屏幕宽度乘以widthRatio，高度为宽度乘以heightRatio，默认都是1
 */
public class SizableNetImageView extends NetworkImageView {
    private Context context;

    private float widthRatio;
    private float heightRatio;
    /**
     * These fields are static, so the first instance reads the display width and every later
     * instance reuses it; a later change in screen width is not picked up.
     */
    private static WindowManager wm;
    private static int displayWidth;

    public SizableNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SizableNetImage);
        this.context = context;
        if (wm == null) {
            wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            displayWidth = wm.getDefaultDisplay().getWidth();
        }
        // Indexes 0 and 1 of the SizableNetImage styleable give the two ratios, each defaulting to
        // 1.0.
        widthRatio = typedArray.getFloat(0, 1.0f);
        heightRatio = typedArray.getFloat(1, 1.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On a 1080px-wide screen, widthRatio 0.5 and heightRatio 0.75 give 540 by 405, both
        // EXACTLY.
        int childWidthSize = (int) (displayWidth * widthRatio);
        int childHeightSize = (int) (childWidthSize * heightRatio);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeightSize, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
