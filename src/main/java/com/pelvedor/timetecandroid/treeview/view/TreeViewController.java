/*
 * Builds a scrollable, nested view of an OrgNode tree and keeps node state and rows in step.
 * createView lays out the root's children. Each node gets a block holding its row above a vertical
 * container for its children, and the node-to-container map is what expand, collapse and
 * fillChildren work through. Child rows are built lazily, only once a node is expanded. Selection
 * flags live on the nodes: the select methods set them and push them to rows already made, and
 * getSelectedNodes reads them back in tree order.
 */
package com.pelvedor.timetecandroid.treeview.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listitems.OrgNode;

/**
 * Lays out an OrgNode tree as nested rows: each node's row (from its ListItemState) above a
 * container of its children's rows, shown while the node is expanded. A tap on a row toggles its
 * expansion. Selection lives on the nodes; the controller sets it on nodes and rows and reads the
 * selected nodes back.
 */
public class TreeViewController {

    private final Context context;
    private final OrgNode root;
    private boolean selectionEnabled;
    private boolean animated;
    private int containerStyle;
    private boolean zeroMarginNodes;
    /**
     * Holds the child container of every node laid out so far, with the root's entry being the
     * scroll view's top container; a node without an entry has no rows yet.
     */
    private final Map<OrgNode, LinearLayout> childContainers = new HashMap<>();

    public TreeViewController(Context context, OrgNode root) {
        this.context = context;
        this.root = root;
    }

    public OrgNode getRoot() {
        return root;
    }

    /** Lets the rows show and use their selection boxes. */
    public void setFilterEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public boolean isFilterEnabled() {
        return selectionEnabled;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /** Style of the node containers; zeroMargin keeps child rows flush with their parent. */
    public void setStyle(int style, boolean zeroMargin) {
        this.containerStyle = style;
        this.zeroMarginNodes = zeroMargin;
    }

    public View createView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout top = newContainer();
        top.setVisibility(View.VISIBLE);
        scrollView.addView(top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        childContainers.put(root, top);
        // The root is marked expanded so the tree treats it as open; its own row is never made.
        root.setExpanded(true);
        for (OrgNode child : root.getChildren()) {
            addNode(top, child);
        }
        return scrollView;
    }

    private LinearLayout newContainer() {
        Context ctx = containerStyle != 0 ? new ContextThemeWrapper(context, containerStyle) : context;
        LinearLayout layout = new LinearLayout(ctx, null, containerStyle);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private void addNode(LinearLayout parentContainer, final OrgNode node) {
        OrgNode.ListItemState holder = node.getViewHolder();
        // A node without a binder is skipped together with its whole subtree.
        if (holder == null) return;
        holder.setTreeView(this);
        holder.setContainerStyle(containerStyle);

        LinearLayout nodeLayout = new LinearLayout(context);
        nodeLayout.setOrientation(LinearLayout.VERTICAL);
        View row = holder.getView();
        // The binder caches its row, so a row left over from an earlier layout is detached before
        // it is added again; adding a view that still has a parent throws.
        if (row.getParent() != null) {
            ((ViewGroup) row.getParent()).removeView(row);
        }
        nodeLayout.addView(row);
        LinearLayout children = newContainer();
        // Children start hidden unless the node was already marked expanded, for example by expand
        // before layout.
        children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        nodeLayout.addView(children);
        childContainers.put(node, children);
        parentContainer.addView(nodeLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles its expansion.
                toggle(node);
            }
        });
        holder.resetChecked(selectionEnabled);
        holder.updateArrow(node.isExpanded());
        if (node.isExpanded()) {
            fillChildren(node);
        }
    }

    private void fillChildren(OrgNode node) {
        LinearLayout container = childContainers.get(node);
        // Skipping a container that already has rows keeps a second expand from adding the
        // children twice.
        if (container == null || container.getChildCount() > 0) return;
        for (OrgNode child : node.getChildren()) {
            addNode(container, child);
        }
    }

    public void toggle(OrgNode node) {
        if (node.isExpanded()) {
            collapse(node);
        } else {
            expand(node);
        }
    }

    public void expand(OrgNode node) {
        node.setExpanded(true);
        LinearLayout container = childContainers.get(node);
        // For a node not laid out yet only the flag changes; addNode reads it later and opens the
        // node.
        if (container == null) return;
        fillChildren(node);
        container.setVisibility(View.VISIBLE);
        if (node.getViewHolder() != null && node.getViewHolder().isInitialized()) {
            node.getViewHolder().updateArrow(true);
        }
    }

    public void collapse(OrgNode node) {
        node.setExpanded(false);
        LinearLayout container = childContainers.get(node);
        if (container != null) container.setVisibility(View.GONE);
        if (node.getViewHolder() != null && node.getViewHolder().isInitialized()) {
            node.getViewHolder().updateArrow(false);
        }
    }

    public void expandAll() {
        expandAll(root);
    }

    private void expandAll(OrgNode node) {
        for (OrgNode child : node.getChildren()) {
            // Expanding first builds the child's rows and containers, so the recursion then finds
            // the grandchildren's containers.
            expand(child);
            expandAll(child);
        }
    }

    public void collapseAll() {
        for (OrgNode child : root.getChildren()) {
            collapseAll(child);
        }
    }

    /**
     * Collapses children before their parent; the root itself is never collapsed, so the top level
     * stays shown.
     */
    private void collapseAll(OrgNode node) {
        for (OrgNode child : node.getChildren()) {
            collapseAll(child);
        }
        collapse(node);
    }

    /** true expands every node, false collapses them all. */
    public void setExpanded(boolean expanded) {
        if (expanded) expandAll(); else collapseAll();
    }

    /** Selects or clears one node and shows it on its row if the row exists. */
    public void applyToDescendants(OrgNode node, boolean selected) {
        // Changes only this node, not its subtree.
        node.setSelected(selected);
        OrgNode.ListItemState holder = node.getViewHolder();
        if (holder != null && holder.isInitialized()) {
            holder.resetChecked(selectionEnabled);
        }
    }

    public void setNodeChecked(OrgNode node, boolean selected) {
        applyToDescendants(node, selected);
    }

    /** Selects every node; with skipCollapsed, only the nodes whose parent is expanded. */
    public void selectAll(boolean skipCollapsed) {
        setAll(root, true, skipCollapsed);
    }

    public void setSelectAll(boolean skipCollapsed) {
        selectAll(skipCollapsed);
    }

    public void setAllChecked(boolean skipCollapsed) {
        selectAll(skipCollapsed);
    }

    public void deselectAll() {
        setAll(root, false, false);
    }

    /**
     * The root itself is not touched. With skipCollapsed, a collapsed child is still set but its
     * subtree is not. For example, with top nodes A (expanded, child B) and C (collapsed, child
     * D), selecting sets A, B and C but leaves D.
     */
    private void setAll(OrgNode node, boolean selected, boolean skipCollapsed) {
        for (OrgNode child : node.getChildren()) {
            applyToDescendants(child, selected);
            if (!skipCollapsed || child.isExpanded()) {
                setAll(child, selected, skipCollapsed);
            }
        }
    }

    /** Puts every shown row's check box back in line with its node. */
    public void refresh() {
        refresh(root);
    }

    private void refresh(OrgNode node) {
        for (OrgNode child : node.getChildren()) {
            OrgNode.ListItemState holder = child.getViewHolder();
            // Rows not made yet are skipped; addNode brings them in line when it builds them.
            if (holder != null && holder.isInitialized()) {
                holder.resetChecked(selectionEnabled);
            }
            refresh(child);
        }
    }

    /** The selected nodes, parents before their children. */
    public List<OrgNode> getSelectedNodes() {
        List<OrgNode> selected = new ArrayList<>();
        collectSelected(root, selected);
        return selected;
    }

    private void collectSelected(OrgNode node, List<OrgNode> out) {
        for (OrgNode child : node.getChildren()) {
            // Walks the tree parent first, so each parent comes before its children. The root and
            // non-selectable nodes never appear, because isSelected is false for them.
            if (child.isSelected()) out.add(child);
            collectSelected(child, out);
        }
    }

    public List<OrgNode> getSelected() {
        return getSelectedNodes();
    }

    public List<OrgNode> getItems() {
        return getSelectedNodes();
    }

    public List<OrgNode> getCheckedNodes() {
        return getSelectedNodes();
    }

    public List<OrgNode> getCheckedIds() {
        return getSelectedNodes();
    }
}
