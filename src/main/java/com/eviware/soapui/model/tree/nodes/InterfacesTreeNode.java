/*
 * Builds and maintains the navigator subtree listing a project's APIs. An interface that is a
 * PackagedInterface is placed under a chain of package nodes created from its dotted package name;
 * every other interface becomes a direct child. Children are exposed with all package nodes first
 * and interface nodes after them. After construction an inner project listener keeps the lists in
 * step with interface additions, removals and moves and sends matching tree model notifications,
 * and the single hover action opens the add-API flyout menu.
 */
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.PackagedInterface;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListenerEx;
import com.eviware.soapui.model.support.ProjectListenerAdapter;
import com.eviware.soapui.model.tree.AbstractModelItemTreeNode;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.tree.nodes.support.PackageModelItem;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.eviware.soapui.support.action.NavigatorActionProvider;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.tree.nodes.action.OpenFlyoutMenuNavigatorAction;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenu;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenuFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

public class InterfacesTreeNode extends AbstractModelItemTreeNode<InterfacesModelItem>
        implements NavigatorActionProvider {
    public static final String APIS_TREE_NODE_ACTIONS = "InterfacesModelItemActions";
    private final ProjectTreeNode projectTreeNode;
    protected List<PackageTreeNode> packageTreeNodes = new ArrayList<>();
    private List<InterfaceTreeNode> interfaceTreeNodes = new ArrayList<>();
    private InternalProjectListener internalProjectListener;
    /**
     * Shared listener attached to interface name changes; it is removed again from each direct
     * interface in release.
     */
    private AbstractModelItemTreeNode<InterfacesModelItem>.ReorderPropertyChangeListener propertyChangeListener = new AbstractModelItemTreeNode.ReorderPropertyChangeListener();

    /**
     * Full constructor: the listener is registered before existing interfaces are added, and
     * ordering and model mapping run only after all direct interface nodes exist.
     */
    protected InterfacesTreeNode(ProjectTreeNode projectTreeNode) {
        this(projectTreeNode.getProject().getInterfacesModelItem(), projectTreeNode.getProject(), projectTreeNode);
        internalProjectListener = new InternalProjectListener();
        projectTreeNode.getProject().addProjectListener(internalProjectListener);

        for (Interface iface : projectTreeNode.getProject().getInterfaceList()) {
            addInterface(iface, ADD_NODE_AT_THE_END);
        }
        initOrdering(interfaceTreeNodes, UISettings.ORDER_SERVICES);
        getTreeModel().mapModelItems(interfaceTreeNodes);
    }

    /**
     * Light constructor that only stores fields; package nodes use it, so they register no project
     * listener and load no interfaces themselves.
     */
    protected InterfacesTreeNode(InterfacesModelItem modelItem, ModelItem parentItem, ProjectTreeNode projectTreeNode) {
        super(modelItem, parentItem, projectTreeNode.getTreeModel());
        this.projectTreeNode = projectTreeNode;
    }

    /**
     * Returns the new node only for a direct child; a packaged interface is inserted and notified
     * inside its package and null is returned, so callers skip a second notification.
     */
    private InterfaceTreeNode addInterface(Interface iface, int index) {
        InterfaceTreeNode interfaceTreeNode = null;
        if (iface instanceof PackagedInterface) {
            createPackagesAndAddInterface(((PackagedInterface) iface).getPackage(), iface);
        } else {
            interfaceTreeNode = new InterfaceTreeNode(iface, this, getTreeModel());
            addInterfaceNode(interfaceTreeNode, index);
        }
        return interfaceTreeNode;
    }

    private void createPackagesAndAddInterface(String packageName, Interface iface) {
        String[] packages = packageName.split("\\.");
        PackageTreeNode packageNode = createOrFindSubPackage(this, packages, 0);
        addInterfaceToPackage(packageNode, iface);
    }

    /**
     * Walks the package path one segment per level, reusing existing nodes and creating the rest.
     * For "a.b.c" with only "a" present, level 0 finds "a" and recurses into it, "b" is added
     * under "a", the loop adds "c" under "b", and "c" is returned.
     */
    private PackageTreeNode createOrFindSubPackage(InterfacesTreeNode parentNode, String[] packages, int level) {
        String subPackageName = packages[level];

        PackageTreeNode packageNode = parentNode.getSubPackage(subPackageName);
        int nextLevel = level + 1;

        if (packageNode != null) {
            if (nextLevel < packages.length) {
                return createOrFindSubPackage(packageNode, packages, nextLevel);
            } else {
                return packageNode;
            }
        }
        // Once one segment is missing none below it can exist, so the remaining segments are
        // created in a plain loop without further lookups.
        PackageTreeNode nextPackageNode = parentNode.addSubPackage(subPackageName);
        for (int i = nextLevel; i < packages.length; i++) {
            nextPackageNode = nextPackageNode.addSubPackage(packages[i]);
        }
        return nextPackageNode;
    }

    /**
     * Creates a package node named by one segment, keeps it in this node's package list and
     * notifies the tree model at once.
     */
    public PackageTreeNode addSubPackage(String subPackageName) {
        PackageModelItem modelItem = new PackageModelItem(subPackageName, getModelItem().getProject());
        PackageTreeNode subPackageNode = new PackageTreeNode(this, modelItem, projectTreeNode);
        packageTreeNodes.add(subPackageNode);
        getTreeModel().notifyNodeInserted(subPackageNode);
        return subPackageNode;
    }

    @Nullable
    public PackageTreeNode getSubPackage(String subPackageName) {
        // Matches by exact segment name; with duplicate names any one of them may be returned.
        Optional<PackageTreeNode> packageNode = packageTreeNodes.stream()
                .filter(packageTreeNode -> subPackageName.equals(packageTreeNode.getPackageName()))
                .findAny();
        return packageNode.orElse(null);
    }

    private void addInterfaceToPackage(PackageTreeNode packageNode, Interface iface) {
        InterfaceTreeNode interfaceTreeNode = new InterfaceTreeNode(iface, packageNode, getTreeModel());
        packageNode.addInterfaceNode(interfaceTreeNode, ADD_NODE_AT_THE_END);
        getTreeModel().notifyNodeInserted(interfaceTreeNode);
    }

    @Override
    public int getChildCount() {
        // Counts direct children only: package nodes plus interface nodes that are not in a
        // package.
        return packageTreeNodes.size() + interfaceTreeNodes.size();
    }

    @Override
    public int getIndexOfChild(Object child) {
        // Package nodes occupy the first indexes; with 2 packages and 3 interfaces, the interface
        // at list position 1 reports child index 3, and an unknown child gives -1.
        int packageIndex = packageTreeNodes.indexOf(child);
        if (packageIndex != -1) {
            return packageIndex;
        }
        int interfaceIndex = interfaceTreeNodes.indexOf(child);
        return interfaceIndex != -1 ? packageTreeNodes.size() + interfaceIndex : -1;
    }

    @Override
    public SoapUITreeNode getChildNode(int index) {
        // Reverses getIndexOfChild: with 2 packages, index 3 maps to interface list position 1.
        return index < packageTreeNodes.size() ?
                packageTreeNodes.get(index) :
                interfaceTreeNodes.get(index - packageTreeNodes.size());
    }

    @Override
    public SoapUITreeNode getParentTreeNode() {
        return projectTreeNode;
    }

    @Override
    public void release() {
        // The listener is null for nodes built with the light constructor, so only full nodes
        // unregister from the project.
        if (internalProjectListener != null) {
            projectTreeNode.getProject().removeProjectListener(internalProjectListener);
        }

        for (InterfaceTreeNode interfaceTreeNode : interfaceTreeNodes) {
            interfaceTreeNode.getModelItem().removePropertyChangeListener(Interface.NAME_PROPERTY, propertyChangeListener);
            interfaceTreeNode.release();
        }
        // Only direct interface nodes are released and cleared here; the package list is left as
        // it is.
        interfaceTreeNodes.clear();
    }

    @Override
    public ActionList getActions() {
        return ActionListBuilder.buildActions(APIS_TREE_NODE_ACTIONS,
                projectTreeNode.getProject(), true);
    }

    @Override
    public int getNodeHoverActionCount() {
        // One hover action, at index 0; other indexes have no description.
        return 1;
    }

    @Override
    @Nullable
    public NavigatorActionDescription getNodeHoverActionDescription(int actionIdx) {
        if (actionIdx == 0) {
            return new OpenFlyoutMenuNavigatorAction();
        }
        return null;
    }

    @Override
    public boolean performHoverAction(int actionIdx, int x, int y) {
        if (actionIdx == 0) {
            // An already open popup is left in place instead of opening a second one; the method
            // reports the action as handled in every case.
            if (isPopupMenuOpened()) {
                return true;
            }
            PopupMenu popupMenu = PopupMenuFactory.createAddApiFlyoutMenu(projectTreeNode.getProject(), x, y);
            showPopupMenu(popupMenu);
        }
        return true;
    }

    /**
     * ADD_NODE_AT_THE_END appends; any other value is used as a list position and must lie within
     * the list's current size.
     */
    protected void addInterfaceNode(InterfaceTreeNode interfaceTreeNode, int index) {
        if (index != ADD_NODE_AT_THE_END) {
            interfaceTreeNodes.add(index, interfaceTreeNode);
        } else {
            interfaceTreeNodes.add(interfaceTreeNode);
        }
    }

    private class InternalProjectListener extends ProjectListenerAdapter implements ProjectListenerEx {
        private void interfaceAdded(Interface iface, int index) {
            InterfaceTreeNode interfaceTreeNode = addInterface(iface, index);
            iface.addPropertyChangeListener(Project.NAME_PROPERTY, propertyChangeListener);
            // reorder(false) runs before the insertion is announced to the tree model.
            reorder(false);
            if (interfaceTreeNode != null) {
                getTreeModel().notifyNodeInserted(interfaceTreeNode);
            }
        }

        public void interfaceAdded(Interface iface) {
            interfaceAdded(iface, ADD_NODE_AT_THE_END);
        }

        public void interfaceRemoved(Interface iface) {
            SoapUITreeNode treeNode = getTreeModel().getTreeNode(iface);
            // Only direct interface nodes are removed; an interface the tree model does not know
            // is ignored, while a known node that is not in this node's direct list raises an
            // exception.
            if (interfaceTreeNodes.contains(treeNode)) {
                getTreeModel().notifyNodeRemoved(treeNode);
                interfaceTreeNodes.remove(treeNode);
                iface.removePropertyChangeListener(Project.NAME_PROPERTY, propertyChangeListener);
            } else if (treeNode != null) {
                throw new RuntimeException("Removing an unknown interface.");
            }
        }

        @Override
        public void interfaceMoved(Interface iface, int index, int offset) {
            // A move is a removal followed by insertion at index plus offset; for index 2 and
            // offset -1 the node is re-added at position 1.
            interfaceRemoved(iface);
            interfaceAdded(iface, index + offset);
        }
    }
}
