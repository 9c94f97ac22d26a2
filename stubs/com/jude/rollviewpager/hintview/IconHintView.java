// Stand-in for RollViewPager's IconHintView (com.jude.rollviewpager), which no registry here serves.
// A small working replacement: a row of dots, the current page's dot drawn with focusResId and the
// others with normalResId.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconHintView extends LinearLayout {

    private final int focusResId;
    private final int normalResId;
    private int current = -1;

    public IconHintView(Context context, int focusResId, int normalResId) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Makes one dot per page. */
    public void initView(int length) {
        removeAllViews();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < length; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalResId);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        current = -1;
        if (length > 0) {
            setCurrent(0);
        }
    }

    /** Marks the dot of the page at index. */
    public void setCurrent(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        if (current >= 0 && current < getChildCount()) {
            ((ImageView) getChildAt(current)).setImageResource(normalResId);
        }
        ((ImageView) getChildAt(index)).setImageResource(focusResId);
        current = index;
    }
}
