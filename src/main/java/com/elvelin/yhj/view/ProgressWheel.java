/*
 * View that draws a faint full circle, an arc that rotates while spinning, and centred text.
 * spin() starts the animation: each onDraw advances the arc and schedules the next redraw.
 * Detaching from the window clears the flag, so the next draw schedules nothing and the loop ends.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 请求中对话框里转动的圆环，中间显示一行文字
 */
public class ProgressWheel extends View {

    /**
     * At 6 degrees per frame and 16 ms between frames, a full turn takes 60 frames, about one
     * second plus drawing time.
     */
    private static final int DELAY_MILLIS = 16;
    private static final int SPIN_SPEED = 6;
    private static final int BAR_LENGTH = 90;

    private String text = "";

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int progress = 0;
    private boolean isSpinning = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float barWidth = dp(4);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x44FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xFFFF7800);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        // null is stored as an empty string so onDraw always has a string to draw.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * 开始转动，直到 View 离开窗口
     */
    public void spin() {
        isSpinning = true;
        invalidate();
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the redraw loop; spin() must be called again after the view is reattached.
        isSpinning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the stroke width keeps the stroke inside the square, plus a 2 dp margin. With no
        // padding, w 200, h 100 and density 2: size 100, left 50, inset 8, giving bounds 58,8 to
        // 142,92.
        float inset = rimPaint.getStrokeWidth() / 2 + dp(2);
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 360-degree sweep draws the whole rim, so the start angle has no visible effect.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        if (isSpinning) {
            // Canvas angle 0 points right, so subtracting 90 starts the arc at the top when
            // progress is 0.
            canvas.drawArc(circleBounds, progress - 90, BAR_LENGTH, false, barPaint);
        }
        float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
        if (isSpinning) {
            // The modulo keeps progress between 0 and 354 degrees.
            progress = (progress + SPIN_SPEED) % 360;
            postInvalidateDelayed(DELAY_MILLIS);
        }
    }
}
