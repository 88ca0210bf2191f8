/*
 * Wraps another ExpandableListAdapter and passes every data, id, view and observer call straight
 * through to it. It also records, in a SparseBooleanArray keyed by group position, which groups
 * are expanded. That record is updated in three places: each time a group header is bound, and in
 * the expand and collapse callbacks. isGroupExpanded therefore reports whichever of these ran last
 * for a position. Before a recycled header reaches the delegate, a visibility flag stored under a
 * dedicated tag id is acted on and then cleared.
 */
package app.profile;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.pelvedor.timetecandroid.R;

public class ExpandableAdapterWrapper extends BaseExpandableListAdapter {
    /**
     * Maps a group position to its last known expanded state. A position that has never been bound
     * or toggled has no entry.
     */
    private final SparseBooleanArray expandedState = new SparseBooleanArray();
    private final ExpandableListAdapter delegate;

    public ExpandableAdapterWrapper(ExpandableListAdapter adapter)
    {
        this.delegate = adapter;
    }

    /**
     * Reads the state last recorded for the position. SparseBooleanArray.get returns false for a
     * missing key, so a group that has not been seen yet reads as collapsed.
     */
    public boolean isGroupExpanded(final int groupPosition) {
        final Boolean expanded = expandedState.get(groupPosition);
        return ((expanded != null) ? expanded.booleanValue() : false);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, final View convertView, final ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild,
                convertView, parent);
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }

    @Override
    public long getCombinedChildId(final long groupId, final long childId) {
        return delegate.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(final long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return delegate.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             final View mView, final ViewGroup parent) {
        View root = mView;
        // If a recycled header carries Boolean true under this tag id, it is made visible again.
        // Any other tag value leaves its visibility unchanged. The tag is cleared in every case,
        // so a later bind cannot act on a stale flag.
        if (mView != null) {
            Object tag = mView.getTag(R.id.fgelv_tag_changed_visibility);
            if (tag instanceof Boolean && ((Boolean) tag).booleanValue()) {
                mView.setVisibility(View.VISIBLE);
            }
            mView.setTag(R.id.fgelv_tag_changed_visibility, null);
        }
        // The state is recorded before delegating, so isGroupExpanded agrees with the state the
        // list passed in for this bind.
        expandedState.put(groupPosition, isExpanded);
        return delegate.getGroupView(groupPosition, isExpanded, root, parent);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
                                     final int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void onGroupCollapsed(final int groupPosition) {
        // The record is updated before the delegate is told. This keeps isGroupExpanded current
        // even when the header is not rebound.
        expandedState.put(groupPosition, false);
        delegate.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(final int groupPosition) {
        expandedState.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
