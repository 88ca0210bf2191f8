/*
 * Builds one row of an organization tree and keeps its checkbox in step with the node model.
 * getView picks a left-to-right or right-to-left layout from the language preference, indents and
 * colors the row by level, and wires a checkbox whose user changes cascade to all descendants and,
 * on uncheck, to the ancestors and the root. Checkbox visibility is then filtered by
 * comma-separated id lists in shared preferences. getView must run before setChecked, resetChecked
 * or updateArrow, because only getView sets the preferences, checkBox and arrowIcon fields.
 */
package orgstructure;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;

import java.util.ArrayList;
import java.util.List;

import listitems.OrgNode;

public class OrgTreeViewBinder extends OrgNode.ListItemState<TreeItem>  {

    /**
     * False only while setChecked runs, so the checkbox listener still records the new state on
     * the node but skips the cascade; this stops cascaded updates from cascading again.
     */
    private boolean listening = true;

    /**
     * Assigned only in getView and read by updateArrow, so it stays null until getView has run.
     */
    private SharedPreferences preferences;

    private CheckBox checkBox;
    private ImageView arrowIcon;

    /**
     * Scratch list of allowed node ids, rebuilt from a preference string each time getView filters
     * checkbox visibility.
     */
    private ArrayList<Integer> integerArrayList;

    public OrgTreeViewBinder(Context context) {
        super(context);
    }

    // Walks up to the root node and unchecks it when a node gets unchecked
    private void propagateUp(OrgNode node, boolean selected) {

        // Recursion climbs parent by parent until it reaches the node with id -1, treated as the
        // root; only there does it act, and only when unchecking a root whose selected state
        // differs. A root view holder that isn't initialized is left alone.
        if (node.getId()!=-1) {
            propagateUp(node.getParent(), selected);
        }
        else {
            if (node.isSelected()!=selected) {
                if (!selected) {
                    OrgNode.ListItemState listItemState = node.getViewHolder();
                    if (listItemState.isInitialized()) {
                        listItemState.setChecked(selected);
                    }
                }
            }
        }
    }

    // Unchecks the ancestors' checkboxes when a node gets unchecked
    private void applyToAncestors(OrgNode node, boolean selected) {
        OrgNode.ListItemState listItemState;
        // Walks level-1 parents: for a level-3 node, d runs 2 then 1, reaching the level-2 and
        // level-1 ancestors; a level-1 node walks none. Checking does nothing here, so checking a
        // child never checks its ancestors.
        for (int d = node.getLevel()-1; d>0; d--) {
            node = node.getParent();
            if (!selected) {
                listItemState = node.getViewHolder();
                if (listItemState.isInitialized()) {
                    listItemState.setChecked(selected);
                }
            }
        }
    }


    /**
     * Hands every descendant, at any depth, to the tree view: each direct child goes to
     * getTreeView().applyToDescendants, then the method recurses into children that have their own
     * children.
     */
    private void applyToDescendants(OrgNode node, boolean selected) {
        List<OrgNode> listOrgNode=node.getChildren();

        for (OrgNode n : listOrgNode) {

            getTreeView().applyToDescendants(n, selected);
            // no children, no need to descend further
            if (n.getChildren().size()>0) {
                applyToDescendants(n, selected);
            }
        }
    }

    @Override
    public void setChecked(boolean selected) {
        // CompoundButton fires the listener only when the state actually changes; with listening
        // off, that listener updates the node's selected state and stops there.
        listening = false;
        checkBox.setChecked(selected);
        listening = true;
    }

    @Override
    public void updateArrow(boolean active) {
        // Set arrow based on language
        String language=preferences.getString("language", "en");
        // Arabic and Farsi point the collapsed arrow left; an expanded row uses the down arrow in
        // every language.
        boolean isArabic=language.equalsIgnoreCase("ar");

        Drawable arrow = null;

        if (isArabic||language.equalsIgnoreCase("fa")) {
            arrow=context.getResources().getDrawable(active ? R.drawable.icn_arrow_down : R.drawable.icn_arrow_left);
        }
        else {
            arrow=context.getResources().getDrawable(active ? R.drawable.icn_arrow_down : R.drawable.icn_arrow);
        }
        arrowIcon.setImageDrawable(arrow);

    }

    @Override
    public void resetChecked(boolean selected) {
        // The state comes from node.isSelected(), not from the argument. listening stays true
        // here, so if the checkbox state changes, the listener cascades as if the user had tapped
        // it.
        checkBox.setChecked(node.isSelected());
    }


    @Override
    public View getView( final OrgNode node, TreeItem item) {

        // Read from the app's private preferences file on every call and kept in the field for
        // updateArrow.
        preferences= context
                .getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view=null;

        // Arabic and Farsi use the layout with postfix "_ar"
        String current_lang = preferences.getString("language", "en");

        if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
            view = inflater.inflate(R.layout.treeview_main_node_ar, null, false);
        }
        else {
            view = inflater.inflate(R.layout.treeview_main_node, null, false);
        }
        TextView tvValue = (TextView) view.findViewById(R.id.node_value);
        // Base indent is the layout's start-side padding: right padding for Arabic and Farsi, left
        // otherwise; deeper levels add to it and zero the opposite side.
        int px=0;
        if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
            px = view.getPaddingRight();
        }else {
            px = view.getPaddingLeft();
        }
        tvValue.setText(item.text);

        if (node.getLevel() == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Levels up to 2 keep the layout padding and share one color; deeper levels get lighter
        // colors and a larger start padding.
        if (node.getLevel() <= 2) {
            tvValue.setTextColor(Color.parseColor("#226694"));
        } else if (node.getLevel() == 3) {
            tvValue.setTextColor(Color.parseColor("#2a7eb9"));
            // Levels 3, 4 and 5 add px*2 times 1.3, 2.3 and 3.3, truncated to int: with px 10 that
            // is 26, 46 and 66 extra, giving start paddings of 36, 56 and 76.
            double padding_new = px * 2;
            padding_new = padding_new * 1.3;
            if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
                view.setPadding(0, view.getPaddingTop(), px + (int) padding_new, view.getPaddingBottom());
            }
            else {
                view.setPadding(px + (int) padding_new, view.getPaddingTop(), 0, view.getPaddingBottom());
            }
        } else if (node.getLevel() == 4) {
            tvValue.setTextColor(Color.parseColor("#3398de"));
            double padding_new = px * 2;
            padding_new = padding_new * 2.3;
            if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
                view.setPadding(0, view.getPaddingTop(), px + (int) padding_new, view.getPaddingBottom());
            }
            else {
                view.setPadding(px + (int) padding_new, view.getPaddingTop(), 0, view.getPaddingBottom());
            }
        } else if (node.getLevel() == 5) {
            tvValue.setTextColor(Color.parseColor("#37bee3"));
            double padding_new = px * 2;
            padding_new = padding_new * 3.3;
            if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
                view.setPadding(0, view.getPaddingTop(), px + (int) padding_new, view.getPaddingBottom());
            }
            else {
                view.setPadding(px + (int) padding_new, view.getPaddingTop(), 0, view.getPaddingBottom());
            }
        } else {
            tvValue.setTextColor(Color.parseColor("#37cdd3"));
            // Level 6 and deeper use integer math px*2*(level-2): level 6 with px 10 adds 80, for
            // a start padding of 90, so the indent keeps growing with depth.
            int new_padding = px * 2;
            new_padding = new_padding * (node.getLevel() - 2);
            if(current_lang.equalsIgnoreCase("ar") || current_lang.equalsIgnoreCase("fa")) {
                view.setPadding(0, view.getPaddingTop(), px + new_padding, view.getPaddingBottom());
            }
            else {
                view.setPadding(px + new_padding, view.getPaddingTop(), 0, view.getPaddingBottom());

            }
        }

        String departID=String.valueOf(node.getId());
        Integer.toString(node.getLevel());

        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);

        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_selected));

        checkBox = (CheckBox) view.findViewById(R.id.cb_orgstructure);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String flag=String.valueOf(listening);

                // Runs even when listening is false, so the node's selected state always follows
                // the checkbox, programmatic changes included.
                node.setSelected(isChecked);

                // Only user-driven changes cascade: the whole subtree takes the new state, and for
                // a non-root node an uncheck also clears its ancestors and the root.
                if (listening) {

                    applyToDescendants(node, isChecked); //apply to node's children
                    if (node.getId()!=-1) {
                        propagateUp(node.getParent(), isChecked); //apply to the root node
                        applyToAncestors(node, isChecked); //apply to node's ancestors
                    }
                }
            }
        });

        arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);

        // Leaves hide the arrow with INVISIBLE, which keeps its space in the row, so labels stay
        // aligned with rows that have an arrow.
        if(node.isLeaf()) {
            arrowIcon.setVisibility(view.INVISIBLE);
        }

        Boolean adminaccess=Boolean.FALSE;

        // Admin access defaults to true when the key is missing, so the non-admin filtering below
        // runs only when the preference is explicitly false.
        if (preferences.getBoolean("adminaccess", true)){
            adminaccess=Boolean.TRUE;
        }

        // First visibility pass: system-role access control, else staff-contact child divisions,
        // else every checkbox is shown. With monitoring on, the orgControl list replaces
        // uAccessControl.
        if (preferences.getBoolean("isaccesscontrol",false)&&preferences.getBoolean("issystemrole", false)) {

            integerArrayList = new ArrayList<>();

            String value[]=preferences.getString("uAccessControl", "").split(",");

            if (preferences.getBoolean("ismonitoring", false)) {
                value=preferences.getString("orgControl", "").split(",");

            }


            // Parsing is skipped when the chosen list is empty. Entries must be plain integers
            // separated by commas, because parseInt throws NumberFormatException on anything else,
            // including spaces.
            if (!(value.length==1&&value[0].equals(""))) {
                for(int i = 0; i < value.length; i++)
                    integerArrayList.add(Integer.parseInt(value[i]));
            }

            // The root (id -1) always keeps its checkbox; any other node shows it only if its id
            // is in the list. For a list of "3,7", id 7 is shown and id 5 is hidden.
            if (!((integerArrayList).contains(node.getId()))&&node.getId()!=-1) {
                checkBox.setVisibility(View.GONE);
            }
            else {
                checkBox.setVisibility(View.VISIBLE);
            }
        }
        else if (preferences.getBoolean("isStaffContactViewChild",false)) {



            integerArrayList = new ArrayList<>();

            String value[]=preferences.getString("StaffContactChildDivisionControl", "").split(",");

            value = preferences.getString("StaffContactChildDivisionControl", "").split(",");



            // Here the raw preference string is checked for emptiness instead of the split result;
            // an empty list leaves only the root's checkbox visible.
            if (!(preferences.getString("StaffContactChildDivisionControl","")).equals("")) {
                for(int i = 0; i < value.length; i++)
                    integerArrayList.add(Integer.parseInt(value[i]));
            }

            if (!((integerArrayList).contains(node.getId()))&&node.getId()!=-1) {
                checkBox.setVisibility(View.GONE);
            }
            else {
                checkBox.setVisibility(View.VISIBLE);
            }
        }
        else



        {
            checkBox.setVisibility(view.VISIBLE);
        }

        // Non-admin users get a second pass that first resets the checkbox to visible, overriding
        // the first pass, and then filters again.
        if(!adminaccess) {


            checkBox.setVisibility(view.VISIBLE);

            if (preferences.getBoolean("ismonitoring", false)) {
                integerArrayList = new ArrayList<>();

                String value[]=preferences.getString("orgControl", "").split(",");



                if (!(preferences.getString("orgControl","")).equals("")) {
                    for(int i = 0; i < value.length; i++)
                        integerArrayList.add(Integer.parseInt(value[i]));
                }


                if (!((integerArrayList).contains(node.getId()))&&node.getId()!=-1) {
                    checkBox.setVisibility(View.GONE);
                }
                else {
                    checkBox.setVisibility(View.VISIBLE);
                }



            }
            // Not an else: when both the monitoring and staff-contact flags are set, this check
            // runs last and its list decides visibility.
            if (preferences.getBoolean("isStaffContactViewChild",false)) {




                integerArrayList = new ArrayList<>();

                String value[]=preferences.getString("StaffContactChildDivisionControl", "").split(",");

                value = preferences.getString("StaffContactChildDivisionControl", "").split(",");



                if (!(preferences.getString("StaffContactChildDivisionControl","")).equals("")) {
                    for(int i = 0; i < value.length; i++)
                        integerArrayList.add(Integer.parseInt(value[i]));
                }

                if (!((integerArrayList).contains(node.getId()))&&node.getId()!=-1) {
                    checkBox.setVisibility(View.GONE);
                }
                else {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }



        }


        return view;
    }
}
