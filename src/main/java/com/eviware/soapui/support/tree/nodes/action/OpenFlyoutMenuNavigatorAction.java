/*
 * Describes the plus-shaped hover action of navigator nodes: a default icon, a hovered icon taken
 * from the tree renderer's shared icons, and the fixed description "Add".
 */
package com.eviware.soapui.support.tree.nodes.action;

import com.eviware.soapui.model.tree.SoapUITreeNodeRenderer;
import com.eviware.soapui.support.action.NavigatorActionDescription;

import javax.swing.Icon;

/**
 * The "+" hover action of a navigator node, which opens its add flyout menu.
 */
public class OpenFlyoutMenuNavigatorAction implements NavigatorActionDescription {
    @Override
    public Icon getIcon() {
        return SoapUITreeNodeRenderer.TreeIcons.QUICK_ACTION_ICON_PLUS_DEFAULT;
    }

    @Override
    public Icon getHoveredIcon() {
        return SoapUITreeNodeRenderer.TreeIcons.QUICK_ACTION_ICON_PLUS_HOVERED;
    }

    @Override
    public String getDescription() {
        return "Add";
    }
}
