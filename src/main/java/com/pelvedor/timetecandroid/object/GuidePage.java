package com.pelvedor.timetecandroid.object;

import com.pelvedor.timetecandroid.R;

/**
 * The pages of the clocking-monitor guide, in page order: each page's title (which also tells the
 * pages apart) and layout.
 */
public enum GuidePage {
    FIRST(R.string.first, R.layout.layout_guide_page),
    SECOND(R.string.second, R.layout.layout_guide_page),
    THIRD(R.string.third, R.layout.layout_guide_page),
    FORTH(R.string.forth, R.layout.layout_guide_page);

    private final int titleRes;
    private final int layoutId;

    GuidePage(int titleRes, int layoutId) {
        this.titleRes = titleRes;
        this.layoutId = layoutId;
    }

    public int titleRes() {
        return titleRes;
    }

    public int layoutId() {
        return layoutId;
    }
}
