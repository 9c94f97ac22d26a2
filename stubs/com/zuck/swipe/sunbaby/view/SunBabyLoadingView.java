// Stand-in for SunBabyLoadingView (com.zuck.swipe.sunbaby.view), a loading view that no registry here
// serves. A small working replacement: a spinning ProgressBar with a text line under it.
package com.zuck.swipe.sunbaby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SunBabyLoadingView extends LinearLayout {

    private TextView underLineText;

    public SunBabyLoadingView(Context context) {
        this(context, null);
    }

    public SunBabyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        underLineText = new TextView(context);
        underLineText.setGravity(Gravity.CENTER);
        addView(underLineText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The text shown under the loading animation. */
    public void setUnderLineText(String text) {
        underLineText.setText(text);
    }
}
