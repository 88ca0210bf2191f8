package listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelvedor.timetecandroid.treeview.view.TreeViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of an organisation tree (division, department …): an id (-1 for the "All" node), the
 * value its row shows, its parent and children, and whether it is selected and expanded. The row
 * itself is made by the node's ListItemState (its view binder); TreeViewController lays the nodes
 * out and keeps selection and expansion in step.
 */
public class OrgNode {

    private int id;
    private Object value;
    private OrgNode parent;
    private final List<OrgNode> children = new ArrayList<>();
    private boolean selected;
    private boolean expanded;
    private boolean selectable = true;
    private ListItemState viewHolder;

    public OrgNode(int id, Object value) {
        this.id = id;
        this.value = value;
    }

    /** The invisible top of a tree; the visible nodes hang below it (level 1 and deeper). */
    public static OrgNode createRoot() {
        OrgNode root = new OrgNode(0, null);
        root.setSelectable(false);
        return root;
    }

    public static OrgNode newRoot() {
        return createRoot();
    }

    public OrgNode addChild(OrgNode child) {
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<OrgNode> getChildren() {
        return children;
    }

    public int size() {
        return children.size();
    }

    public OrgNode getParent() {
        return parent;
    }

    public int getId() {
        return id;
    }

    public int getDivisionId() {
        return getId();
    }

    /** Depth below the invisible root: its children are level 1. */
    public int getLevel() {
        int level = 0;
        OrgNode p = parent;
        while (p != null) {
            level++;
            p = p.parent;
        }
        return level;
    }

    public int getDepth() {
        return getLevel();
    }

    /** Nearer the top ranks first (lower number). */
    public int getPriority() {
        return getLevel();
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public Object getValue() {
        return value;
    }

    public boolean isSelected() {
        return selectable && selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public OrgNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    public OrgNode setBinder(ListItemState binder) {
        this.viewHolder = binder;
        if (binder != null) {
            binder.node = this;
        }
        return this;
    }

    public OrgNode setViewBinder(ListItemState binder) {
        return setBinder(binder);
    }

    public ListItemState getViewHolder() {
        return viewHolder;
    }

    public ListItemState getState() {
        return viewHolder;
    }

    public ListItemState getItemState() {
        return viewHolder;
    }

    /**
     * Makes and keeps the row of one node. Subclasses build the row in getView(node, value) and
     * follow the node's selection in setChecked / resetChecked and its expansion in updateArrow.
     */
    public static abstract class ListItemState<E> {
        protected Context context;
        protected OrgNode node;
        protected TreeViewController tView;
        private View view;
        private int containerStyle;

        public ListItemState(Context context) {
            this.context = context;
        }

        public TreeViewController getTreeView() {
            return tView;
        }

        public void setTreeView(TreeViewController treeView) {
            this.tView = treeView;
        }

        public void setContainerStyle(int style) {
            this.containerStyle = style;
        }

        public int getContainerStyle() {
            return containerStyle;
        }

        /** The row, made on first use. */
        @SuppressWarnings("unchecked")
        public View getView() {
            if (view == null) {
                view = getView(node, (E) node.getValue());
            }
            return view;
        }

        public boolean isInitialized() {
            return view != null;
        }

        public boolean isSelectable() {
            return isInitialized();
        }

        public boolean isCheckable() {
            return isInitialized();
        }

        public boolean isChecked() {
            return node.isSelected();
        }

        public void setSelected(boolean selected) {
            setChecked(selected);
        }

        public abstract View getView(OrgNode node, E value);

        /** Shows the row's expanded (true) or collapsed arrow. */
        public void updateArrow(boolean active) {
        }

        /** Sets the row's check box without acting on other rows. */
        public void setChecked(boolean selected) {
        }

        /** Brings the row's check box back in line with the node's selection. */
        public void resetChecked(boolean selectable) {
        }

        public ViewGroup getNodeItemsView() {
            return null;
        }
    }
}
