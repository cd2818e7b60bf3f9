package com.welvitro.readyapi.integrations.vcs.git.ui.dialogs.merge.conflicts;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.ImageIcon;

/**
 * Sizes, colors and icons used by the merge conflicts dialog.
 */
public class MergeConflictsDialogProperties {
    /**
     * Pixel sizes of the dialog. The minimum of 800x600 sits below the default of 1091x869, so
     * keep each MINIMUM_* value no larger than its DEFAULT_* partner.
     */
    public static final int DEFAULT_DIALOG_WIDTH = 1091;
    public static final int DEFAULT_DIALOG_HEIGHT = 869;
    public static final int MINIMUM_DIALOG_WIDTH = 800;
    public static final int MINIMUM_DIALOG_HEIGHT = 600;

    /**
     * Border thickness in pixels, paired with DEFAULT_BORDER_COLOR.
     */
    public static final int DEFAULT_BORDER_THICK = 1;
    /**
     * PropertyPanel draws its left, right and bottom edges in this color.
     */
    public static final Color DEFAULT_BORDER_COLOR = new java.awt.Color(216, 221, 228);

    /**
     * Title font size in points, with its text color and panel background below.
     */
    public static final int TREES_PANEL_TITLE_TEXT_SIZE = 14;
    public static final Color TREES_PANEL_TITLE_TEXT_COLOR = new Color(153, 163, 180);
    public static final Color TREES_PANEL_BACKGROUND = Color.WHITE;
    /**
     * Paddings and gaps of the trees panel, in pixels.
     */
    public static final int TREES_PANEL_BORDER_OFFSET = 20;
    public static final int TREES_PANEL_HORIZONTAL_GAP = 8;
    public static final int TREES_PANEL_VERTICAL_GAP = 8;

    /**
     * Height of the properties window, in pixels.
     */
    public static final int PROPERTIES_WINDOW_HEIGHT = 113;

    /**
     * Same 68 px as DIALOG_ACTION_PANEL_HEIGHT. The two bars only stay the same height while these
     * values are equal.
     */
    public static final int TREE_ACTIONS_PANEL_HEIGHT = 68;
    /**
     * Taken from GlobalStyles rather than fixed here, so it follows the shared dialog style.
     */
    public static final Color TREE_ACTION_PANEL_BACKGROUND = GlobalStyles.Dialog.DARK_BACKGROUND_COLOR;
    public static final int TREE_ACTIONS_PANEL_BORDER_HEIGHT = 1;
    /**
     * Color of the 1-pixel line sized by TREE_ACTIONS_PANEL_BORDER_HEIGHT.
     */
    public static final Color TREE_ACTION_PANEL_BORER_COLOR = GlobalStyles.Common.HORIZONTAL_LINE_COLOR;
    public static final int TREE_ACTION_PANEL_HORIZONTAL_GAP = 8;
    /**
     * Wider than the regular 8 px gap: 64 px between the two action groups.
     */
    public static final int TREE_ACTION_PANEL_HORIZONTAL_MIDDLE_GAP = 64;
    public static final int TREE_ACTION_PANEL_BORDER_OFFSET = 19;
    /**
     * Pixel offsets between the navigation icons, and between text and icon.
     */
    public static final int TREE_ACTION_PREVIOUS_NEXT_CONFLICTS_ICON_OFFSET = 8;
    public static final int TREE_ACTION_PANEL_TEXT_ICON_OFFSET = 12;

    public static final int DIALOG_ACTION_PANEL_HEIGHT = 68;
    public static final Color DIALOG_ACTION_PANEL_BACKGROUND = Color.WHITE;
    public static final int DIALOG_ACTION_PANEL_BORDER_OFFSET = 20;
    public static final int DIALOG_ACTION_PANEL_ACTIONS_HORIZONTAL_GAP = 8;
    /**
     * Same RGB (31, 40, 52) as FOREGROUND_COLOR in MergeConflictTreeProperties.
     */
    public static final Color DIALOG_ACTION_PANEL_LABEL_TEXT_COLOR = new java.awt.Color(31, 40, 52);
    public static final int DIALOG_ACTION_PANEL_LABEL_TEXT_SIZE = 14;

    /**
     * Icon for the "previous" navigation action.
     */
    public static final ImageIcon ICON_MERGE_PREVIOUS_DEFAULT = UISupport.createImageIcon("/icon-merge-previous.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_PREVIOUS_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_PREVIOUS_HOVER = UISupport.createImageIcon("/icon-merge-previous-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_PREVIOUS_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_PREVIOUS_DISABLE = UISupport.createImageIcon("/icon-merge-previous-disable.svg");

    /**
     * Icon for the "next" navigation action.
     */
    public static final ImageIcon ICON_MERGE_NEXT_DEFAULT = UISupport.createImageIcon("/icon-merge-next.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_NEXT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_HOVER = UISupport.createImageIcon("/icon-merge-next-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_NEXT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_DISABLE = UISupport.createImageIcon("/icon-merge-next-disable.svg");

    /**
     * Icon for the "merge all left" action.
     */
    public static final ImageIcon ICON_MERGE_ALL_LEFT_DEFAULT = UISupport.createImageIcon("/icon-merge-all-left-default.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_ALL_LEFT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_ALL_LEFT_HOVER = UISupport.createImageIcon("/icon-merge-all-left-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_ALL_LEFT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_ALL_LEFT_DISABLE = UISupport.createImageIcon("/icon-merge-all-left-disable.svg");

    /**
     * Icon for the "merge next left" action.
     */
    public static final ImageIcon ICON_MERGE_NEXT_LEFT_DEFAULT = UISupport.createImageIcon("/icon-mergenext-left-default.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_NEXT_LEFT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_LEFT_HOVER = UISupport.createImageIcon("/icon-mergenext-left-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_NEXT_LEFT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_LEFT_DISABLE = UISupport.createImageIcon("/icon-mergenext-left-disable.svg");

    /**
     * Icon for the "merge next right" action.
     */
    public static final ImageIcon ICON_MERGE_NEXT_RIGHT_DEFAULT = UISupport.createImageIcon("/icon-mergenext-right-default.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_NEXT_RIGHT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_RIGHT_HOVER = UISupport.createImageIcon("/icon-mergenext-right-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_NEXT_RIGHT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_NEXT_RIGHT_DISABLE = UISupport.createImageIcon("/icon-mergenext-right-disable.svg");

    /**
     * Icon for the "merge all right" action.
     */
    public static final ImageIcon ICON_MERGE_ALL_RIGHT_DEFAULT = UISupport.createImageIcon("/icon-merge-all-right-default.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_ALL_RIGHT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_ALL_RIGHT_HOVER = UISupport.createImageIcon("/icon-merge-all-right-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_ALL_RIGHT_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_ALL_RIGHT_DISABLE = UISupport.createImageIcon("/icon-merge-all-right-disable.svg");

    /**
     * Icon for the "undo" action.
     */
    public static final ImageIcon ICON_MERGE_UNDO_DEFAULT = UISupport.createImageIcon("/icon-merge-undo.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_UNDO_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_UNDO_HOVER = UISupport.createImageIcon("/icon-merge-undo-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_UNDO_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_UNDO_DISABLE = UISupport.createImageIcon("/icon-merge-undo-disable.svg");

    /**
     * Icon for the "redo" action.
     */
    public static final ImageIcon ICON_MERGE_REDO_DEFAULT = UISupport.createImageIcon("/icon-merge-redo.svg");
    /**
     * Hover variant of {@link #ICON_MERGE_REDO_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_REDO_HOVER = UISupport.createImageIcon("/icon-merge-redo-hover.svg");
    /**
     * Disabled variant of {@link #ICON_MERGE_REDO_DEFAULT}.
     */
    public static final ImageIcon ICON_MERGE_REDO_DISABLE = UISupport.createImageIcon("/icon-merge-redo-disable.svg");
}
