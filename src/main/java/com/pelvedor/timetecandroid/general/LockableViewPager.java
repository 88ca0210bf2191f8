/*
 * A ViewPager that ignores all touch input unless the "isswipeable" boolean in the "MobileTimeTec"
 * preferences is true. The flag is read on every event, so a change takes effect on the next
 * touch.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    private SharedPreferences prefs;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // A missing key counts as false, so the pager starts locked.
        if (!prefs.getBoolean("isswipeable", false)) {
            return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!prefs.getBoolean("isswipeable", false)) {
            return false;
        }

        return super.onTouchEvent(event);
    }

}
