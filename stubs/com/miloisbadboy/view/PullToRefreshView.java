// Stand-in for the miloisbadboy PullToRefreshView (com.miloisbadboy.view), which no registry here
// serves. A small working replacement: a vertical container that puts a footer line under its content.
// Pulling up while the content is at its bottom, or tapping the footer, calls the
// OnFooterRefreshListener (load more) once, until onFooterRefreshComplete. The app uses only the footer
// (it sets no header listener and turns pull-down refresh off), so there is no header here.
package com.miloisbadboy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PullToRefreshView extends LinearLayout {

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final TextView footer;
    private final int touchSlop;
    private OnFooterRefreshListener footerListener;
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    private boolean loading;
    private float initialY;
    private boolean gestureHandled;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startFooterRefresh();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content that fills the height shares it with the footer.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height = 0;
                params.weight = 1;
                child.setLayoutParams(params);
            }
        }
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateFooter();
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        footerListener = listener;
    }

    /** Pull-down refresh on or off. This stand-in has no pull-down refresh, so it stays off either way. */
    public void setEnablePullTorefresh(boolean enable) {
    }

    /** Turns loading more (the footer) on or off. */
    public void setEnablePullLoadMoreDataStatus(boolean enable) {
        loadMoreEnabled = enable;
        updateFooter();
    }

    /** Ends a footer load. */
    public void onFooterRefreshComplete() {
        loading = false;
        updateFooter();
    }

    /** Ends a footer load; size 0 means there is nothing more to load, any other size that there may be. */
    public void onFooterRefreshComplete(int size) {
        hasMore = size > 0;
        onFooterRefreshComplete();
    }

    private void startFooterRefresh() {
        if (loading || !loadMoreEnabled || !hasMore || footerListener == null) {
            return;
        }
        loading = true;
        updateFooter();
        footerListener.onFooterRefresh(this);
    }

    private void updateFooter() {
        footer.setVisibility(loadMoreEnabled ? VISIBLE : GONE);
        if (loading) {
            footer.setText("正在加载...");
        } else if (hasMore) {
            footer.setText("上拉加载更多");
        } else {
            footer.setText("没有更多了");
        }
    }

    private boolean contentAtBottom() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != footer && child.getVisibility() == VISIBLE && child.canScrollVertically(1)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                gestureHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!gestureHandled && initialY - ev.getY() > touchSlop && contentAtBottom()) {
                    gestureHandled = true;
                    startFooterRefresh();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
