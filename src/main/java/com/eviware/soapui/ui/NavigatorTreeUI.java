/*
 * Draws the hover action icons of the row the NavigatorTree reports as hovered, after the normal
 * tree painting, and maps an x position back to one of those actions so the tree can tell which
 * icon the mouse is over. Painting and hit-testing both place actions through getActionX, so each
 * icon and its click area stay aligned. Actions come only from a row whose tree node is itself a
 * NavigatorActionProvider.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.support.action.NavigatorActionDescription;
import com.eviware.soapui.support.action.NavigatorActionProvider;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * The navigator's tree look: the hover actions of the row under the mouse are painted as icons at
 * the right edge of the visible tree, the last action rightmost.
 */
public class NavigatorTreeUI extends BasicTreeUI {
    /**
     * Width reserved for each action icon, used both to place icons and to hit-test them; an icon
     * wider than this spills into its neighbour's slot.
     */
    static final int ACTION_SLOT_WIDTH = 20;

    /**
     * The x where the renderer of a row at this depth is placed.
     */
    @Override
    public int getRowX(int row, int depth) {
        // Delegates unchanged; overriding with public access lets callers outside the delegate ask
        // where a row's renderer starts, since the base method is protected.
        return super.getRowX(row, depth);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The base tree is painted first so the icons land on top of the row contents.
        super.paint(g, c);
        NavigatorTree navigatorTree = (NavigatorTree) c;
        int row = navigatorTree.getHoverRow();
        NavigatorActionProvider provider = getActionProvider(navigatorTree, row);
        if (provider == null) {
            return;
        }
        // The row bounds supply only y and height, used to centre each icon vertically; for
        // example a row at y 40 with height 20 and a 16-pixel icon paints the icon at y 42.
        Rectangle rowBounds = getPathBounds(tree, getPathForRow(tree, row));
        for (int i = 0; i < provider.getNodeHoverActionCount(); i++) {
            NavigatorActionDescription action = provider.getNodeHoverActionDescription(i);
            // Only the action whose index the tree stores as hovered gets its hovered icon; every
            // other action gets its plain icon.
            Icon icon = i == navigatorTree.getHoverActionIndex() ? action.getHoveredIcon() : action.getIcon();
            if (icon != null) {
                icon.paintIcon(c, g, getActionX(navigatorTree, provider, i),
                        rowBounds.y + (rowBounds.height - icon.getIconHeight()) / 2);
            }
        }
    }

    /**
     * The hover action of the row's node under x, or -1.
     */
    public int getHoverActionIndex(JTree tree, int row, int x) {
        NavigatorActionProvider provider = getActionProvider(tree, row);
        if (provider != null) {
            for (int i = 0; i < provider.getNodeHoverActionCount(); i++) {
                int actionX = getActionX(tree, provider, i);
                // Each slot is a half-open range. With a visible x of 0, a width of 300 and three
                // actions, action 0 sits at 240 and covers 240 to 259, so x 259 gives 0 and x 260
                // gives 1.
                if (x >= actionX && x < actionX + ACTION_SLOT_WIDTH) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int getActionX(JTree tree, NavigatorActionProvider provider, int actionIdx) {
        Rectangle visible = tree.getVisibleRect();
        // The position is anchored to the visible rectangle rather than the row bounds, so the
        // icons stay at the right edge while the tree scrolls sideways; the last action ends
        // exactly at that edge.
        return visible.x + visible.width - (provider.getNodeHoverActionCount() - actionIdx) * ACTION_SLOT_WIDTH;
    }

    private static NavigatorActionProvider getActionProvider(JTree tree, int row) {
        // A negative row, meaning nothing is hovered, yields no path and so no provider.
        TreePath path = row < 0 ? null : tree.getPathForRow(row);
        return path != null && path.getLastPathComponent() instanceof NavigatorActionProvider
                ? (NavigatorActionProvider) path.getLastPathComponent() : null;
    }
}
