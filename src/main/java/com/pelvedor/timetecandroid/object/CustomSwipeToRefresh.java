/*
 * Each gesture is judged on its own: a down event records the start point and clears the sideways
 * flag, every move measures how far the finger has gone, and up or cancel clears the flag again
 * for the next gesture.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that only starts a refresh on a mostly vertical pull, so sideways swipes
 * inside it (pagers, swipe menus) keep working.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    /**
     * The distance in pixels a finger must move before it counts as a drag, scaled for the
     * screen's density.
     */
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Once set, the flag stays set until up, cancel or the next down, so no later move of the same
     * gesture is intercepted.
     */
    private boolean horizontal;

    public CustomSwipeToRefresh(Context context) {
        this(context, null);
    }

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a gesture is judged sideways, its moves never reach the parent, so a
                // refresh cannot begin partway through it.
                if (horizontal) return false;
                float dx = Math.abs(event.getX() - startX);
                float dy = Math.abs(event.getY() - startY);
                // With a slop of 8, dx 20 and dy 5 count as sideways and are left to the child. dx
                // 5 and dy 20 go on to SwipeRefreshLayout. A tie such as dx 10 and dy 10 also goes
                // on to it.
                if (dx > touchSlop && dx > dy) {
                    horizontal = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontal = false;
                break;
        }
        // Down, up, cancel and vertical moves still reach SwipeRefreshLayout, so it keeps its own
        // drag tracking.
        return super.onInterceptTouchEvent(event);
    }
}
