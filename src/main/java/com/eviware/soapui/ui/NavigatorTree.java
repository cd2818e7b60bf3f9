package com.eviware.soapui.ui;

import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.SoapUITreeNodeRenderer;
import com.eviware.soapui.support.action.NavigatorActionProvider;
import com.eviware.soapui.support.action.swing.ActionListBuilder;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The navigator's tree: it follows the row under the mouse (painted as hovered, with the node's
 * hover actions), runs a hover action when its icon is clicked, and shows a node's context actions
 * on the popup trigger.
 */
public class NavigatorTree extends JTree {
    private int hoverRow = -1;
    private int hoverActionIndex = -1;

    public NavigatorTree(SoapUITreeModel treeModel) {
        super(treeModel);
        setCellRenderer(new SoapUITreeNodeRenderer(this, true));
        // the selected item is posted, so toolbars and menus that follow the selection act on it
        addTreeSelectionListener(e -> {
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null && path.getLastPathComponent() instanceof SoapUITreeNode) {
                com.welvitro.ready.core.EventBus.getEventBus().post(new com.welvitro.ready.core.event.ModelItemSelectionMessage(
                        ((SoapUITreeNode) path.getLastPathComponent()).getModelItem(), this));
            }
        });
        MouseAdapter mouseListener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setHover(e.getX(), e.getY());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setHover(-1, -1);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                setHover(e.getX(), e.getY());
                if (hoverActionIndex >= 0 && e.getClickCount() == 1) {
                    ((NavigatorActionProvider) getPathForRow(hoverRow).getLastPathComponent())
                            .performHoverAction(hoverActionIndex, e.getXOnScreen(), e.getYOnScreen());
                }
            }
        };
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);
    }

    @Override
    public void updateUI() {
        setUI(new NavigatorTreeUI());
    }

    /**
     * The row under the mouse, or -1.
     */
    public int getHoverRow() {
        return hoverRow;
    }

    /**
     * The hover action under the mouse in the hover row, or -1.
     */
    public int getHoverActionIndex() {
        return hoverActionIndex;
    }

    private void setHover(int x, int y) {
        int row = y < 0 ? -1 : getRowForY(y);
        int actionIndex = row < 0 ? -1 : ((NavigatorTreeUI) getUI()).getHoverActionIndex(this, row, x);
        if (row != hoverRow || actionIndex != hoverActionIndex) {
            hoverRow = row;
            hoverActionIndex = actionIndex;
            repaint();
        }
    }

    /**
     * The row whose bounds hold y (whatever x), or -1.
     */
    private int getRowForY(int y) {
        int row = getClosestRowForLocation(0, y);
        Rectangle bounds = row < 0 ? null : getRowBounds(row);
        return bounds != null && y >= bounds.y && y < bounds.y + bounds.height ? row : -1;
    }

    private void showContextMenu(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (e.isPopupTrigger() && path != null) {
            setSelectionPath(path);
            ActionListBuilder.buildPopup(((SoapUITreeNode) path.getLastPathComponent()).getActions())
                    .show(this, e.getX(), e.getY());
        }
    }
}
