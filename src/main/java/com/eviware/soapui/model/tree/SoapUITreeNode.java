package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;

/**
 * A node of the navigator tree: it shows one model item and knows its parent and children.
 */
public interface SoapUITreeNode {
    ModelItem getModelItem();

    int getChildCount();

    SoapUITreeNode getChildNode(int index);

    /**
     * -1 when the object is not a child of this node.
     */
    int getIndexOfChild(Object child);

    /**
     * Null for the root.
     */
    SoapUITreeNode getParentTreeNode();

    /**
     * The node's context actions.
     */
    ActionList getActions();

    /**
     * Stops listening to the model; the node is not used again.
     */
    void release();
}
