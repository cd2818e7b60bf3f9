package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A navigator node of a model item whose children are given when the tree is built (the
 * workspace, test suites, test cases and steps, operations, virts, load tests).
 */
public class ModelItemTreeNode extends AbstractModelItemTreeNode<ModelItem> {
    private final SoapUITreeNode parentNode;
    private final List<SoapUITreeNode> children = new ArrayList<>();

    public ModelItemTreeNode(ModelItem modelItem, SoapUITreeNode parentNode, SoapUITreeModel treeModel) {
        super(modelItem, parentNode == null ? null : parentNode.getModelItem(), treeModel);
        this.parentNode = parentNode;
    }

    public void add(SoapUITreeNode child) {
        children.add(child);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public SoapUITreeNode getChildNode(int index) {
        return children.get(index);
    }

    @Override
    public int getIndexOfChild(Object child) {
        return children.indexOf(child);
    }

    @Override
    public SoapUITreeNode getParentTreeNode() {
        return parentNode;
    }

    @Override
    public void release() {
        children.forEach(SoapUITreeNode::release);
    }
}
