/*
 * Paints each row of a merge conflict tree as a label whose colors, border, icon, font and text
 * depend on the tree's type, the node's merge state, selection, focus, hover and whether the row
 * is listed as a conflict. Swing calls getTreeCellRendererComponent for each visible row on the
 * same renderer instance, so each call first resets the font and border before applying the row's
 * look. applyRowStyle picks colors and border in layers: hover or selection first, then the
 * conflict background, then, in the result tree only, a text color for added, removed or changed
 * nodes. The rest of getTreeCellRendererComponent adjusts the icon, wraps result labels in HTML
 * and bolds leaf conflicts.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State;
import com.welvitro.readyapi.integrations.vcs.git.merge.comparison.tree.ui.BaseUIMergeTreeNode;
import com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.tools.MergeConflictsDialogTools;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.ADDED_OURS;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.ADDED_THEIRS;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.CHANGED_OURS;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.CHANGED_THEIRS;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.CONFLICT;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.REMOVED_OURS;
import static com.welvitro.readyapi.integrations.vcs.git.merge.comparison.algorithm.State.REMOVED_THEIRS;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.tools.MergeConflictsDialogTools.getMergeSourceTreeType;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.FOREGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.HOVER_FOREGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.HOVER_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.INACTIVE_SELECTED_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.INACTIVE_SELECTED_ROW_FOREGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.RESULT_ADDED_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.RESULT_MODIFY_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.RESULT_MODIFY_TEXT_TEMPLATE;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.RESULT_REMOVED_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.RESULT_REMOVED_TEXT_TEMPLATE;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.SELECTED_ROW_BACKGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.SELECTED_ROW_FOREGROUND_COLOR;
import static com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component.MergeConflictTreeProperties.TRANSPARENT_COLOR;

/**
 * Implements renderer for displaying branches' merge tree nodes.
 */
public class MergeConflictsNodeRenderer extends DefaultTreeCellRenderer implements Serializable {
    /**
     * Tree given at construction; only its hover row is read, while conflict rows and tree type
     * come from the tree being rendered.
     */
    private MergeConflictTree tree;
    private Font regularFont;
    /**
     * Leaf conflict nodes are drawn with this font; every other row gets regularFont.
     */
    private Font boldFont = FontFactory.createBold();

    /**
     * Two-pixel lines above and below the row: dark when the tree has focus, light when it does
     * not.
     */
    private Border selectedBorder;
    private Border inactiveBorder;

    public MergeConflictsNodeRenderer(MergeConflictTree tree) {
        this.tree = tree;

        // Transparent so the default focus rectangle is not visible; the matte borders mark
        // selection instead.
        setBorderSelectionColor(GlobalStyles.getTransparent());
        // Opaque so the label fills its bounds with the background chosen in applyRowStyle,
        // including the transparent one.
        setOpaque(true);

        regularFont = FontFactory.createRegular();

        selectedBorder = BorderFactory.createMatteBorder(2, 0, 2, 0, MergeConflictTreeProperties.SELECTED_ROW_BORDER_COLOR);
        inactiveBorder = BorderFactory.createMatteBorder(2, 0, 2, 0, MergeConflictTreeProperties.INACTIVE_SELECTED_ROW_BORDER_COLOR);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean hasFocus) {
        // The superclass sets the label text from the node, and that text is read back below as
        // labelValue before any HTML wrapping.
        super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);

        // Precondition: the renderer is only installed on a MergeConflictTree; any other JTree
        // throws ClassCastException here.
        MergeConflictTree mergeTree = (MergeConflictTree) tree;

        // Reset on every call because the renderer instance is reused and a previous row may have
        // left it bold.
        this.setFont(regularFont);

        if (value instanceof BaseUIMergeTreeNode) {
            TreeType treeType = mergeTree.getTreeType();
            String labelValue = this.getText();

            BaseUIMergeTreeNode uiMergeTreeNode = (BaseUIMergeTreeNode)value;
            State state = uiMergeTreeNode.getState();
            applyRowStyle(mergeTree, uiMergeTreeNode, row, isSelected, hasFocus);

            Icon icon = uiMergeTreeNode.getIcon();
            // In the local and remote trees, an added or removed node with empty text loses its
            // icon. For example, REMOVED_THEIRS with an empty label in the REMOTE tree is drawn
            // without an icon, while the same node in the RESULT tree keeps it.
            if (labelValue.isEmpty() &&
                    (state == ADDED_OURS || state == ADDED_THEIRS ||
                            state == REMOVED_OURS || state == REMOVED_THEIRS) &&
                    (treeType == TreeType.REMOTE || treeType == TreeType.LOCAL)) {
                icon = null;
            }
            setIcon(icon);

            // Removed and changed are distinct states, so at most one of the two HTML wrappers
            // applies to a row.
            if (treeType == TreeType.RESULT && (state == REMOVED_OURS || state == REMOVED_THEIRS)) {
                this.setText(String.format(RESULT_REMOVED_TEXT_TEMPLATE, labelValue));
            }

            if (treeType == TreeType.RESULT && (state == CHANGED_OURS || state == CHANGED_THEIRS)) {
                this.setText(String.format(RESULT_MODIFY_TEXT_TEMPLATE, labelValue));
            }

            // Only conflict nodes without children are bold; a conflict node that has children
            // keeps the regular font.
            if (state == CONFLICT && uiMergeTreeNode.getChildCount() == 0) {
                this.setFont(boldFont);
            }
        }

        return this;
    }

    private void applyRowStyle(MergeConflictTree tree, BaseUIMergeTreeNode node, int row, boolean isSelected, boolean hasFocus) {
        TreeType treeType = tree.getTreeType();
        Color newForegroundColor;
        Color newBackgroundColor;

        // Cleared first so a border from a previously rendered row does not carry over.
        setBorder(null);
        Set<Integer> conflictRows = tree.getConflictRows();
        // Hover colors apply only to rows that are not conflicts; a hovered row that is also
        // selected still gets its selection border.
        if (this.tree.getHoverRow() == row && !conflictRows.contains(row)) {
            newForegroundColor = HOVER_FOREGROUND_COLOR;
            newBackgroundColor = HOVER_ROW_BACKGROUND_COLOR;
            if (isSelected) {
                setBorder(hasFocus ? selectedBorder : inactiveBorder);
            }
        } else {
            if (isSelected) {
                if (hasFocus) {
                    setBorder(selectedBorder);
                    newForegroundColor = SELECTED_ROW_FOREGROUND_COLOR;
                    newBackgroundColor = SELECTED_ROW_BACKGROUND_COLOR;
                } else {
                    setBorder(inactiveBorder);
                    newForegroundColor = INACTIVE_SELECTED_ROW_FOREGROUND_COLOR;
                    newBackgroundColor = INACTIVE_SELECTED_ROW_BACKGROUND_COLOR;
                }
            } else {
                newForegroundColor = FOREGROUND_COLOR;
                newBackgroundColor = TRANSPARENT_COLOR;
            }
        }

        // Conflict rows replace whatever background was chosen above but keep the selection border
        // and text color.
        if (conflictRows.contains(row)) {
            TreeType conflictTreeType = treeType;
            if (treeType == TreeType.RESULT) {
                // In the result tree the color follows the node's merge state, mapped to the
                // source tree type it came from.
                conflictTreeType = getMergeSourceTreeType(node.getMergeState());
            }
            newBackgroundColor = MergeConflictsDialogTools.getConflictRowBackgroundColor(conflictTreeType);
        }

        // Result rows then override the text color by state. For example, a selected, focused
        // REMOVED_OURS row in the conflict set gets the selected border, the conflict background
        // and text in the removed color (235, 33, 37); other states keep the color chosen above.
        if (treeType == TreeType.RESULT) {
            State state = node.getState();
            switch (state) {
                case REMOVED_THEIRS:
                case REMOVED_OURS:
                    newForegroundColor = RESULT_REMOVED_ROW_BACKGROUND_COLOR;
                    break;
                case ADDED_THEIRS:
                case ADDED_OURS:
                    newForegroundColor = RESULT_ADDED_ROW_BACKGROUND_COLOR;
                    break;
                case CHANGED_THEIRS:
                case CHANGED_OURS:
                    newForegroundColor = RESULT_MODIFY_ROW_BACKGROUND_COLOR;
                    break;
                default:
                    break;
            }
        }

        setForeground(newForegroundColor);
        setBackground(newBackgroundColor);
    }

}
