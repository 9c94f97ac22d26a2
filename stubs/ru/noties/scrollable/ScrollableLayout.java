// Stand-in for the Scrollable library's ScrollableLayout (ru.noties.scrollable), which no registry here
// serves. A small working replacement: a container of one content view whose first child is a header.
// The content is made taller than the layout by the header's height; a drag up scrolls the layout
// until the header is hidden, and a drag down brings the header back once the
// CanScrollVerticallyDelegate says the inner content can't scroll further up. Other touches go to the
// content.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollableLayout extends FrameLayout {

    private final int touchSlop;
    private CanScrollVerticallyDelegate delegate;
    private int maxScroll;
    private float initialY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Tells whether the inner scrolling content can scroll; asked before the header comes back. */
    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        maxScroll = 0;
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            maxScroll = ((ViewGroup) content).getChildAt(0).getMeasuredHeight();
        }
        if (maxScroll > 0) {
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() + maxScroll;
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getScrollY() > maxScroll) {
            scrollTo(0, maxScroll);
        }
    }

    private boolean canScrollSelf(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScroll;
        }
        return getScrollY() > 0 && (delegate == null || !delegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (!dragging && Math.abs(dy) > touchSlop && canScrollSelf(dy)) {
                    dragging = true;
                    lastY = ev.getY();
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (dy != 0 && canScrollSelf(dy)) {
                    int target = Math.max(0, Math.min(maxScroll, getScrollY() - Math.round(dy)));
                    scrollTo(0, target);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
