/*
 * Represents one segment of an interface package path; it stores child packages and interfaces
 * like its superclass but reports the enclosing APIs or package node as its parent, offers no
 * hover actions, and treats any hover action request as handled.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.support.PackageModelItem;
import com.eviware.soapui.support.action.NavigatorActionDescription;

import javax.annotation.Nullable;

public class PackageTreeNode extends InterfacesTreeNode {

    private final InterfacesTreeNode parentNode;

    protected PackageTreeNode(InterfacesTreeNode parentNode, PackageModelItem modelItem, ProjectTreeNode projectTreeNode) {
        // Uses the light superclass constructor, so a package node holds no project listener and
        // starts with no children.
        super(modelItem, parentNode.getModelItem(), projectTreeNode);
        this.parentNode = parentNode;
    }

    public String getPackageName() {
        return getModelItem().getName();
    }

    @Override
    public SoapUITreeNode getParentTreeNode() {
        return parentNode;
    }

    @Override
    public int getNodeHoverActionCount() {
        return 0;
    }

    @Override
    @Nullable
    public NavigatorActionDescription getNodeHoverActionDescription(int actionIdx) {
        return null;
    }

    @Override
    public boolean performHoverAction(int actionIdx, int x, int y) {
        return true;
    }
}
