// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by Maven Central).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One button of a row menu: background, width in pixels and icon. */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
