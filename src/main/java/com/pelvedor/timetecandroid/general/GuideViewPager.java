/*
 * A ViewPager whose swiping can be turned off and whose height can follow a chosen guide view.
 * When a guide view is set, onMeasure first measures that view at the pager's width with no height
 * limit, then measures the pager at exactly that height. setPagingEnabled(false) makes both touch
 * handlers return false, so swipes are neither intercepted nor handled.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GuideViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private View guideView;

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideView(View guideView) {
        this.guideView = guideView;
        // Starts a new measure pass so the pager's height follows the new guide view.
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    @Override
    public void onMeasure(int widthMeastureSpec, int heightMeasureSpec) {

        // Without a guide view, the pager sizes itself in the normal ViewPager way.
        if (this.guideView == null) {

            super.onMeasure(widthMeastureSpec, heightMeasureSpec);
            return;
        }

        //Measure the guide view with an unspecified height
        this.guideView.measure(widthMeastureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int height = this.guideView.getMeasuredHeight();

        // A negative measured height is clamped to zero so the EXACTLY spec stays valid; a height
        // of 0 collapses the pager.
        if( height <= 0)
        {
            height = 0;
        }

        // The parent's height spec is ignored. For example, a guide view measured at 480 px makes
        // the pager exactly 480 px tall.
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeastureSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
