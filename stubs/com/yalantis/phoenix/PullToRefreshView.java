// Stand-in for the Phoenix pull-to-refresh view (com.yalantis.phoenix), which no registry here serves.
// A small working replacement: a container around one scrolling child. Pulling down while the child
// is at its top moves it down; released past REFRESH_DISTANCE_DP it shows a spinner and calls the
// OnRefreshListener. setRefreshing(false) ends the refresh.
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Unlike the Phoenix library, which draws its animated sun-and-city scene in the space the pulled
 * content leaves, this stub shows only a plain ProgressBar laid over the top of the content.
 */
public class PullToRefreshView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int REFRESH_DISTANCE_DP = 64;
    private static final float DRAG_RATE = .5f;

    private final int refreshDistance;
    private final int touchSlop;
    private final ProgressBar progress;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last, so it lies over the content.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or ends the refresh; ending it moves the content back to its place. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(refreshing ? refreshDistance : 0);
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progress) {
                return child;
            }
        }
        return null;
    }

    private boolean canStartDrag() {
        View target = getTarget();
        return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canStartDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - initialY > touchSlop && canStartDrag()) {
                    dragging = true;
                }
                if (dragging && target != null) {
                    float offset = Math.max(0, (ev.getY() - initialY) * DRAG_RATE);
                    target.setTranslationY(Math.min(offset, 2 * refreshDistance));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && target != null && target.getTranslationY() >= refreshDistance;
                dragging = false;
                if (release) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing && target != null) {
                    target.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
