/*
 * Pairs each page of the notification list with a title string resource and a layout resource to
 * inflate.
 */
package com.pelvedor.timetecandroid.object;

import com.pelvedor.timetecandroid.R;

/**
 * The single page of the sample notification list.
 */
public enum SampleListPage {
    /**
     * FIRST is the only constant, so values() always has length one.
     */
    FIRST(R.string.first, R.layout.layout_guide_notificationlist);

    private final int titleRes;
    private final int layoutRes;

    SampleListPage(int titleRes, int layoutRes) {
        this.titleRes = titleRes;
        this.layoutRes = layoutRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
