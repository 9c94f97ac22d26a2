// Stand-in for RollViewPager's RollPagerView (com.jude.rollviewpager), which no registry here serves.
// A small working replacement: a FrameLayout holding a support ViewPager that pages the adapter's
// views, plays them in turn every PLAY_DELAY ms (paused while touched and while off screen), and a
// hint view of dots at the bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.jude.rollviewpager.hintview.IconHintView;

/**
 * Pages the adapter's views in a ViewPager it owns and moves one page on every PLAY_DELAY ms by a
 * task that reposts itself. Touch-down or detach stops it; touch-up, cancel, attach or setAdapter
 * starts it again. The hint dots follow page selection and adapter changes. The delay is fixed at
 * 3000 ms here, whereas the library's RollPagerView also lets the app set it with setPlayDelay.
 */
public class RollPagerView extends FrameLayout {

    /** Time each page stays before the next one is shown. */
    public static final int PLAY_DELAY = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IconHintView hintView;
    private PagerAdapter adapter;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, PLAY_DELAY);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            initHint();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setHintView(IconHintView view) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = view;
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = padding;
        addView(view, params);
        initHint();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        viewPager.setAdapter(adapter);
        initHint();
        startPlay();
    }

    private void initHint() {
        if (hintView != null) {
            hintView.initView(adapter == null ? 0 : adapter.getCount());
            hintView.setCurrent(viewPager.getCurrentItem());
        }
    }

    private void startPlay() {
        handler.removeCallbacks(playTask);
        if (adapter != null) {
            handler.postDelayed(playTask, PLAY_DELAY);
        }
    }

    private void stopPlay() {
        handler.removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlay();
        super.onDetachedFromWindow();
    }
}
