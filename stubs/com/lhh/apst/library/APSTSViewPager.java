// Stand-in for AdvancedPagerSlidingTabStrip's pager (com.lhh.apst.library), which no registry here
// serves. A support ViewPager usable from XML layouts, bound to an AdvancedPagerSlidingTabStrip.
package com.lhh.apst.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class APSTSViewPager extends ViewPager {

    public APSTSViewPager(Context context) {
        super(context);
    }

    public APSTSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
