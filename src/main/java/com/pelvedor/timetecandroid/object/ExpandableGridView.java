/*
 * A GridView that, once setExpanded(true) has been called, measures itself tall enough to show
 * every item instead of scrolling. The flag is read only in onMeasure, and setExpanded does not
 * request a layout, so a change takes effect on the next measure pass.
 */
package com.pelvedor.timetecandroid.object;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableGridView extends GridView {

    boolean expanded = false;

    public ExpandableGridView(Context context, android.util.AttributeSet attrs) {
        super(context,attrs);
    }
    public ExpandableGridView(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * When expanded, the caller's height constraint is ignored and replaced with an AT_MOST spec,
     * so the grid reports the full height of its content.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded())
        {
            // Calculate entire height by providing a very large height hint.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            // The measured height is written into the layout params so the parent keeps the grid
            // at its full height. getLayoutParams must be non-null by the time the view is
            // measured.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = getMeasuredHeight();
        }
        else
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
