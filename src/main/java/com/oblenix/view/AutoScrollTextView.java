/*
 * Draws the view's text itself and moves it 1.5 pixels left on each frame, asking for the next
 * frame from onDraw while scrolling is on. init must run first: until it has set the paint, onDraw
 * falls back to TextView's own drawing. startScroll and stopScroll only switch the flag that
 * onDraw reads.
 */
package com.oblenix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * One-line notice that scrolls from right to left and starts over once it has left the view.
 */
public class AutoScrollTextView extends TextView {
    private float textLength = 0f;
    private float viewWidth = 0f;
    /** distance the text has moved; it enters at the right edge when step equals textLength */
    private float step = 0f;
    private float y = 0f;
    private float temp_view_plus_text_length = 0.0f;
    private float temp_view_plus_two_text_length = 0.0f;
    private boolean isStarting = false;
    private Paint paint = null;
    private String text = "";

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the current text; call after setText and before startScroll.
     */
    public void init(WindowManager windowManager) {
        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = getText().toString();
        textLength = paint.measureText(text);
        viewWidth = getWidth();
        // Before layout the view's width is still 0, so the screen width stands in for it.
        if (viewWidth == 0 && windowManager != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            viewWidth = dm.widthPixels;
        }
        step = textLength;
        // Worked example: with a 100 px text and a 400 px view, the text is drawn at x = 500 -
        // step. x runs from 400 at step 100 down to -100 at step 600, where the text has fully
        // left the view and step goes back to 100.
        temp_view_plus_text_length = viewWidth + textLength;
        temp_view_plus_two_text_length = viewWidth + textLength * 2;
        // The baseline sits one text size below the top padding.
        y = getTextSize() + getPaddingTop();
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (paint == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawText(text, temp_view_plus_text_length - step, y, paint);
        if (!isStarting) {
            return;
        }
        step += 1.5f;
        if (step > temp_view_plus_two_text_length) {
            step = textLength;
        }
        invalidate();
    }
}
