/*
 * Renders each row of the navigator tree from the model item held by its SoapUITreeNode, setting
 * icon, enabled state, font, tooltip and colours on this one reused label. Each render also
 * records whether the row shows a Project in projectRows, which other code reads through
 * getProjectRows. Closed but enabled projects are drawn as collapsed branches even though they
 * have no loaded children. Colour choice runs last: hover beats selection, and a project that
 * contains the current selection gets its own foreground over whatever the row state picked.
 */
package com.eviware.soapui.model.tree;

import com.eviware.soapui.model.Licensed;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.ProjectTopModelItem;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.NavigatorTree;
import com.eviware.soapui.ui.NavigatorTreeUI;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

public class SoapUITreeNodeRenderer extends DefaultTreeCellRenderer implements Serializable {
    private static final int NODE_FONT_SIZE = 13;
    /**
     * Navigator tree this renderer was built for; hover row, selection and tooltip text are read
     * from it, not from the JTree passed to each render call.
     */
    private NavigatorTree tree;
    private Font topLevelNodeFont;
    private Font ordinalNodeFont;
    /**
     * Row indexes most recently rendered with a Project; a row is added when a project is drawn
     * there and dropped when anything else is.
     */
    private Set<Integer> projectRows;

    public SoapUITreeNodeRenderer(NavigatorTree tree) {
        this(tree, false);
    }

    public SoapUITreeNodeRenderer(NavigatorTree tree, boolean hasHoverButtons) {
        super();
        this.tree = tree;
        // A transparent selection border hides the focus rectangle that DefaultTreeCellRenderer
        // would otherwise draw.
        setBorderSelectionColor(GlobalStyles.getTransparent());
        // The label must be opaque or the background colour chosen in updateColors would not be
        // painted.
        setOpaque(true);
        initializeFonts();
        projectRows = new HashSet<>();
    }

    private void initializeFonts() {
        topLevelNodeFont = FontFactory.createSemibold(NODE_FONT_SIZE);
        ordinalNodeFont = FontFactory.createRegular(NODE_FONT_SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    public Set<Integer> getProjectRows() {
        return projectRows;
    }

    private int getRowX(TreeUI ui, int row, TreeNode treeNode) {
        int nodeLevel = getNodeLevel(treeNode);
        if (ui instanceof NavigatorTreeUI) {
            return ((NavigatorTreeUI) ui).getRowX(row, nodeLevel);
        }
        return 0;
    }

    /**
     * Counts parent links up to the root, so the root is level 0 and its direct child is level 1.
     */
    private int getNodeLevel(TreeNode treeNode) {
        int result = 0;
        TreeNode ancestor = treeNode;
        while ((ancestor = ancestor.getParent()) != null) {
            result++;
        }
        return result;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object treeNode, boolean isSelected, boolean isExpanded,
                                                  boolean isLeaf, int rowIdx, boolean hasFocus) {

        // Every node this tree renders is expected to be a SoapUITreeNode; any other value fails
        // this cast.
        ModelItem modelItem = ((SoapUITreeNode) treeNode).getModelItem();

        if (modelItem instanceof Project) {
            projectRows.add(rowIdx);
            Project project = (Project) modelItem;
            // A closed project has no children yet, so forcing non-leaf and collapsed keeps an
            // expand handle on it; a disabled project keeps the flags it came with.
            if (!project.isOpen() && !project.isDisabled()) {
                isLeaf = false;
                isExpanded = false;
            }
        } else {
            projectRows.remove(rowIdx);
        }

        // Flags are adjusted first because the superclass picks its default icon and text from
        // them; the icon is then replaced with the model item's own.
        super.getTreeCellRendererComponent(tree, treeNode, isSelected, isExpanded, isLeaf, rowIdx, hasFocus);

        Icon icon = modelItem.getIcon();

        setIcon(icon);

        // Disabled test steps, cases and suites and items whose license check fails are drawn
        // greyed out; everything else is enabled again, since this label is reused across rows.
        if (modelItem instanceof TestStep && ((TestStep) modelItem).isDisabled()) {
            setEnabled(false);
        } else if (modelItem instanceof TestCase && ((TestCase) modelItem).isDisabled()) {
            setEnabled(false);
        } else if (modelItem instanceof TestSuite && ((TestSuite) modelItem).isDisabled()) {
            setEnabled(false);
        } else if (modelItem instanceof Licensed && !((Licensed) modelItem).isLicenseOk()) {
            setEnabled(false);
        } else {
            setEnabled(true);
        }

        // Projects and project top items use the semibold font and all other nodes the regular
        // one, both 13 points.
        if (modelItem instanceof ProjectTopModelItem || modelItem instanceof Project) {
            setFont(topLevelNodeFont);
        } else {
            setFont(ordinalNodeFont);
        }

        String toolTipText = tree.getToolTipText();
        // With no tree tooltip set, the item's description is used, or its name when the
        // description is null or blank; text that still has a newline after trimming is converted
        // to HTML so it shows on several lines.
        if (toolTipText == null) {
            String description = modelItem.getDescription();
            if (description == null || description.trim().length() == 0) {
                description = modelItem.getName();
            }

            if (description != null && description.trim().indexOf('\n') > 0) {
                description = SoapUITools.convertToHtml(description);
            }

            setToolTipText(description);
        } else {
            // A tooltip text set on the tree wins for every row; an empty string becomes null,
            // which shows no tooltip.
            setToolTipText(toolTipText.length() > 0 ? toolTipText : null);
        }

        updateColors(rowIdx, isSelected, treeNode, hasFocus);
        return this;
    }

    /**
     * Returns true and sets the root-selected foreground only when this row is a Project and is
     * the same instance as the project owning the last selected node; otherwise it changes nothing
     * and returns false.
     */
    private boolean updateCurrentProjectColor(Object treeNode) {
        ModelItem projectToUpdate = ((SoapUITreeNode) treeNode).getModelItem();
        if (!(projectToUpdate instanceof Project)) {
            return false;
        }

        SoapUITreeNode selectedNode = (SoapUITreeNode) tree.getLastSelectedPathComponent();
        if (selectedNode == null) {
            return false;
        }

        Project selectedItemProject = ModelSupport.getModelItemProject(selectedNode.getModelItem());
        if (selectedItemProject == projectToUpdate) {
            setForeground(GlobalStyles.TreeStyle.SELECTED_ROOT_FOREGROUND_COLOR);
            return true;
        }

        return false;
    }

    private void updateColors(int rowIdx, boolean isSelected, Object value, boolean isFocused) {
        Color foregroundColor;
        Color backgroundColor;

        // Hover is checked before selection, so a hovered row keeps hover colours even while it is
        // selected; selected rows use the inactive pair when the row does not have focus.
        if (tree.getHoverRow() == rowIdx) {
            foregroundColor = GlobalStyles.TreeNodeStyle.HOVER_FOREGROUND_COLOR;
            backgroundColor = GlobalStyles.TreeNodeStyle.HOVER_BACKGROUND_COLOR;
        } else if (isSelected) {
            if (isFocused) {
                foregroundColor = GlobalStyles.TreeNodeStyle.SELECTED_FOREGROUND_COLOR;
                backgroundColor = GlobalStyles.TreeNodeStyle.SELECTED_BACKGROUND_COLOR;
            } else {
                foregroundColor = GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_FOREGROUND_COLOR;
                backgroundColor = GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_BACKGROUND_COLOR;
            }
        } else {
            foregroundColor = GlobalStyles.TreeNodeStyle.FOREGROUND_COLOR;
            backgroundColor = GlobalStyles.TreeStyle.BACKGROUND_COLOR;
        }

        // The project highlight replaces only the foreground; the background still follows hover
        // or selection state.
        if (!updateCurrentProjectColor(value)) {
            setForeground(foregroundColor);
        }

        setBackground(backgroundColor);
    }

    public static class TreeIcons {
        /**
         * Icons are loaded once when this nested class is first used and shared by all renderers.
         */
        public static final ImageIcon QUICK_ACTION_ICON_BARS_DEFAULT = UISupport.createImageIcon("/navigator_action_bars.png");
        public static final ImageIcon QUICK_ACTION_ICON_BARS_HOVERED = UISupport.createImageIcon("/navigator_action_bars_hovered.png");
        public static final ImageIcon QUICK_ACTION_ICON_PLUS_DEFAULT = UISupport.createImageIcon("/navigator_action_plus.png");
        public static final ImageIcon QUICK_ACTION_ICON_PLUS_HOVERED = UISupport.createImageIcon("/navigator_action_plus_hovered.png");
    }
}
