/*
 * Drives the gesture from onTouch. ACTION_DOWN records the raw finger position and creates a
 * VelocityTracker only when canDismiss(token) allows it. Later MOVE, UP and CANCEL events do
 * nothing while the tracker is null. UP and CANCEL both end in reset, which recycles the tracker.
 * The view, token and callbacks are fixed at construction, while the touch fields live for one
 * gesture.
 */
package com.pelvedor.timetecandroid.object;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped sideways. A swipe past half the view's width (or a fast fling) counts as a
 * dismiss: the callback is told, and the view slides back into place. A shorter swipe just
 * springs back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each touch-down, and false makes the whole gesture ignored. onDismiss
     * runs on lift, after the slide-back animation has started.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    /** The same callbacks under the name some screens use. */
    public interface DismissCallback extends DismissCallbacks {
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final long animationTime;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.slop = vc.getScaledTouchSlop();
        // A fling must reach 16 times the system minimum fling velocity, measured in pixels per
        // second, to count.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Adds the view's current translation to the event's local x, so the positions the
        // velocity tracker records follow the finger rather than the sliding view.
        event.offsetLocation(view.getTranslationX(), 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                if (callbacks.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returns false on touch-down so that click handling and other listeners still
                // receive the event.
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // A swipe begins once the horizontal travel exceeds the slop and the vertical
                // travel stays under half of it. For example, with a slop of 16 and dx of 40, a dy
                // of 15 starts a swipe, but a dy of 25 does not. Once set, swiping stays true
                // until reset.
                if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the parent, such as a scrolling list, from taking over the rest of the
                    // gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) break;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // The argument 1000 makes getXVelocity report pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // For a 600-pixel view, |dx| > 300 dismisses even if swiping never started.
                // Otherwise a dismiss needs a fling while swiping that is fast enough and moves in
                // the same direction as the drag.
                boolean dismiss = Math.abs(deltaX) > view.getWidth() / 2
                        || (swiping && Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (deltaX < 0));
                // The view always slides back to 0, even on a dismiss. This listener never removes
                // the view, so it stays in place unless the callback acts.
                view.animate().translationX(0).setDuration(animationTime).start();
                if (dismiss) {
                    callbacks.onDismiss(view, token);
                }
                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) break;
                // A cancelled gesture springs back without calling onDismiss.
                view.animate().translationX(0).setDuration(animationTime).start();
                reset();
                break;
        }
        return false;
    }

    /**
     * Nulling the tracker makes later events ignored until the next touch-down creates a new one.
     */
    private void reset() {
        if (velocityTracker != null) velocityTracker.recycle();
        velocityTracker = null;
        swiping = false;
        downX = 0;
        downY = 0;
    }
}
