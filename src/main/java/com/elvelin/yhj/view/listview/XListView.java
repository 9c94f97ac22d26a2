/*
 * A ListView that adds a pull-down refresh header and a load-more footer and runs both from its
 * own touch handling. While the list is scrolled to the top, onTouchEvent turns downward finger
 * travel into header height; on release the header either opens to its full height and calls
 * onRefresh, or closes again. While the footer row is visible, upward finger travel is summed; on
 * release past the threshold, or on a footer tap, onLoadMore is called. The caller must call
 * stopRefresh or stopLoadMore when its work is done, because the mPullRefreshing and mPullLoading
 * flags block any new trigger until then.
 */
package com.elvelin.yhj.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。
 * 列表第一行（position 0）固定是刷新用的头部，最后一行是“查看更多”的底部，都不可点选。
 */
public class XListView extends ListView {

    /** 下拉距离和头部被拉开高度的比例 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 拉开超过这个高度（dp）松手即触发 */
    private static final int PULL_DISTANCE_DP = 50;

    /**
     * Optional; startRefresh and startLoadMore check it for null, so pulling with no listener only
     * changes the header and footer views.
     */
    private IXListViewListener mListViewListener;

    /**
     * The inflated header whose layout-params height is the visible header height, read and
     * written by getHeaderVisibleHeight and setHeaderVisibleHeight.
     */
    private View mHeaderContainer;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private View mHeaderProgress;
    /**
     * The content's declared layout height, read once at init rather than measured; startRefresh
     * opens the header to this height.
     */
    private int mHeaderHeight;

    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private View mFooterProgress;

    /**
     * mPullRefreshing is true from startRefresh until stopRefresh, and mPullLoading from
     * startLoadMore until stopLoadMore or setPullLoadEnable(true).
     */
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    /**
     * Total upward finger travel in pixels while the last row is visible; reset on down and on
     * release.
     */
    private float mPullUpDistance = 0;
    /**
     * The release threshold in pixels; for example, 50dp at density 2.0 gives 100px.
     */
    private int mPullDistance;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mPullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                PULL_DISTANCE_DP, getResources().getDisplayMetrics());
        LayoutInflater inflater = LayoutInflater.from(context);

        // 头部：外层固定，里面的容器高度随下拉变化，不下拉时为 0
        LinearLayout headerView = new LinearLayout(context);
        // The layout is inflated against the wrapper only so it gets LinearLayout params, and is
        // then added with height 0, so the header starts closed.
        mHeaderContainer = inflater.inflate(R.layout.xlistview_header, headerView, false);
        headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        // Added as a non-selectable header, so it is always adapter position 0 and
        // getFirstVisiblePosition() == 0 means the header row is on screen.
        addHeaderView(headerView, null, false);

        // 底部：不允许加载更多时隐藏内容
        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // Hidden at start to match mEnablePullLoad, which defaults to false.
        mFooterContent.setVisibility(View.GONE);
        addFooterView(mFooterView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE rather than GONE, so the content keeps its space inside the container.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
            mFooterProgress.setVisibility(View.GONE);
            // A footer tap goes through the same enable and loading checks in startLoadMore as a
            // pull does.
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
            // Android's setOnClickListener marks the view clickable even when passed null, so
            // clickability has to be turned off separately.
            mFooterView.setClickable(false);
        }
    }

    /**
     * Also used on release when the pull is below the threshold; it always collapses the header to
     * 0.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
        }
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
        mHeaderProgress.setVisibility(View.INVISIBLE);
        setHeaderVisibleHeight(0);
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        mFooterProgress.setVisibility(View.GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Clamped so that a drag back up past closed cannot give a negative height.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        mHeaderProgress.setVisibility(View.VISIBLE);
        // Holds the header open at the content height for as long as the refresh runs.
        setHeaderVisibleHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a second onLoadMore while one is still running or while loading is disabled.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A move that arrives with no tracked down is seeded here, so its delta comes out as 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUpDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header is open, upward moves also land here and shrink it, so the list
                // does not scroll until the header is closed.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉开头部，列表不滚动
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderVisibleHeight() > mPullDistance
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Consuming the event here skips super, so the list itself does not scroll
                    // while the header is being pulled.
                    return true;
                }
                // getCount() includes the header and footer rows, so this is true only when the
                // footer row is on screen.
                if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative here, so subtracting it adds the upward travel.
                    mPullUpDistance -= deltaY;
                    mFooterHint.setText(mPullUpDistance > mPullDistance
                            ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            default:
                // Every action other than down and move lands here, for example up and cancel, and
                // ends the gesture.
                mLastY = -1;
                // While a refresh runs, the header stays open whatever its height.
                if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    if (getHeaderVisibleHeight() > mPullDistance) {
                        startRefresh();
                    } else {
                        stopRefresh();
                    }
                }
                // If loading is disabled or already running, startLoadMore returns without doing
                // anything.
                if (mPullUpDistance > mPullDistance) {
                    startLoadMore();
                } else if (!mPullLoading && mEnablePullLoad) {
                    mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                }
                mPullUpDistance = 0;
                break;
        }
        // Moves that were not consumed, and every other action, still reach ListView, so normal
        // scrolling and item clicks work.
        return super.onTouchEvent(ev);
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called from startRefresh after the header already shows its loading state; the
         * implementer ends it with stopRefresh.
         */
        public void onRefresh();

        /**
         * Called once per load; the implementer ends it with stopLoadMore.
         */
        public void onLoadMore();
    }
}
