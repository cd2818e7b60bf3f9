/*
 * Holds the desktop's styling as static state: private colours behind setters and getters, public
 * mutable colour fields grouped in nested classes, and factories for fonts, a fill layout and two
 * ready-made panels. Fields with an initialiser start at a fixed colour; the others stay null
 * until something assigns them. Nothing is synchronised or copied, so a setter's value reaches
 * only code that reads the getter after the call, and a colour already applied to a component
 * stays until that component reads it again. Several getters come in pairs, with and without the
 * get prefix, that return the same field.
 */
package com.welvitro.ready.ui.style;

import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Colors and style values shared by the desktop views. The current theme writes them (see ThemeUtils), so each
 * view reads the value of the theme in force when it paints.
 */
public class GlobalStyles {
    /**
     * Alpha 0 makes this fully transparent whatever its RGB; getTransparent returns this one
     * shared instance.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    /**
     * Final, so every theme sees the same value, and several nested-class fields (Common,
     * CheckBoxes) are initialised to this same instance when the class loads.
     */
    private static final Color DEFAULT_BORDER_COLOR = new Color(216, 221, 228);

    /**
     * The six colours below start with light-theme values and are replaced only through their
     * setters; each setter stores the argument as given, null included.
     */
    private static Color defaultPanelBackgroundColor = Color.WHITE;
    private static Color emptyPanelBackgroundColor = Color.WHITE;
    private static Color activeBackgroundColor = new Color(255, 251, 221);
    private static Color toolbarBackgroundColor = new Color(245, 246, 248);
    private static Color defaultFontColor = Color.BLACK;
    private static Color defaultSelectedColor = new Color(154, 230, 255);
    /**
     * Unlike its neighbours this is final with no setter, so hints read the same grey in every
     * theme; both subtle-information getters and createEmptyMessage use it.
     */
    private static final Color SUBTLE_INFORMATION_COLOR = new Color(128, 128, 128);

    /**
     * Read back by both defaultPanelBackgroundColor and getDefaultPanelBackgroundColor.
     */
    public static void setDefaultPanelBackgroundColor(Color color) {
        defaultPanelBackgroundColor = color;
    }

    /**
     * Read only by createEmptyMessage when it builds a panel, so panels made before the call keep
     * the old background.
     */
    public static void setEmptyPanelBackgroundColor(Color color) {
        emptyPanelBackgroundColor = color;
    }

    /**
     * Read back through getActiveBackgroundColor; no other method here uses it.
     */
    public static void setActiveBackgroundColor(Color color) {
        activeBackgroundColor = color;
    }

    /**
     * Gray for hints and secondary information.
     */
    public static Color subtleInformationColor() {
        return SUBTLE_INFORMATION_COLOR;
    }

    /**
     * Same constant as subtleInformationColor; the two names are interchangeable.
     */
    public static Color getSubtleInformationColor() {
        return SUBTLE_INFORMATION_COLOR;
    }

    public static Color getActiveBackgroundColor() {
        return activeBackgroundColor;
    }

    /**
     * No getter carries this name: buttonBackgroundColor returns the field, so changing the
     * toolbar colour changes button backgrounds too.
     */
    public static void setToolbarBackgroundColor(Color color) {
        toolbarBackgroundColor = color;
    }

    public static void setDefaultFontColor(Color color) {
        defaultFontColor = color;
    }

    /**
     * Read by both getDefaultSelectedColor and defaultSelectedColor.
     */
    public static void setDefaultSelectedColor(Color color) {
        defaultSelectedColor = color;
    }

    public static Color getDefaultFontColor() {
        return defaultFontColor;
    }

    public static Color getDefaultSelectedColor() {
        return defaultSelectedColor;
    }

    public static Color defaultSelectedColor() {
        return defaultSelectedColor;
    }

    public static Color getDefaultBorderColor() {
        return DEFAULT_BORDER_COLOR;
    }

    public static Color getTransparent() {
        return TRANSPARENT;
    }

    /**
     * Returned through defaultBorderArc; final, so every theme draws the same arc.
     */
    private static final int DEFAULT_BORDER_ARC = 6;

    public static Color defaultPanelBackgroundColor() {
        return defaultPanelBackgroundColor;
    }

    public static Color getDefaultPanelBackgroundColor() {
        return defaultPanelBackgroundColor;
    }

    public static Color defaultBorderColor() {
        return DEFAULT_BORDER_COLOR;
    }

    public static Color buttonBackgroundColor() {
        return toolbarBackgroundColor;
    }

    /**
     * The arc of the rounded borders of buttons, fields and combo boxes.
     */
    public static int defaultBorderArc() {
        return DEFAULT_BORDER_ARC;
    }

    /**
     * One cell that fills the whole container, with no insets.
     */
    public static MigLayout growFillLayout() {
        // fill makes the grid take the whole container, ins 0 removes the insets, and [grow, fill]
        // for both the column and the row lets the one cell grow and stretch its component. A new
        // layout is built on each call, so each container gets its own.
        return new MigLayout("fill, ins 0", "[grow, fill]", "[grow, fill]");
    }

    /**
     * Each font method calls FontFactory on every call and keeps nothing here, so callers that
     * want one shared font must hold it themselves.
     */
    public static Font regularFont() {
        return FontFactory.createRegular();
    }

    public static Font regularBoldFont() {
        return FontFactory.createBold();
    }

    public static Color defaultDisabledBackgroundColor() {
        // Falls back to a fixed colour, decoded anew on each call, while no theme has assigned
        // Common.BACKGROUND_DISABLED_COLOR; once it is set, its value wins.
        return Common.BACKGROUND_DISABLED_COLOR != null ? Common.BACKGROUND_DISABLED_COLOR : Color.decode("#E8EBEF");
    }

    public static Font bigTitleFont() {
        // Sizes go straight to FontFactory: 20 for big titles, 14 for subtitles, 11 for subtext;
        // titleFont and the selector title use 16.
        return FontFactory.createSemibold(20);
    }

    public static Font subTitleFont() {
        return FontFactory.createSemibold(14);
    }

    public static Font subtextFont() {
        return FontFactory.createRegular(11);
    }

    /**
     * The body of a selector box: its title and description on top, the select button at the bottom.
     */
    public static Component makeSelectorButton(JComponent selector, String title, String description, Component button) {
        // The panel takes the selector's background at this moment; a later change to the
        // selector's background does not follow, and selector is read for nothing else.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(selector.getBackground());
        // One-pixel line on all four sides in the shared border colour.
        panel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, defaultBorderColor()));
        // The vertical gap of Gap.HALF, 4 px, separates the title above from the description
        // below.
        JPanel text = new JPanel(new BorderLayout(0, Gap.HALF));
        // Transparent so the outer panel's copied background shows through the text area.
        text.setOpaque(false);
        // Gap.DOUBLE pads the text 16 px on each side; the button below sits outside this padding
        // and spans the full width.
        text.setBorder(BorderFactory.createEmptyBorder(Gap.DOUBLE, Gap.DOUBLE, Gap.DOUBLE, Gap.DOUBLE));
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(FontFactory.createSemibold(16));
        text.add(titleLabel, BorderLayout.NORTH);
        // Wrapping in html lets the JLabel break long descriptions into lines; the description is
        // inserted as is, so any markup in it is rendered rather than shown.
        text.add(new JLabel("<html>" + description + "</html>"), BorderLayout.CENTER);
        panel.add(text, BorderLayout.CENTER);
        // BorderLayout gives the button its preferred height and the text the remaining height.
        panel.add(button, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * A panel with one message, greyed and centred, shown where a view has nothing to list.
     */
    public static JPanel createEmptyMessage(String message) {
        // [center] for the single column and row centres the label both ways, with fill stretching
        // the grid over the panel.
        JPanel panel = new JPanel(new MigLayout("fill, ins 0", "[center]", "[center]"));
        // Read at creation, so a later setEmptyPanelBackgroundColor does not repaint existing
        // empty panels.
        panel.setBackground(emptyPanelBackgroundColor);
        JLabel label = new JLabel(message);
        // Fixed grey, independent of the theme's default font colour.
        label.setForeground(SUBTLE_INFORMATION_COLOR);
        panel.add(label);
        return panel;
    }

    public static Font titleFont() {
        return FontFactory.createSemibold(16);
    }

    /**
     * Spaces between components, in pixels.
     */
    public static class Gap {
        /**
         * Each step adds HALF: 0, 4, 8, 12, 16, 20; for example BASE_AND_HALF is 8 + 4 = 12.
         */
        public static final int NONE = 0;
        public static final int HALF = 4;
        public static final int BASE = 8;
        public static final int BASE_AND_HALF = 12;
        public static final int DOUBLE = 16;
        public static final int DOUBLE_AND_HALF = 20;
    }

    public static class BaseDialog {
        /**
         * Width 90 and height 28 pixels for dialog buttons.
         */
        public static final Dimension BASE_BUTTON_DIMENSION = new Dimension(90, 28);
    }

    /**
     * Like the nested classes below, holds public non-final fields that theme code assigns
     * directly; fields with no initialiser are null until then, so readers that skip a null check
     * depend on a theme having run.
     */
    public static class Common {
        public static Color HORIZONTAL_LINE_COLOR = DEFAULT_BORDER_COLOR;
        public static Color SPLIT_PANE_BORDER_COLOR = DEFAULT_BORDER_COLOR;
        public static Color BACKGROUND_COLOR;
        public static Color BACKGROUND_HOVERED_COLOR;
        public static Color BACKGROUND_SELECTED_COLOR;
        public static Color BACKGROUND_SELECTED_PANEL_COLOR;
        /**
         * The only field here that a method of this class reads with a null fallback, in
         * defaultDisabledBackgroundColor.
         */
        public static Color BACKGROUND_DISABLED_COLOR;
        public static Color ENABLED_TEXT_COLOR;
        public static Color INSPECTOR_HEADER_BACKGROUND;
        public static Color BORDER_COLOR_SELECTED;
        public static Color LIGHT_BORDER_COLOR;
        public static Color SOAPUI_THEME_BACKGROUND_COLOR;
        public static Color TEXT_FIELD_BACKGROUND;
        public static Color EXTERNAL_LINK_FOREGROUND;
        public static Color HELP_LINK_PANEL_BORDER;
        /**
         * Starts at the shared default border, as do HORIZONTAL_LINE_COLOR and
         * SPLIT_PANE_BORDER_COLOR; reassigning one leaves the others unchanged.
         */
        public static Color BORDER_COLOR = DEFAULT_BORDER_COLOR;
    }

    public static class Text {
        public static Color HEADER_COLOR;
    }

    public static class Dialog {
        public static Color DARK_BACKGROUND_COLOR;
        public static Color DIALOG_BACKGROUND_COLOR = Color.WHITE;
    }

    public static class TextField {
        public static Color BORDER_COLOR = Color.decode("#8E99AB");
        public static Color BORDER_COLOR_ACTIVE = Color.decode("#0A7C8C");
        /**
         * Same hex text as the fallback in defaultDisabledBackgroundColor, but a separate field
         * that method never reads.
         */
        public static Color DISABLED_COLOR = Color.decode("#E8EBEF");
        public static Color ENABLED_COLOR;
    }

    public static class ComboBox {
        public static Color DISABLED_TEXT_COLOR = Color.decode("#A5AFBE");
        public static Color DISABLED_BORDER_COLOR = Color.decode("#D8DDE4");
        public static Color TEXT_COLOR = Color.decode("#1F2834");
        public static Color ENABLED_COLOR;
        public static Color BACKGROUND_HOVERED_COLOR;
        public static Color FOREGROUND_HOVERED_COLOR;
        public static Color SELECTED_COLOR;
        public static Color FOREGROUND_COLOR;
        public static Color BORDER_COLOR;
        public static Color DISABLED_BACKGROUND_COLOR;
        public static Color HOVERED_COLOR;
        public static Color TABLE_COMBOBOX_BACKGROUND_HOVERED_COLOR = Color.decode("#EAF7F9");
    }

    public static class CheckBoxes {
        public static Color BACKGROUND_COLOR;
        public static Color BORDER_COLOR = DEFAULT_BORDER_COLOR;
    }

    public static class Toolbar {
        public static Color ENABLED_COLOR;
        public static Color ENABLED_TEXT_COLOR;
    }

    public static class Fonts {
        /**
         * Same hex text as ComboBox.DISABLED_TEXT_COLOR, decoded separately: equal colours in two
         * independent fields.
         */
        public static Color DISABLE_TEXT_COLOR = Color.decode("#A5AFBE");
        public static Color SUB_TITLE_COLOR = Color.decode("#5E6B7E");
        public static Color REGULAR_COLOR;
        public static Color LIGHT_COLOR;
        public static Color CONTROL_TITLE_COLOR;
        public static Color TITLE_COLOR;

        /**
         * Plain delegate; with 11 it makes the same call as subtextFont.
         */
        public static Font createRegular(int size) {
            return FontFactory.createRegular(size);
        }
    }

    public static class Table {
        public static Color HEADER_ALT_BACKGROUND_COLOR;
        public static Color HEADER_BACKGROUND_COLOR;
        public static Color HOVERED_BACKGROUND_COLOR;
        public static Color LOCKED_HOVERED_BACKGROUND_COLOR;
        public static Color SELECTED_BACKGROUND_COLOR;
        public static Color EDITED_BACKGROUND_COLOR;
        public static Color FOREGROUND_COLOR;
        public static Color HOVERED_FOREGROUND_COLOR;
        public static Color EDITED_FOREGROUND_COLOR;
        public static Color BACKGROUND_COLOR;
        public static Color LOCKED_BACKGROUND_COLOR;
        /**
         * The int constructor reads the value as 0xRRGGBB and sets alpha to 255.
         */
        public static Color GRID_COLOR = new Color(0xE1E4E8);
        /**
         * Zero-size dimension under a final reference, unlike the reassignable colour fields
         * around it.
         */
        public static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);
    }

    public static class TreeStyle {
        public static Color OUTER_BORDER_COLOR;
        public static Color BACKGROUND_COLOR;
        public static Color BORDER_COLOR;
        public static Color SELECTED_ROOT_FOREGROUND_COLOR;
    }

    public static class TreeNodeStyle {
        public static Color FOREGROUND_COLOR;
        public static Color SEPARATOR_COLOR;
        public static Color HOVER_FOREGROUND_COLOR;
        public static Color HOVER_BACKGROUND_COLOR;
        public static Color SELECTED_FOREGROUND_COLOR;
        public static Color SELECTED_BACKGROUND_COLOR;
        public static Color INACTIVE_SELECTED_FOREGROUND_COLOR;
        public static Color INACTIVE_SELECTED_BACKGROUND_COLOR;
    }

    public static class NavigatorStyle {
        public static Color HEADER_BACKGROUND_COLOR;
    }

    public static class NavigatorWithSearchBar {
        public static Color BACKGROUND_COLOR;
    }

    public static class SplitPane {
        public static Color DEFAULT_BACKGROUND_COLOR;
    }

    public static class SearchField {
        public static Color BORDER_COLOR;
        public static Color PLACEHOLDER_TEXT_COLOR;
    }

    public static class Borders {
        public static Color ENABLED_COLOR;
        public static Color HOVERED_COLOR;
        public static Color DEFAULT_COLOR;
        public static Color SELECTED_COLOR;
    }

    public static class Button {
        public static Color ENABLED_COLOR_WHITE;
        public static Color ENABLED_BORDER_COLOR_WHITE;
        public static Color ENABLED_TEXT_COLOR_WHITE;
        public static Color DISABLED_COLOR;
        public static Color DISABLED_BORDER_COLOR;
        public static Color DISABLED_TEXT_COLOR;
        public static Color HOVERED_COLOR_WHITE;
        public static Color HOVERED_BORDER_COLOR_WHITE;
        public static Color HOVERED_TEXT_COLOR_WHITE;
        public static Color DISABLED_COLOR_USUAL;
        public static Color DISABLED_BORDER_COLOR_USUAL;
        public static Color DISABLED_TEXT_COLOR_USUAL;
        public static Color DISABLED_COLOR_PRIMARY;
        public static Color DISABLED_BORDER_COLOR_PRIMARY;
        public static Color DISABLED_TEXT_COLOR_PRIMARY;
        public static Color ENABLED_COLOR_USUAL;
        public static Color HOVERED_WHITE_BUTTON_COLOR;
        public static Color HOVERED_WHITE_BUTTON_TEXT;
        public static Color HOVERED_COLOR_PRIMARY;
        public static Color HOVERED_BORDER_COLOR_PRIMARY;
        public static Color HOVERED_TEXT_COLOR_PRIMARY;
        /**
         * Link colours start with fixed values; the other Button fields stay null until a theme
         * assigns them.
         */
        public static Color LINK_COLOR = new Color(0, 122, 204);
        public static Color LINK_HOVERED_COLOR = new Color(0, 90, 158);
    }

    public static class Assertion {
        public static Color VALID_STATUS_COLOR;
        public static Color FAILED_STATUS_COLOR;
        public static Color UNKNOWN_STATUS_COLOR;
    }

    public static class TabbedPaneControl {
        public static Color HEADER_BACKGROUND_COLOR = Color.decode("#F5F6F8");
        public static Color HOVER_ITEM_TEXT_COLOR = Color.decode("#1F2834");
        public static Color HOVER_ITEM_BORDER_COLOR = Color.decode("#8E99AB");
        public static Color UNSELECTED_ITEM_BACKGROUND_COLOR;
    }

    public static class KafkaMessagePanel {
        public static Color HOVERED_MESSAGE_TITLE_COLOR = Color.decode("#0A7C8C");
        public static Color HEADER_TITLE_COLOR;
        public static Color MESSAGE_TITLE_COLOR;
    }

    public static class KafkaRSyntaxArea {
        public static Color BACKGROUND_COLOR;
        public static Color FOREGROUND_COLOR;
        public static Color CARET_COLOR;
        public static Color MATCHED_BRACKET_BORDER_COLOR;
        public static Color CURRENT_LINE_COLOR;
        public static Color MATCHED_BRACKET_BG_COLOR;
        public static Color SELECTION_COLOR;
        public static Color SCHEME_LITERAL_STRING_COLOR;
        public static Color SCHEME_LITERAL_NUMBER_COLOR;
        public static Color SCHEME_VARIABLE_COLOR;
        public static Color SCHEME_ERROR_COLOR;
        public static Color SCHEME_SEPARATOR;
    }

    public static class MenuItems {
        public static Color MAINMENU_FOREGROUND;
        public static Color BACKGROUND;
        public static Color FOREGROUND;
        public static Color SELECTION_BACKGROUND;
        public static Color SELECTION_FOREGROUND;
        public static Color DISABLED_FOREGROUND;
    }

    public static class AutomationPanel {
        public static Color PANEL_BACKGROUND_COLOR;
    }

    public static class Wizard {
        /**
         * White until reassigned; the other Wizard fields start null.
         */
        public static Color BACKGROUND_COLOR = Color.WHITE;
        public static Color COMMON_ASSERTION_ITEM_BACKGROUND;
        public static Color SELECTOR_BACKGROUND;
        public static Color SELECTOR_BORDER_COLOR;
        public static Color HEADER_COLOR;
        public static Color SELECT_BUTTON_BACKGROUND_COLOR;
        public static Color SELECT_BUTTON_FOREGROUND_COLOR;
        public static Color SELECT_BUTTON_HOVERED_BACKGROUND_COLOR;
        public static Color SELECT_BUTTON_HOVERED_FOREGROUND_COLOR;
        public static Color SELECT_BUTTON_BORDER_COLOR;
        public static Color SELECT_BUTTON_HOVERED_BORDER_COLOR;
    }

    public static class ManageResourcesDialog {
        public static Color BACKGROUND_COLOR;
    }

    public static class ProgressBar {
        public static Color FOREGROUND;
        public static Color BACKGROUND;
    }

    public static class DescriptionPanel {
        public static Color BACKGROUND_COLOR;
    }

    public static class Dashboard {
        /**
         * A String rather than a Color, unlike every other field in these nested classes.
         */
        public static String TILE_BACKGROUND;
    }

    public static class RefactoringDefinition {
        public static Color TITLE_FOREGROUND;
        public static Color COLOR_OK;
    }

    public static class AddFlyoutMenu {
        public static Color HEADER_TEXT_COLOR = Color.decode("#7B899E");
    }

    /**
     * Its colours and font are final constants, so theme changes do not reach them.
     */
    public static class ReadyApiStyles {
        public static class Colors {
            public static final Color DISABLED_BUTTON = new Color(204, 204, 204);
            public static final Color EDITOR_RUN_BUTTON_HIGHLIGHTED_COLOR = new Color(61, 170, 89);
        }

        /**
         * A different class from GlobalStyles.Fonts despite the shared simple name; refer to it
         * qualified to pick the right one.
         */
        public static class Fonts {
            /** The font of small buttons (its name is taken, the size set by the button). */
            public static final Font SMALL = FontFactory.createRegular(11);
        }
    }
}
