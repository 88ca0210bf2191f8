package com.pelvedor.timetecandroid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that tells its owner when the user pulls past the top edge (canScroll true), and after
 * each layout (canScroll false), so the owner can expand a collapsed header again, also for a list
 * too short to scroll.
 */
public class CustomListView extends ListView {

    public interface OnScrollStateListener {
        void onScrollStateChanged(boolean canScroll);
    }

    public OnScrollStateListener scrollListener;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(clampedY && !canScrollVertically(-1));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(false);
        }
    }
}
