package com.eviware.soapui.model.tree;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.swing.ActionList;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.components.popupmenu.PopupMenu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Base of the navigator's nodes: the model item shown, the tree model told of changes, the
 * optional ordering of a list of child nodes by name, and the flyout menu a hover action opens.
 */
public abstract class AbstractModelItemTreeNode<T extends ModelItem> implements SoapUITreeNode {
    public static final int ADD_NODE_AT_THE_END = -1;
    private final T modelItem;
    private final ModelItem parentItem;
    private final SoapUITreeModel treeModel;
    private List<? extends SoapUITreeNode> orderedNodes;
    private String orderSetting;
    private PopupMenu popupMenu;

    protected AbstractModelItemTreeNode(T modelItem, ModelItem parentItem, SoapUITreeModel treeModel) {
        this.modelItem = modelItem;
        this.parentItem = parentItem;
        this.treeModel = treeModel;
    }

    @Override
    public T getModelItem() {
        return modelItem;
    }

    public ModelItem getParentItem() {
        return parentItem;
    }

    public SoapUITreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * The action group of the item's class.
     */
    @Override
    public ActionList getActions() {
        return new SoapUIActionListBuilder().buildActionList(modelItem);
    }

    /**
     * The nodes are kept sorted by name while the boolean setting (of the program's settings) is
     * on; they are sorted now.
     */
    protected void initOrdering(List<? extends SoapUITreeNode> nodes, String settingKey) {
        orderedNodes = nodes;
        orderSetting = settingKey;
        reorder(false);
    }

    /**
     * Sorts the ordered nodes by name if the setting is on; with notify the tree is told this
     * node's children changed.
     */
    public void reorder(boolean notify) {
        if (orderedNodes != null && ApplicationEnvironment.getSettings().getBoolean(orderSetting, false)) {
            orderedNodes.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.getModelItem().getName(),
                    b.getModelItem().getName()));
        }
        if (notify) {
            treeModel.notifyStructureChanged(this);
        }
    }

    protected boolean isPopupMenuOpened() {
        return popupMenu != null && popupMenu.isVisible();
    }

    protected void showPopupMenu(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
        popupMenu.showAtLocation();
    }

    @Override
    public String toString() {
        return modelItem.getName();
    }

    /**
     * Orders the children again when a child item is renamed.
     */
    public class ReorderPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            reorder(true);
        }
    }
}
