// Stand-in for com.baoyz.swipemenulistview (SwipeMenuListView library, not served by Maven Central).
package com.baoyz.swipemenulistview;

/** Fills the menu of one row; called each time a row's menu is opened. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
