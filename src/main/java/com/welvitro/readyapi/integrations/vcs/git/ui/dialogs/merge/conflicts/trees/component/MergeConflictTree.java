/*
 * A JTree for one side of the merge conflicts dialog that tracks the row under the mouse and lists
 * the visible rows holding CONFLICT nodes. The renderer gets the tree itself, so it can read
 * getTreeType, getHoverRow and getConflictRows while painting. Mouse listeners update the hover
 * row, and each change of it repaints the tree.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component;

import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui.BaseUIMergeTreeNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * One tree of the merge conflicts dialog, painted by {@link MergeConflictsNodeRenderer}: it knows
 * its type, the row under the mouse and the visible rows that hold conflicts.
 */
public class MergeConflictTree extends JTree {
    private final TreeType treeType;
    /**
     * INCORRECT_ROW_INDEX marks that no row is under the mouse, both at the start and after the
     * mouse leaves.
     */
    private int hoverRow = MergeConflictTreeProperties.INCORRECT_ROW_INDEX;

    public MergeConflictTree(TreeModel model, TreeType treeType) {
        super(model);
        this.treeType = treeType;
        setRowHeight(MergeConflictTreeProperties.MERGE_TREE_ROW_HEIGHT);
        setCellRenderer(new MergeConflictsNodeRenderer(this));
        // One adapter serves both kinds of listener: motion events reach mouseMoved and ordinary
        // mouse events reach mouseExited, so it has to be added as both.
        MouseAdapter hoverTracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // getRowForLocation returns -1 when the point lies on no row, for example below
                // the last one.
                setHoverRow(getRowForLocation(e.getX(), e.getY()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setHoverRow(MergeConflictTreeProperties.INCORRECT_ROW_INDEX);
            }
        };
        addMouseMotionListener(hoverTracker);
        addMouseListener(hoverTracker);
    }

    public TreeType getTreeType() {
        return treeType;
    }

    public int getHoverRow() {
        return hoverRow;
    }

    private void setHoverRow(int row) {
        // Repaints only when the row really changes, so moving within one row does not repaint the
        // tree.
        if (row != hoverRow) {
            hoverRow = row;
            repaint();
        }
    }

    /**
     * The visible rows whose node is in conflict.
     */
    public Set<Integer> getConflictRows() {
        // Rows are positions among the currently visible nodes, so the result depends on what is
        // expanded and is rebuilt on every call.
        Set<Integer> rows = new HashSet<>();
        for (int row = 0; row < getRowCount(); row++) {
            TreePath path = getPathForRow(row);
            Object node = path == null ? null : path.getLastPathComponent();
            // Only state is checked, not mergeState, so a row counts by its comparison with the
            // base; nodes of other types are skipped.
            if (node instanceof BaseUIMergeTreeNode && ((BaseUIMergeTreeNode) node).getState() == State.CONFLICT) {
                rows.add(row);
            }
        }
        return rows;
    }
}
