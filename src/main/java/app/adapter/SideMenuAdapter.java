/*
 * Drives an expandable side menu whose groups and children are stored in insertion-ordered maps
 * keyed by menu ids. getGroupKey and getChildKey turn list positions into keys by reading the
 * maps' key sets in order. Rows are then looked up and styled by key: each group key picks its own
 * icon, and the arrow follows whether the group has children and is expanded. Selection set from
 * outside through setSelectedGroup, setSelectedChild and setClearedGroup decides which row gets
 * the highlight colour on the next redraw. Group key 1 is greyed out when neither mobile flag is
 * set, and its first child is dimmed when mobile is not allowed.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.RosterOverviewFragment;

import java.util.LinkedHashMap;

public class SideMenuAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * When true, child labels are right-aligned with extra end padding, and childless group titles
     * get right padding.
     */
    private boolean isRightAligned;
    private boolean isMobileAllowed, isMobileEnabled;
    private LinkedHashMap<Integer, String> groupTitles; // header titles
    /**
     * Every key in groupTitles needs an entry here, because getChildrenCount and updateArrow read
     * the child map of each group key without a null check.
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> childItems; // child data in format of header title, child title

    /**
     * These hold menu keys, not positions; -1 means nothing is selected or cleared.
     */
    private int selectedGroup = -1, selectedChild = -1, clearedGroup = -1;
    /**
     * Scratch values overwritten by each getChildView and getGroupView call, holding the keys of
     * the row being bound.
     */
    private int currentGroup = 0, currentChild = 0;

    public SideMenuAdapter(Context context, LinkedHashMap<Integer, String> groupTitles,
                           LinkedHashMap<Integer, LinkedHashMap<Integer, String>> childItems,
                           boolean isMobileAllowed, boolean isMobileEnabled, boolean isRightAligned,
                           boolean isTeamAttendanceEnabled, boolean isDashboardEnabled) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childItems = childItems;
        this.isMobileAllowed = isMobileAllowed;
        this.isMobileEnabled = isMobileEnabled;
        this.isRightAligned = isRightAligned;
        context.getSharedPreferences("MobileTimeTec", 0);

    }

    /**
     * Turns a child position into a key by taking the key at that position in the group's child
     * map, in insertion order. For children keyed 2, 5 and 9, position 1 returns 5. The value 100
     * is passed through unchanged, and any other position past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getChildKey(int keyIndex, int childPosition) {

        if (childPosition != 100) {

            LinkedHashMap<Integer, String> items = childItems.get(keyIndex);
            int key = (int) items.keySet().toArray()[childPosition];
            return key;
        } else {

            return childPosition;
        }
    }

    /**
     * Works the same way for groups: with group keys 0, 1 and 3, position 2 returns 3, and
     * position 100 is returned as it is.
     */
    public int getGroupKey(int groupPosition) {

        if (groupPosition != 100) {

            int keyIndex = (int) groupTitles.keySet().toArray()[groupPosition];
            return keyIndex;
        } else {

            return groupPosition;
        }

    }

    // To indicate which is selected upon quick nav
    public void setSelectedChild(int line) {
        this.selectedChild = line;
    }

    // To indicate which is selected upon quick nav
    public void setClearedGroup(int line) {
        this.clearedGroup = line;
    }

    // To indicate which is selected upon quick nav
    public void setSelectedGroup(int line) {
        this.selectedGroup = line;
    }

    /**
     * getChildView calls this with keys it has already resolved, so both arguments are looked up
     * directly as map keys.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childItems.get(groupPosition).get(childPosititon);
    }

    /**
     * The id is the child's key, found after first resolving the group's key.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        int groupKey = getGroupKey(groupPosition);
        int childKey = getChildKey(groupKey, childPosition);
        return childKey;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        SideMenuViewHolder holder = new SideMenuViewHolder();

        // Positions become keys first, because the child map and the colour and highlight rules
        // all work on keys.
        this.currentGroup = getGroupKey(groupPosition);
        this.currentChild = getChildKey(currentGroup, childPosition);

        final String childText = (String) getChild(currentGroup, currentChild);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, parent,
                    false);

            holder.childLayout = (LinearLayout) convertView.findViewById(R.id.v_childItem);
            holder.childLabel = (TextView) convertView
                    .findViewById(R.id.lblListItem);

            // Alignment and padding are applied only at inflation, so they stay with the row
            // through recycling.
            if (isRightAligned == true) {
                holder.childLabel.setGravity(Gravity.RIGHT);
                holder.childLabel.setPadding(0, 30, 120, 30);
            }

            convertView.setTag(holder);

        } else {
            holder = (SideMenuViewHolder) convertView.getTag();
        }

        // Only child key 0 of group key 1 changes colour: dark when mobile is not allowed, white
        // otherwise. Every other child is white.
        if (currentGroup == 1) {
            if (currentChild == 0) {
                if (isMobileAllowed == false) {
                    holder.childLabel.setTextColor(Color.parseColor("#10507d"));
                } else {
                    holder.childLabel.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                holder.childLabel.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            holder.childLabel.setTextColor(Color.parseColor("#ffffff"));
        }

        holder.childLabel.setText(childText);

        // A child is highlighted only when both its group key and its own key match the selection.
        // Otherwise the background is reset, because a recycled row may still show an old
        // highlight.
        if (selectedGroup == currentGroup) {
            if (currentChild == selectedChild) {
                holder.childLayout.setBackgroundColor(Color.parseColor("#0077ba"));
            } else {
                holder.childLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            holder.childLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int groupKey = getGroupKey(groupPosition);
        LinkedHashMap<Integer, String> items = this.childItems.get(groupKey);
        return items.size();
    }

    /**
     * The argument is looked up as a key; getGroupView passes the key it has already resolved.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        return getGroupKey(groupPosition);
    }

    /**
     * A group with no children hides the arrow and, in a right-aligned menu, pads its title
     * instead. A group with children shows the collapse or expand icon to match isExpanded and
     * clears the padding, which undoes padding left on a recycled row.
     */
    private void updateArrow(int currentGroup, SideMenuViewHolder holder, boolean isExpanded) {
        if (childItems.get(currentGroup).size() <= 0) {
            holder.arrowView.setVisibility(View.GONE);
            if (isRightAligned) {
                holder.titleView.setPadding(0, 30, 110, 20);
            }
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.titleView.setPadding(0, 0, 0, 0);

            if (isExpanded) {
                holder.arrowView.setImageResource(R.drawable.icn_collapse_white);
            } else {
                holder.arrowView.setImageResource(R.drawable.icn_expand_white);
            }
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        SideMenuViewHolder holder = new SideMenuViewHolder();

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listitem_sidemenu, parent, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_sidemenu);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_sidemenu);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.v_sidemenu);

            holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
            holder.arrowView.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (SideMenuViewHolder) convertView.getTag();
        }

        // Keys, not positions, choose the icon below, so reordering titles in the map does not
        // change which icon a group gets.
        currentGroup = getGroupKey(groupPosition);

        final String headerTitle = (String) getGroup(currentGroup);
        if (headerTitle != null) {
            holder.titleView.setText(headerTitle);
            holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            // A key with no case here leaves the icon and arrow as the recycled view last had
            // them.
            switch (currentGroup) {
                case 0:
                    holder.iconView.setImageResource(R.drawable.ic_home_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 1:

                    // Group 1 is drawn normally when mobile is allowed or enabled. Only when both
                    // are false is it greyed with no arrow, and updateArrow is skipped.
                    if (isMobileAllowed == true) {
                        holder.iconView.setImageResource(R.drawable.ic_mobile_side);
                        updateArrow(currentGroup, holder, isExpanded);
                    } else {
                        if (isMobileEnabled == true) {
                            holder.iconView.setImageResource(R.drawable.ic_mobile_side);
                            updateArrow(currentGroup, holder, isExpanded);
                        } else {
                            holder.iconView.setImageResource(R.drawable.ic_mobile_side_disable);
                            holder.titleView.setTextColor(Color.parseColor("#AEAEAE"));
                            holder.arrowView.setVisibility(View.GONE);
                        }
                    }

                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.ic_roster_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 3:
                    holder.iconView.setImageResource(R.drawable.ic_attendance_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 4:
                    holder.iconView.setImageResource(R.drawable.ic_approval_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 5:
                    holder.iconView.setImageResource(R.drawable.ic_report_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 6:
                    holder.iconView.setImageResource(R.drawable.ic_monitor_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 7:

                    // The unread flag is read on every bind, so a redraw shows a change stored
                    // elsewhere in preferences.
                    SharedPreferences sharedPref = this.context.getSharedPreferences(
                            "MobileTimeTec", 0);

                    boolean hasNewNotification = sharedPref.getBoolean(
                            "unreadstatus", false);

                    if (hasNewNotification == true) {
                        holder.iconView.setImageResource(R.drawable.ic_notification_side_indicator);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_notification_side);
                    }

                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 8:
                    holder.iconView.setImageResource(R.drawable.ic_leave_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 9:
                    holder.iconView.setImageResource(R.drawable.ic_access_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 10:
                    holder.iconView.setImageResource(R.drawable.ic_contact_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 11:
                    holder.iconView.setImageResource(R.drawable.ic_settings_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 12:
                    holder.iconView.setImageResource(R.drawable.ic_help_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 13:
                    holder.iconView.setImageResource(R.drawable.ic_signout_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 17:
                    holder.iconView.setImageResource(R.drawable.ic_patrol_side);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 18:
                    holder.iconView.setImageResource(R.drawable.ic_analysis);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
                case 19:
                    holder.iconView.setImageResource(R.drawable.icn_myrequest);
                    updateArrow(currentGroup, holder, isExpanded);
                    break;
            }

            // highlight selected menu
            if (currentGroup == selectedGroup && RosterOverviewFragment.fromRosterOverview == false) {
                holder.groupLayout.setBackgroundColor(Color
                        .parseColor("#0077ba"));
            } else if (RosterOverviewFragment.fromRosterOverview == false) {
                holder.groupLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // This runs after the highlight, so clearing the selected group always wins. With both
            // values at their initial -1, every group row is transparent.
            if (clearedGroup == selectedGroup) {
                holder.groupLayout.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * One holder type serves group rows (icon, arrow, title, layout) and child rows (layout,
     * label); each kind of row fills only its own fields.
     */
    public class SideMenuViewHolder {
        ImageView iconView, arrowView;
        TextView titleView;
        LinearLayout groupLayout;

        LinearLayout childLayout;
        TextView childLabel;
    }
}
