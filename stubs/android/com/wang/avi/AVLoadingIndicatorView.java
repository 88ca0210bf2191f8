// Stand-in for the AVLoadingIndicatorView library (com.wang.avi), which is not served on Maven
// Central. Written from what this app calls: a small busy indicator view that can be shown and
// hidden. It draws three dots that pulse one after another.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws three dots in a 40 dp square that grow and shrink in turn, redrawn every 50 ms while
 * attached and visible, and shows or hides itself at once or with a 200 ms fade.
 */
public class AVLoadingIndicatorView extends View {

    private static final long FRAME_DELAY = 50;
    private static final long CYCLE = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicatorName;
    private long startTime = -1;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * The name is only kept for getIndicatorName and never changes the drawing, which is always
     * the three dots; the library instead draws the indicator that the name selects.
     */
    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
        invalidate();
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200).start();
    }

    public void smoothToHide() {
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    private void updateRunning() {
        boolean shouldRun = isAttachedToWindow() && getVisibility() == VISIBLE;
        if (shouldRun && !running) {
            running = true;
            startTime = -1;
            post(frame);
        } else if (!shouldRun && running) {
            running = false;
            removeCallbacks(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        if (startTime < 0) startTime = now;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(w / 6f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < 3; i++) {
            // Each dot runs the same grow-and-shrink cycle, a third of a cycle after the last.
            float phase = ((now - startTime + i * CYCLE / 3) % CYCLE) / (float) CYCLE;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            float cx = getPaddingLeft() + w * (2 * i + 1) / 6f;
            canvas.drawCircle(cx, cy, maxRadius * scale, paint);
        }
    }
}
