/*
 * Turns a project's APIs into a JTree and mirrors its selection into an observable list. The
 * constructor walks up from the called item to its Project. reload() rebuilds the children of a
 * hidden root from the project's interface list, filtered by acceptsInterface and showOnly. Each
 * node is built recursively by buildNode, and isLeafItem decides where that recursion stops.
 * Subclasses narrow the tree by overriding those two hooks. Every reload expands all rows and
 * tries to reselect the called item, and the selection listener then refreshes the list.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The APIs of the project of a model item as a tree: API, then its operations down to the items a
 * step can be made from. The selected items are an observable list; the item the tree was opened
 * from is selected at first when it is in the tree.
 */
public class ApisTreePanel extends JPanel {
    protected final ModelItem calledModelItem;
    /**
     * Replaced in one setAll call on each selection change; an empty selection clears it.
     */
    private final ObservableList<ModelItem> selectedItems = FXCollections.observableArrayList();
    /**
     * Invisible root whose direct children are the shown APIs.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(new DefaultTreeModel(root));
    /**
     * Null means every accepted API is shown; showOnly sets it, and it stays in force for later
     * reloads.
     */
    private Interface<?> shownInterface;

    public ApisTreePanel(ModelItem calledModelItem) {
        super(new BorderLayout());
        this.calledModelItem = calledModelItem;
        tree.setName("apisTree");
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                // The hidden root holds no ModelItem, so anything that is not a ModelItem renders
                // as empty text.
                Object item = ((DefaultMutableTreeNode) value).getUserObject();
                return super.getTreeCellRendererComponent(tree, item instanceof ModelItem ? ((ModelItem) item).getName() : "",
                        selected, expanded, leaf, row, hasFocus);
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);
        tree.addTreeSelectionListener(e -> {
            List<ModelItem> items = new ArrayList<>();
            TreePath[] paths = tree.getSelectionPaths();
            if (paths != null) {
                for (TreePath path : paths) {
                    // Each selectable node was made by buildNode, so its user object is a
                    // ModelItem.
                    items.add((ModelItem) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
                }
            }
            selectedItems.setAll(items);
        });
        // With no Project among the item's ancestors, the tree stays empty.
        Project project = findProject(calledModelItem);
        if (project != null) {
            reload(project);
        }
    }

    private static Project findProject(ModelItem item) {
        // Returns the item itself if it is a Project, or null when the parent chain ends without
        // one.
        while (item != null && !(item instanceof Project)) {
            item = item.getParent();
        }
        return (Project) item;
    }

    /**
     * Shows only the given API (when the tree accepts it).
     */
    public void showOnly(Interface<?> shownInterface) {
        this.shownInterface = shownInterface;
        // Reloads from the interface's own project. If acceptsInterface rejects the interface, no
        // API is left and the tree is empty.
        reload(shownInterface.getProject());
    }

    private void reload(Project project) {
        // Cleared first so that a repeated reload does not add the APIs twice.
        root.removeAllChildren();
        for (Interface<?> iface : project.getInterfaceList()) {
            // The comparison is by identity, not by equals.
            if (acceptsInterface(iface) && (shownInterface == null || shownInterface == iface)) {
                root.add(buildNode(iface));
            }
        }
        ((DefaultTreeModel) tree.getModel()).reload();
        // getRowCount grows as rows expand, so the loop also reaches the new rows and the whole
        // tree opens. For an API with two operations, row 0 expands, rows 1 and 2 appear, and the
        // loop continues to them.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }
        // Selecting a node fires the listener, so selectedItems follows the called item after
        // every reload.
        setSelectedItem(calledModelItem);
    }

    private DefaultMutableTreeNode buildNode(ModelItem item) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        if (!isLeafItem(item)) {
            // An API's children are its operations; every other item uses getChildren.
            List<? extends ModelItem> children = item instanceof Interface ? ((Interface<?>) item).getOperationList()
                    : item.getChildren();
            for (ModelItem child : children) {
                node.add(buildNode(child));
            }
        }
        return node;
    }

    /**
     * Whether the tree shows the API.
     */
    protected boolean acceptsInterface(Interface<?> iface) {
        return true;
    }

    /**
     * Whether the item's children are left out of the tree.
     */
    protected boolean isLeafItem(ModelItem item) {
        return false;
    }

    public ObservableList<ModelItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Selects the item's node; nothing when the item is not in the tree.
     */
    public void setSelectedItem(ModelItem item) {
        // Scans depth-first and stops at the first node whose user object is the same instance. A
        // null item never matches.
        Enumeration<?> nodes = root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (item != null && node.getUserObject() == item) {
                TreePath path = new TreePath(node.getPath());
                // This replaces any previous selection.
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return;
            }
        }
    }
}
