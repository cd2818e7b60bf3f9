/*
 * Holds the layout numbers, colors, HTML label templates and icons shared by the merge conflict
 * trees and their row renderer. Every member is a public static final constant, so the values are
 * fixed when the class loads and each icon is created once from its classpath resource.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts.trees.component;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.ImageIcon;

public class MergeConflictTreeProperties {
    /**
     * -1 lies below every valid row index, so it can serve as a no-row marker.
     */
    public static final int INCORRECT_ROW_INDEX = -1;
    public static final int MERGE_TREE_ROW_HEIGHT = 24;
    public static final int TREE_LEFT_MARGIN = 26;
    public static final int TREE_RIGHT_MARGIN = 26;

    public static final Color DEFAULT_BACKGROUND_COLOR = GlobalStyles.TreeStyle.BACKGROUND_COLOR;
    public static final Color DEFAULT_BORDER_COLOR = new Color(182, 190, 203);
    /**
     * Alpha 0: the renderer uses it as the fill of rows that are neither hovered, selected nor
     * conflicts, so the tree background shows through.
     */
    public static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    public static final Color FOREGROUND_COLOR = new Color(31, 40, 52);
    public static final Color HOVER_ROW_BACKGROUND_COLOR = GlobalStyles.TreeNodeStyle.HOVER_BACKGROUND_COLOR;
    public static final Color HOVER_FOREGROUND_COLOR = new java.awt.Color(31, 40, 52);
    public static final Color SELECTED_ROW_FOREGROUND_COLOR = new Color(31, 40, 52);
    /**
     * Same as the default background, so a selected row stands out by its border and text color
     * rather than by its fill.
     */
    public static final Color SELECTED_ROW_BACKGROUND_COLOR = DEFAULT_BACKGROUND_COLOR;
    public static final Color INACTIVE_SELECTED_ROW_FOREGROUND_COLOR = new Color(62, 80, 104);
    public static final Color INACTIVE_SELECTED_ROW_BACKGROUND_COLOR = DEFAULT_BACKGROUND_COLOR;
    public static final int SELECTED_ROW_BORDER_THICK = 2;
    public static final Color SELECTED_ROW_BORDER_COLOR = new Color(31, 40, 52);
    public static final Color INACTIVE_SELECTED_ROW_BORDER_COLOR = new java.awt.Color(182, 190, 203);
    /**
     * Background fills for conflict rows, one per source tree.
     */
    public static final Color LOCAL_CONFLICT_ROW_BACKGROUND_COLOR = new Color(209, 222, 243);
    public static final Color REMOTE_CONFLICT_ROW_BACKGROUND_COLOR = new Color(248, 235, 251);
    public static final Color BASE_CONFLICT_ROW_BACKGROUND_COLOR = new Color(245, 246, 248);
    /**
     * Despite the names, the renderer applies these three colors as the text color of result-tree
     * rows, chosen by node state.
     */
    public static final Color RESULT_ADDED_ROW_BACKGROUND_COLOR = new Color(44, 177, 74);
    public static final Color RESULT_REMOVED_ROW_BACKGROUND_COLOR = new Color(235, 33, 37);
    public static final Color RESULT_MODIFY_ROW_BACKGROUND_COLOR = new Color(81, 92, 102);

    /**
     * Filled with String.format: a label "name" becomes "<html><strike>name</strike></html>",
     * which Swing renders struck through; the modify template renders the label in italics
     * instead.
     */
    public static final String RESULT_REMOVED_TEXT_TEMPLATE = "<html><strike>%s</strike></html>";
    public static final String RESULT_MODIFY_TEXT_TEMPLATE = "<html><em>%s</em></html>";

    public static final ImageIcon ICON_MERGE_CONFLICT = UISupport.createImageIcon("/icon-merge-conflict.svg");
    public static final ImageIcon ICON_MERGE_LEFT_DEFAULT = UISupport.createImageIcon("/icon-merge-left-default.svg");
    public static final ImageIcon ICON_MERGE_LEFT_ACTIVE = UISupport.createImageIcon("/icon-merge-left-active.svg");
    public static final ImageIcon ICON_MERGE_LEFT_DISABLE = UISupport.createImageIcon("/icon-merge-left-disable.svg");

    public static final ImageIcon ICON_MERGE_RIGHT_DEFAULT = UISupport.createImageIcon("/icon-merge-right-default.svg");
    public static final ImageIcon ICON_MERGE_RIGHT_ACTIVE = UISupport.createImageIcon("/icon-merge-right-active.svg");
    public static final ImageIcon ICON_MERGE_RIGHT_DISABLE = UISupport.createImageIcon("/icon-merge-right-disable.svg");

    public static final int ACTION_ICON_SIDE = 14;
    public static final int ACTION_ICON_HORIZONTAL_OFFSET = 5;
    public static final int ACTION_ICON_VERTICAL_OFFSET = 5;
    public static final int MERGE_ICON_VERTICAL_OFFSET = 4;
}
