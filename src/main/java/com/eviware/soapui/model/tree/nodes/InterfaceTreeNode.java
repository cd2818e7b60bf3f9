/*
 * Builds one child node per operation of the API when constructed and keeps that list fixed. The
 * tree model's child queries are answered from the list, the APIs group node it was made under is
 * reported as its parent, and release is passed on to every operation node.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigator node of an API (interface), under the APIs node or a package node; its children
 * are the API's operations.
 */
@SuppressWarnings("rawtypes")
public class InterfaceTreeNode extends AbstractModelItemTreeNode<Interface> {
    /**
     * Kept so getParentTreeNode can answer without a lookup; its model item becomes this node's
     * parent item.
     */
    private final InterfacesTreeNode parentNode;
    private final List<SoapUITreeNode> operationNodes = new ArrayList<>();

    public InterfaceTreeNode(Interface iface, InterfacesTreeNode parentNode, SoapUITreeModel treeModel) {
        super(iface, parentNode.getModelItem(), treeModel);
        this.parentNode = parentNode;
        // The operation list is walked raw, so each element is cast to Operation, and an element
        // of another type fails here with a ClassCastException. Each operation node gets this node
        // as its parent and starts with no children.
        for (Object operation : iface.getOperationList()) {
            operationNodes.add(new ModelItemTreeNode((Operation) operation, this, treeModel));
        }
    }

    @Override
    public int getChildCount() {
        return operationNodes.size();
    }

    @Override
    public SoapUITreeNode getChildNode(int index) {
        return operationNodes.get(index);
    }

    @Override
    public int getIndexOfChild(Object child) {
        return operationNodes.indexOf(child);
    }

    @Override
    public SoapUITreeNode getParentTreeNode() {
        return parentNode;
    }

    @Override
    public void release() {
        operationNodes.forEach(SoapUITreeNode::release);
    }
}
