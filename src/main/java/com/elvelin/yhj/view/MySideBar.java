/*
 * Vertical index bar that splits its height evenly among the labels and draws them. On touch it
 * reports the index under the finger each time it changes, highlighting that label until the
 * finger lifts.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的索引条：按住或滑过某一项时，把这一项的序号交给监听
 */
public class MySideBar extends View {

    /**
     * 各项依次对应切换城市页列表的分组（定位、热门省份和四个地区），序号即分组下标
     */
    private String[] letters = { "定位", "热门", "华东", "华北", "华南", "华中" };
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted label, -1 when nothing is pressed.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySideBar(Context context) {
        this(context, null);
    }

    public MySideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? 0xFFFF7800 : Color.GRAY);
            // The baseline is the slot centre minus half of descent plus ascent, which centres the
            // glyph box vertically in its slot.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot: with height 600, y 250 gives 250 / 600 * 6 = 2.5, truncated to index
        // 2.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling only clears the highlight; the listener is not called.
                choose = -1;
                invalidate();
                break;
            default:
                // Reports only when the slot changes, so moving within one label fires once;
                // indices outside the label range are ignored.
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(index);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true claims the gesture, so the bar keeps receiving the move and up events
        // that follow the down.
        return true;
    }

    /**
     * s 是被按到的那一项的序号
     */
    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(int s);
    }
}
