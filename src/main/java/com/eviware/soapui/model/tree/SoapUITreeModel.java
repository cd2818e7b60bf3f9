package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.ModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The navigator's tree model over SoapUITreeNodes. It also maps model items to the nodes that show
 * them: nodes are mapped when listed with mapModelItems or reported inserted, and unmapped when
 * reported removed.
 */
public class SoapUITreeModel implements TreeModel {
    private final EventListenerList listeners = new EventListenerList();
    private final Map<ModelItem, SoapUITreeNode> treeNodes = new HashMap<>();
    private SoapUITreeNode root;

    @Override
    public SoapUITreeNode getRoot() {
        return root;
    }

    /**
     * Releases the nodes of the previous root and shows the new one.
     */
    public void setRoot(SoapUITreeNode root) {
        if (this.root != null) {
            treeNodes.values().removeIf(node -> getPath(node).getPathComponent(0) == this.root);
            this.root.release();
        }
        this.root = root;
        fire(TreeModelListener::treeStructureChanged, new TreeModelEvent(this, root == null ? null : new TreePath(root)));
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((SoapUITreeNode) parent).getChildNode(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((SoapUITreeNode) parent).getChildCount();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((SoapUITreeNode) node).getChildCount() == 0;
    }

    /**
     * Names are changed in the model (rename actions), never by editing the tree's cells.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException("Navigator nodes are not edited in place");
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return parent == null || child == null ? -1 : ((SoapUITreeNode) parent).getIndexOfChild(child);
    }

    public void mapModelItems(List<? extends SoapUITreeNode> nodes) {
        for (SoapUITreeNode node : nodes) {
            treeNodes.put(node.getModelItem(), node);
        }
    }

    /**
     * The node showing the item; null when none is mapped.
     */
    public SoapUITreeNode getTreeNode(ModelItem modelItem) {
        return treeNodes.get(modelItem);
    }

    /**
     * Call after the node was added to its parent.
     */
    public void notifyNodeInserted(SoapUITreeNode node) {
        treeNodes.put(node.getModelItem(), node);
        SoapUITreeNode parent = node.getParentTreeNode();
        fire(TreeModelListener::treeNodesInserted,
                new TreeModelEvent(this, getPath(parent), new int[] { parent.getIndexOfChild(node) }, new Object[] { node }));
    }

    /**
     * Call while the node is still in its parent, so its index can be told.
     */
    public void notifyNodeRemoved(SoapUITreeNode node) {
        SoapUITreeNode parent = node.getParentTreeNode();
        int index = parent.getIndexOfChild(node);
        treeNodes.remove(node.getModelItem());
        fire(TreeModelListener::treeNodesRemoved, new TreeModelEvent(this, getPath(parent), new int[] { index }, new Object[] { node }));
    }

    /**
     * The children of the node changed in number or order.
     */
    public void notifyStructureChanged(SoapUITreeNode node) {
        fire(TreeModelListener::treeStructureChanged, new TreeModelEvent(this, getPath(node)));
    }

    /**
     * From the root (the first node without a parent) down to the node.
     */
    public TreePath getPath(SoapUITreeNode node) {
        List<Object> path = new ArrayList<>();
        for (SoapUITreeNode n = node; n != null; n = n.getParentTreeNode()) {
            path.add(0, n);
        }
        return new TreePath(path.toArray());
    }

    private void fire(BiConsumer<TreeModelListener, TreeModelEvent> call, TreeModelEvent event) {
        for (TreeModelListener listener : listeners.getListeners(TreeModelListener.class)) {
            call.accept(listener, event);
        }
    }

    @Override
    public void addTreeModelListener(TreeModelListener listener) {
        listeners.add(TreeModelListener.class, listener);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener listener) {
        listeners.remove(TreeModelListener.class, listener);
    }
}
