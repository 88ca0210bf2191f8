// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by Maven Central).
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The buttons shown behind one swiped row, in the order they were added. */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
