package com.pelvedor.timetecandroid.object;

import com.pelvedor.timetecandroid.R;

/**
 * The pages of the notification guide, in page order: the sample notification list, then three
 * sample monitoring details.
 */
public enum GuidePage2 {
    FIRST(R.string.first, R.layout.layout_guide_notificationlist),
    SECOND(R.string.second, R.layout.layout_guide_monitoringdetail),
    THIRD(R.string.third, R.layout.layout_guide_monitoringdetail),
    FORTH(R.string.forth, R.layout.layout_guide_monitoringdetail);

    private final int titleRes;
    private final int layoutRes;

    GuidePage2(int titleRes, int layoutRes) {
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
