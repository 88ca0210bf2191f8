/*
 * Extends ExpandableListView with expand and collapse methods that call the plain group toggles
 * and return their booleans. An abstract adapter routes the two standard child callbacks to
 * getChildItemView and getChildItemCount, which subclasses implement.
 */
package com.pelvedor.timetecandroid.object.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The profile's expandable list. Its adapters give their child rows through getChildItemView and
 * getChildItemCount; groups open and close like a plain ExpandableListView.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No animation runs here; the result is whatever expandGroup returns, and
     * collapseGroupWithAnimation below mirrors it with collapseGroup.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedBaseAdapter extends BaseExpandableListAdapter {

        public abstract View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getChildItemCount(int groupPosition);

        /**
         * Declared final, so subclasses cannot override the list's own callback and bypass
         * getChildItemView; every argument is passed through unchanged, and getChildrenCount below
         * does the same for the count.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getChildItemView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getChildItemCount(groupPosition);
        }
    }
}
