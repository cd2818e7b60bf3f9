package com.welvitro.ready.ui.style;

import java.awt.Color;

/**
 * Colors and style values shared by the desktop views. The current theme writes them (see ThemeUtils), so each
 * view reads the value of the theme in force when it paints.
 */
public class GlobalStyles {
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private static final Color DEFAULT_BORDER_COLOR = new Color(216, 221, 228);

    private static Color defaultPanelBackgroundColor = Color.WHITE;
    private static Color emptyPanelBackgroundColor = Color.WHITE;
    private static Color activeBackgroundColor = new Color(255, 251, 221);
    private static Color toolbarBackgroundColor = new Color(245, 246, 248);
    private static Color defaultFontColor = Color.BLACK;
    private static Color defaultSelectedColor = new Color(154, 230, 255);

    public static void setDefaultPanelBackgroundColor(Color color) {
        defaultPanelBackgroundColor = color;
    }

    public static void setEmptyPanelBackgroundColor(Color color) {
        emptyPanelBackgroundColor = color;
    }

    public static void setActiveBackgroundColor(Color color) {
        activeBackgroundColor = color;
    }

    public static void setToolbarBackgroundColor(Color color) {
        toolbarBackgroundColor = color;
    }

    public static void setDefaultFontColor(Color color) {
        defaultFontColor = color;
    }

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

    public static class Common {
        public static Color BACKGROUND_COLOR;
        public static Color BACKGROUND_HOVERED_COLOR;
        public static Color BACKGROUND_SELECTED_COLOR;
        public static Color BACKGROUND_SELECTED_PANEL_COLOR;
        public static Color BACKGROUND_DISABLED_COLOR;
        public static Color ENABLED_TEXT_COLOR;
        public static Color INSPECTOR_HEADER_BACKGROUND;
        public static Color BORDER_COLOR_SELECTED;
        public static Color LIGHT_BORDER_COLOR;
        public static Color SOAPUI_THEME_BACKGROUND_COLOR;
        public static Color TEXT_FIELD_BACKGROUND;
        public static Color EXTERNAL_LINK_FOREGROUND;
        public static Color HELP_LINK_PANEL_BORDER;
    }

    public static class Text {
        public static Color HEADER_COLOR;
    }

    public static class Dialog {
        public static Color DARK_BACKGROUND_COLOR;
    }

    public static class TextField {
        public static Color ENABLED_COLOR;
    }

    public static class ComboBox {
        public static Color ENABLED_COLOR;
        public static Color BACKGROUND_HOVERED_COLOR;
        public static Color FOREGROUND_HOVERED_COLOR;
        public static Color SELECTED_COLOR;
        public static Color FOREGROUND_COLOR;
        public static Color BORDER_COLOR;
        public static Color DISABLED_BACKGROUND_COLOR;
        public static Color HOVERED_COLOR;
    }

    public static class CheckBoxes {
        public static Color BACKGROUND_COLOR;
    }

    public static class Toolbar {
        public static Color ENABLED_COLOR;
        public static Color ENABLED_TEXT_COLOR;
    }

    public static class Fonts {
        public static Color REGULAR_COLOR;
        public static Color LIGHT_COLOR;
        public static Color CONTROL_TITLE_COLOR;
        public static Color TITLE_COLOR;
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
    }

    public static class Assertion {
        public static Color VALID_STATUS_COLOR;
        public static Color FAILED_STATUS_COLOR;
        public static Color UNKNOWN_STATUS_COLOR;
    }

    public static class TabbedPaneControl {
        public static Color UNSELECTED_ITEM_BACKGROUND_COLOR;
    }

    public static class KafkaMessagePanel {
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
        public static String TILE_BACKGROUND;
    }

    public static class RefactoringDefinition {
        public static Color TITLE_FOREGROUND;
        public static Color COLOR_OK;
    }
}
