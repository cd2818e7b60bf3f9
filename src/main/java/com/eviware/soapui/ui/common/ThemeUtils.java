/*
 * Keeps a set of shared style colors and the Swing defaults table in step with the chosen light or
 * dark theme. A change to the theme setting makes initThemeColors run. So does an updatePrefs call
 * that finds isLightTheme's answer differs from the one recorded at the last apply.
 * initThemeColors rewrites the static color fields of GlobalStyles, derives a shared tail of
 * values from the base colors just chosen, and copies base text and background colors into
 * UIManager. The only state of its own is the recorded flag isLastThemeLight, which updatePrefs
 * reads to skip needless work. ThemeType holds the display strings the stored theme value is
 * compared against.
 */
package com.eviware.soapui.ui.common;

import com.eviware.soapui.model.settings.SettingsListener;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.style.DarkThemePalette;
import com.welvitro.ready.ui.style.DefaultThemePalette;
import com.welvitro.ready.ui.style.GlobalColors;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every member is static. Initializing the class runs the static block, which attaches the
 * settings listener once per class load.
 */
public class ThemeUtils {
    /**
     * Used only to note a theme reload triggered by a settings change.
     */
    private static final Logger log = LogManager.getLogger(ThemeUtils.class);
    /**
     * Light/dark answer captured by the latest initThemeColors run, and written nowhere else. It
     * starts false, so before any apply it reads as dark. updatePrefs compares it with the live
     * isLightTheme answer to decide whether to reapply.
     */
    private static boolean isLastThemeLight;

    static {
        // Reacts only to the theme key; changes to any other setting are ignored.
        SettingsListener settingsListener = new SettingsListener() {
            // A bulk reload of all settings does nothing here, so it does not reapply the theme;
            // callers can use updatePrefs(true) for that.
            @Override
            public void settingsReloaded() {
            }

            @Override
            public void settingChanged(String name, String newValue, String oldValue) {
                // Reapplies on any change of the theme key without comparing new and old values,
                // so switching Light to Auto still runs a full apply although both resolve to
                // light. The apply reads the theme back through isLightTheme rather than using
                // newValue.
                if (name.equals(UISettings.THEME)) {
                    log.info("Reloading theme...");
                    initThemeColors();
                }
            }
        };
        // Done in the static initializer, so listening begins the first time the class is
        // initialized, for example on the first updatePrefs or isLightTheme call. The listener is
        // held only by the settings object; this class keeps no reference to it.
        ApplicationEnvironment.getSettings().addSettingsListener(settingsListener);
    }

    /**
     * Reapplies colors only when forced or when the resolved answer differs from the recorded one.
     * Example: recorded false (dark) and isLightTheme() now true gives false != true, so
     * initThemeColors runs; with both true nothing happens. Because the flag starts false, a first
     * unforced call while dark is active finds no difference and applies nothing. When forced, the
     * || short-circuits and isLightTheme is not called here.
     */
    public static void updatePrefs(boolean forceReloadTheme) {
        if (forceReloadTheme || isLastThemeLight != isLightTheme()) {
            initThemeColors();
        }
    }

    /**
     * Suits callers that want a cheap repeatable refresh: with an unchanged theme, each call costs
     * only the isLightTheme lookup.
     */
    public static void updatePrefs() {
        updatePrefs(false);
    }

    /**
     * Writes the theme colors in a fixed order. It records the light/dark answer, fills the branch
     * for that answer, derives shared values from the Common fields the branch just set, then
     * pushes base colors into UIManager. Many assignments copy a field set a few lines earlier,
     * and a static field copy takes the reference as it stands at that moment. Moving a line above
     * the one it reads from would pick up the previous theme's value.
     */
    private static void initThemeColors() {
        // The branch below tests this recorded value instead of calling isLightTheme again, so one
        // apply cannot mix a light answer with a dark branch even if the setting changes mid-call.
        isLastThemeLight = isLightTheme();
        // Light branch: mostly fixed literal colors, with a few fields copied from ones set just
        // above.
        if (isLastThemeLight) {
            GlobalStyles.setDefaultPanelBackgroundColor(Color.WHITE);
            GlobalStyles.setEmptyPanelBackgroundColor(Color.WHITE);
            GlobalStyles.setActiveBackgroundColor(
                    new Color(255, 251, 221));
            GlobalStyles.setToolbarBackgroundColor(
                    new Color(245, 246, 248));
            GlobalStyles.setDefaultFontColor(Color.BLACK);
            GlobalStyles.setDefaultSelectedColor(new Color(154, 230, 255));

            GlobalStyles.Common.BACKGROUND_COLOR = Color.WHITE;
            // The hover, selected and selected-panel hex values here reappear as separate decode
            // calls in the ComboBox, Table and TreeNode lines below. They are not references to
            // these fields, so changing one line leaves the others as they were.
            GlobalStyles.Common.BACKGROUND_HOVERED_COLOR = Color.decode("#EAF7F9");
            GlobalStyles.Common.BACKGROUND_SELECTED_COLOR = Color.decode("#D9EEF1");
            GlobalStyles.Common.BACKGROUND_SELECTED_PANEL_COLOR = Color.decode("#EBFAFC");
            GlobalStyles.Common.BACKGROUND_DISABLED_COLOR = Color.decode("#E8EBEF");
            GlobalStyles.Common.ENABLED_TEXT_COLOR = Color.decode("#1F2834");
            GlobalStyles.Common.INSPECTOR_HEADER_BACKGROUND = new Color(255, 255, 255);
            GlobalStyles.Common.BORDER_COLOR_SELECTED = Color.decode("#7B899E");
            GlobalStyles.Common.LIGHT_BORDER_COLOR = Color.decode("#D8DDE4");

            GlobalStyles.Text.HEADER_COLOR = Color.decode("#707070");
            GlobalStyles.Dialog.DARK_BACKGROUND_COLOR = Color.decode("#F5F6F8");

            // Copies Common.BACKGROUND_COLOR as set a few lines up in this branch.
            GlobalStyles.TextField.ENABLED_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

            GlobalStyles.ComboBox.ENABLED_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.ComboBox.BACKGROUND_HOVERED_COLOR = Color.decode("#EAF7F9");
            GlobalStyles.ComboBox.FOREGROUND_HOVERED_COLOR = Color.decode("#00A0B4");
            GlobalStyles.ComboBox.SELECTED_COLOR = Color.decode("#D9EEF1");
            GlobalStyles.ComboBox.FOREGROUND_COLOR = Color.decode("#1F2834");
            GlobalStyles.ComboBox.BORDER_COLOR = Color.decode("#D8DDE4");

            GlobalStyles.CheckBoxes.BACKGROUND_COLOR = Color.WHITE;

            GlobalStyles.Toolbar.ENABLED_COLOR = Color.WHITE;

            GlobalStyles.Fonts.REGULAR_COLOR = Color.BLACK;
            GlobalStyles.Fonts.LIGHT_COLOR = Color.decode("#7B899E");

            GlobalStyles.Table.HEADER_ALT_BACKGROUND_COLOR = Color.decode("#E8EBEF");
            GlobalStyles.Table.HEADER_BACKGROUND_COLOR = Color.decode("#F5F6F8");
            GlobalStyles.Table.HOVERED_BACKGROUND_COLOR = Color.decode("#EAF7F9");
            // Locked rows take the hover color by reference at this point. Reassigning
            // HOVERED_BACKGROUND_COLOR later would not carry over to this copy.
            GlobalStyles.Table.LOCKED_HOVERED_BACKGROUND_COLOR = GlobalStyles.Table.HOVERED_BACKGROUND_COLOR;
            GlobalStyles.Table.SELECTED_BACKGROUND_COLOR = Color.decode("#D9EEF1");
            GlobalStyles.Table.EDITED_BACKGROUND_COLOR = Color.WHITE;
            GlobalStyles.Table.FOREGROUND_COLOR = Color.BLACK;
            // Hovered and edited foregrounds copy the plain table foreground just set, so all
            // three end up the same color in this theme.
            GlobalStyles.Table.HOVERED_FOREGROUND_COLOR = GlobalStyles.Table.FOREGROUND_COLOR;
            GlobalStyles.Table.EDITED_FOREGROUND_COLOR = GlobalStyles.Table.FOREGROUND_COLOR;

            GlobalStyles.TreeStyle.OUTER_BORDER_COLOR = new Color(142, 184, 207);
            GlobalStyles.TreeStyle.BACKGROUND_COLOR = new Color(255, 255, 255);
            GlobalStyles.TreeStyle.BORDER_COLOR = new Color(182, 190, 203);
            GlobalStyles.TreeStyle.SELECTED_ROOT_FOREGROUND_COLOR = new Color(0, 160, 180);

            GlobalStyles.TreeNodeStyle.FOREGROUND_COLOR = new Color(31, 40, 52);
            GlobalStyles.TreeNodeStyle.SEPARATOR_COLOR = new Color(216, 221, 228);
            GlobalStyles.TreeNodeStyle.HOVER_FOREGROUND_COLOR = new Color(31, 40, 52);
            GlobalStyles.TreeNodeStyle.HOVER_BACKGROUND_COLOR = Color.decode("#EBFAFC");
            GlobalStyles.TreeNodeStyle.SELECTED_FOREGROUND_COLOR = new Color(31, 40, 52);
            GlobalStyles.TreeNodeStyle.SELECTED_BACKGROUND_COLOR = Color.decode("#8EB8CF");
            GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_FOREGROUND_COLOR = new Color(62, 80, 104);
            GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_BACKGROUND_COLOR = Color.decode("#D8DDE4");

            GlobalStyles.NavigatorStyle.HEADER_BACKGROUND_COLOR = new Color(245, 246, 248);

            GlobalStyles.NavigatorWithSearchBar.BACKGROUND_COLOR = Color.decode("#F5F6F8");

            GlobalStyles.SplitPane.DEFAULT_BACKGROUND_COLOR = Color.WHITE;

            GlobalStyles.SearchField.BORDER_COLOR = new Color(215, 215, 215);
            GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR = new Color(182, 190, 203);

            GlobalStyles.Borders.ENABLED_COLOR = Color.decode("#8E99AB");
            GlobalStyles.Borders.HOVERED_COLOR = Color.decode("#00A0B4");
            // Taken from a GlobalStyles getter instead of a literal, so it uses whatever that
            // getter returns at this moment.
            GlobalStyles.Borders.DEFAULT_COLOR = GlobalStyles.getDefaultBorderColor();
            GlobalStyles.Borders.SELECTED_COLOR = Color.decode("#8EB8CF");

            GlobalStyles.Button.ENABLED_COLOR_WHITE = Color.WHITE;
            GlobalStyles.Button.ENABLED_BORDER_COLOR_WHITE = Color.decode("#8E99AB");
            GlobalStyles.Button.ENABLED_TEXT_COLOR_WHITE = Color.decode("#00A0B4");

            GlobalStyles.Button.DISABLED_COLOR = Color.decode("#E8EBEF");
            // The disabled border is given the same color as the disabled fill.
            GlobalStyles.Button.DISABLED_BORDER_COLOR = GlobalStyles.Button.DISABLED_COLOR;
            GlobalStyles.Button.DISABLED_TEXT_COLOR = Color.decode("#758491");

            GlobalStyles.Button.HOVERED_COLOR_WHITE = Color.decode("#EAF7F9");
            // The hovered border reuses the enabled text color from two lines up, so the two
            // match.
            GlobalStyles.Button.HOVERED_BORDER_COLOR_WHITE =
                    GlobalStyles.Button.ENABLED_TEXT_COLOR_WHITE;
            GlobalStyles.Button.HOVERED_TEXT_COLOR_WHITE = Color.decode("#008A9C");

            GlobalStyles.Button.DISABLED_COLOR_USUAL = Color.WHITE;
            GlobalStyles.Button.DISABLED_BORDER_COLOR_USUAL = Color.decode("#7B899E");
            GlobalStyles.Button.DISABLED_TEXT_COLOR_USUAL = Color.decode("#7B899E");

            GlobalStyles.Button.DISABLED_COLOR_PRIMARY = Color.decode("#D8DDE4");
            GlobalStyles.Button.DISABLED_BORDER_COLOR_PRIMARY = GlobalStyles.Button.DISABLED_COLOR_PRIMARY;
            GlobalStyles.Button.DISABLED_TEXT_COLOR_PRIMARY = Color.decode("#8E99AB");

            GlobalStyles.Assertion.VALID_STATUS_COLOR = Color.decode("#EDF4E5");
            GlobalStyles.Assertion.FAILED_STATUS_COLOR = Color.decode("#F8E5E5");
            GlobalStyles.Assertion.UNKNOWN_STATUS_COLOR = Color.decode("#E8EBEF");

            // Comes from GlobalColors rather than a literal in this method.
            GlobalStyles.TabbedPaneControl.UNSELECTED_ITEM_BACKGROUND_COLOR = GlobalColors.SNOW_WHITE_COLOR;

            // Reads Fonts.LIGHT_COLOR as set earlier in this branch. CONTROL_TITLE_COLOR on the
            // next line is not assigned in this method, so it passes on whatever value that field
            // already holds.
            GlobalStyles.KafkaMessagePanel.HEADER_TITLE_COLOR = GlobalStyles.Fonts.LIGHT_COLOR;
            GlobalStyles.KafkaMessagePanel.MESSAGE_TITLE_COLOR = GlobalStyles.Fonts.CONTROL_TITLE_COLOR;
            GlobalStyles.KafkaRSyntaxArea.BACKGROUND_COLOR = Color.WHITE;
            GlobalStyles.KafkaRSyntaxArea.FOREGROUND_COLOR = new Color(0, 0, 0);
            GlobalStyles.KafkaRSyntaxArea.CARET_COLOR = new Color(0, 0, 0);
            GlobalStyles.KafkaRSyntaxArea.MATCHED_BRACKET_BORDER_COLOR = new Color(0, 0, 128);
            GlobalStyles.KafkaRSyntaxArea.CURRENT_LINE_COLOR = GlobalStyles.KafkaRSyntaxArea.BACKGROUND_COLOR;
            GlobalStyles.KafkaRSyntaxArea.MATCHED_BRACKET_BG_COLOR = new Color(234,234,255);
            GlobalStyles.KafkaRSyntaxArea.SELECTION_COLOR = new Color(200,200,255);
            // These five syntax-scheme colors come from the default palette; the dark branch fills
            // the same five from the dark palette.
            GlobalStyles.KafkaRSyntaxArea.SCHEME_LITERAL_STRING_COLOR = DefaultThemePalette.RSyntaxTextAreaSyntax.LITERAL_STRING_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_LITERAL_NUMBER_COLOR = DefaultThemePalette.RSyntaxTextAreaSyntax.LITERAL_NUMBER_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_VARIABLE_COLOR = DefaultThemePalette.RSyntaxTextAreaSyntax.VARIABLE_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_ERROR_COLOR = DefaultThemePalette.RSyntaxTextAreaSyntax.ERROR_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_SEPARATOR = DefaultThemePalette.RSyntaxTextAreaSyntax.SEPARATOR_COLOR;
        } else {
            // Dark branch. The setters run first because getDefaultSelectedColor and
            // getDefaultFontColor are read back further down this branch.
            GlobalStyles.setDefaultPanelBackgroundColor(Color.BLACK);
            GlobalStyles.setToolbarBackgroundColor(new Color(5, 6, 8));
            GlobalStyles.setActiveBackgroundColor(new Color(5, 1, 1));
            GlobalStyles.setDefaultFontColor(Color.WHITE);
            GlobalStyles.setEmptyPanelBackgroundColor(Color.BLACK);
            GlobalStyles.setDefaultSelectedColor(Color.decode("#3C4E66"));

            // These Common fields are read by much of the rest of this branch and by the shared
            // tail, so they must stay ahead of those reads.
            GlobalStyles.Common.BACKGROUND_COLOR = Color.decode("#1F2834");
            GlobalStyles.Common.BACKGROUND_HOVERED_COLOR = Color.decode("#536B8C");
            // Reads back the selected color passed to setDefaultSelectedColor a few lines up.
            GlobalStyles.Common.BACKGROUND_SELECTED_COLOR = GlobalStyles.getDefaultSelectedColor();
            GlobalStyles.Common.BACKGROUND_SELECTED_PANEL_COLOR = Color.BLACK;
            GlobalStyles.Common.BACKGROUND_DISABLED_COLOR = Color.decode("#1F2834");
            GlobalStyles.Common.ENABLED_TEXT_COLOR = Color.decode("#E8EBEF");
            GlobalStyles.Common.SOAPUI_THEME_BACKGROUND_COLOR = Color.decode("#1F2834");
            GlobalStyles.Common.INSPECTOR_HEADER_BACKGROUND = GlobalStyles.Common.BACKGROUND_COLOR;
            // TextField.ENABLED_COLOR below copies this fill.
            GlobalStyles.Common.TEXT_FIELD_BACKGROUND = Color.decode("#1A212B");
            GlobalStyles.Common.EXTERNAL_LINK_FOREGROUND = DarkThemePalette.EXTERNAL_LINK;
            GlobalStyles.Common.BORDER_COLOR_SELECTED = Color.decode("#7B899E");
            GlobalStyles.Common.LIGHT_BORDER_COLOR = Color.decode("#4B5662");

            GlobalStyles.Text.HEADER_COLOR = Color.WHITE;
            GlobalStyles.Dialog.DARK_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

            GlobalStyles.Button.ENABLED_COLOR_USUAL = Color.decode("#1F2834");

            GlobalStyles.TextField.ENABLED_COLOR = GlobalStyles.Common.TEXT_FIELD_BACKGROUND;

            GlobalStyles.ComboBox.ENABLED_COLOR = GlobalStyles.Common.TEXT_FIELD_BACKGROUND;
            GlobalStyles.ComboBox.BACKGROUND_HOVERED_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
            GlobalStyles.ComboBox.FOREGROUND_HOVERED_COLOR = Color.WHITE;
            GlobalStyles.ComboBox.SELECTED_COLOR = GlobalStyles.Common.BACKGROUND_SELECTED_COLOR;
            GlobalStyles.ComboBox.FOREGROUND_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
            GlobalStyles.ComboBox.BORDER_COLOR = Color.decode("#445873");

            GlobalStyles.CheckBoxes.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

            // The UIManager key ComboBox.disabledBackground in the shared tail reads this field.
            GlobalStyles.ComboBox.DISABLED_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.Toolbar.ENABLED_COLOR = Color.BLACK;

            GlobalStyles.Fonts.REGULAR_COLOR = Color.WHITE;
            GlobalStyles.Fonts.LIGHT_COLOR = Color.LIGHT_GRAY;

            GlobalStyles.Table.HEADER_ALT_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.Table.HEADER_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            // One hover color serves hovered, locked-hovered and selected rows in this theme,
            // through the two copies that follow.
            GlobalStyles.Table.HOVERED_BACKGROUND_COLOR = new Color(60, 78, 102);
            GlobalStyles.Table.LOCKED_HOVERED_BACKGROUND_COLOR =
                    GlobalStyles.Table.HOVERED_BACKGROUND_COLOR;
            GlobalStyles.Table.SELECTED_BACKGROUND_COLOR = GlobalStyles.Table.HOVERED_BACKGROUND_COLOR;
            GlobalStyles.Table.EDITED_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.Table.FOREGROUND_COLOR = Color.WHITE;
            GlobalStyles.Table.HOVERED_FOREGROUND_COLOR = GlobalStyles.Table.FOREGROUND_COLOR;
            GlobalStyles.Table.EDITED_FOREGROUND_COLOR = GlobalStyles.Table.FOREGROUND_COLOR;

            // Tree borders and node separators take GlobalStyles.getTransparent() here, where the
            // light branch uses fixed RGB colors.
            GlobalStyles.TreeStyle.OUTER_BORDER_COLOR = GlobalStyles.getTransparent();
            GlobalStyles.TreeStyle.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.TreeStyle.BORDER_COLOR = GlobalStyles.getTransparent();
            GlobalStyles.TreeStyle.SELECTED_ROOT_FOREGROUND_COLOR = new Color(0, 160, 180);

            // Node foreground follows the base text color, and the hover, selected and
            // inactive-selected entries chain off it in order. Each must stay after the one it
            // copies.
            GlobalStyles.TreeNodeStyle.FOREGROUND_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
            GlobalStyles.TreeNodeStyle.SEPARATOR_COLOR = GlobalStyles.getTransparent();
            GlobalStyles.TreeNodeStyle.HOVER_FOREGROUND_COLOR =
                    GlobalStyles.TreeNodeStyle.FOREGROUND_COLOR;
            GlobalStyles.TreeNodeStyle.HOVER_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
            GlobalStyles.TreeNodeStyle.SELECTED_FOREGROUND_COLOR =
                    GlobalStyles.TreeNodeStyle.FOREGROUND_COLOR;
            GlobalStyles.TreeNodeStyle.SELECTED_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_SELECTED_COLOR;
            GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_FOREGROUND_COLOR =
                    GlobalStyles.TreeNodeStyle.SELECTED_FOREGROUND_COLOR;
            GlobalStyles.TreeNodeStyle.INACTIVE_SELECTED_BACKGROUND_COLOR =
                    GlobalStyles.TreeNodeStyle.SELECTED_BACKGROUND_COLOR;

            GlobalStyles.NavigatorStyle.HEADER_BACKGROUND_COLOR = Color.decode("#1E2733");

            GlobalStyles.NavigatorWithSearchBar.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

            GlobalStyles.SplitPane.DEFAULT_BACKGROUND_COLOR = Color.decode("#1E2733");

            GlobalStyles.MenuItems.MAINMENU_FOREGROUND = DarkThemePalette.Menu.COLOR_5;
            GlobalStyles.MenuItems.BACKGROUND = DarkThemePalette.Menu.COLOR_16;
            GlobalStyles.MenuItems.FOREGROUND = DarkThemePalette.Menu.COLOR_5;
            GlobalStyles.MenuItems.SELECTION_BACKGROUND = DarkThemePalette.Menu.COLOR_17;
            GlobalStyles.MenuItems.SELECTION_FOREGROUND = DarkThemePalette.Menu.COLOR_21;
            GlobalStyles.MenuItems.DISABLED_FOREGROUND = GlobalStyles.Button.DISABLED_TEXT_COLOR;

            GlobalStyles.AutomationPanel.PANEL_BACKGROUND_COLOR = Color.BLACK;
            GlobalStyles.Wizard.COMMON_ASSERTION_ITEM_BACKGROUND = new Color(11, 11, 11);
            // Selector fill and selector border share one palette entry.
            GlobalStyles.Wizard.SELECTOR_BACKGROUND = DarkThemePalette.COLOR_27;
            GlobalStyles.Wizard.SELECTOR_BORDER_COLOR = DarkThemePalette.COLOR_27;
            // Reads back the font color passed to setDefaultFontColor at the top of this branch.
            GlobalStyles.Wizard.HEADER_COLOR = GlobalStyles.getDefaultFontColor();
            GlobalStyles.Wizard.SELECT_BUTTON_BACKGROUND_COLOR = Color.decode("#006d84");
            GlobalStyles.Wizard.SELECT_BUTTON_FOREGROUND_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
            GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_BACKGROUND_COLOR = Color.decode("#00849e");
            GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_FOREGROUND_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
            // Both borders copy the fills set just above, so select-button borders match their
            // fills when normal and when hovered.
            GlobalStyles.Wizard.SELECT_BUTTON_BORDER_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_BACKGROUND_COLOR;
            GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_BORDER_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_BACKGROUND_COLOR;

            GlobalStyles.ManageResourcesDialog.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

            GlobalStyles.ProgressBar.FOREGROUND = Color.decode("#00A0CC");
            GlobalStyles.DescriptionPanel.BACKGROUND_COLOR = Color.decode("#3C4E66");
            // TILE_BACKGROUND holds a hex string, not a Color like the other fields here.
            GlobalStyles.Dashboard.TILE_BACKGROUND = "#1F2834";
            GlobalStyles.Common.HELP_LINK_PANEL_BORDER = GlobalStyles.Common.BACKGROUND_COLOR;

            GlobalStyles.RefactoringDefinition.TITLE_FOREGROUND = Color.LIGHT_GRAY;
            GlobalStyles.RefactoringDefinition.COLOR_OK = Color.WHITE;

            GlobalStyles.SearchField.BORDER_COLOR = new Color(75, 86, 98);
            // Placeholder text shares the search-field border color.
            GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR = GlobalStyles.SearchField.BORDER_COLOR;

            // All four border states take this single color, so hover and selection do not change
            // borders in this theme.
            GlobalStyles.Borders.ENABLED_COLOR = new Color(68, 88, 115);
            GlobalStyles.Borders.HOVERED_COLOR = GlobalStyles.Borders.ENABLED_COLOR;
            GlobalStyles.Borders.DEFAULT_COLOR = GlobalStyles.Borders.ENABLED_COLOR;
            GlobalStyles.Borders.SELECTED_COLOR = GlobalStyles.Borders.ENABLED_COLOR;

            GlobalStyles.Button.ENABLED_COLOR_WHITE = new Color(46, 58, 77);
            GlobalStyles.Button.ENABLED_BORDER_COLOR_WHITE = new Color(142, 153, 171);
            GlobalStyles.Button.ENABLED_TEXT_COLOR_WHITE = new Color(7, 206, 214);

            // Hovered white buttons follow the Common hover background and text colors set at the
            // start of this branch.
            GlobalStyles.Button.HOVERED_WHITE_BUTTON_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
            GlobalStyles.Button.HOVERED_WHITE_BUTTON_TEXT = GlobalStyles.Common.ENABLED_TEXT_COLOR;

            GlobalStyles.Button.DISABLED_COLOR = new Color(75, 86, 98);
            GlobalStyles.Button.DISABLED_BORDER_COLOR = GlobalStyles.Button.DISABLED_COLOR;
            GlobalStyles.Button.DISABLED_TEXT_COLOR = new Color(177, 186, 198);

            GlobalStyles.Button.HOVERED_COLOR_WHITE = new Color(60, 78, 102);
            GlobalStyles.Button.HOVERED_BORDER_COLOR_WHITE =
                    GlobalStyles.Button.ENABLED_BORDER_COLOR_WHITE;
            GlobalStyles.Button.HOVERED_TEXT_COLOR_WHITE = new Color(214, 219, 224);

            // Usual disabled buttons reuse the generic disabled fill and border from just above.
            GlobalStyles.Button.DISABLED_COLOR_USUAL = GlobalStyles.Button.DISABLED_COLOR;
            GlobalStyles.Button.DISABLED_BORDER_COLOR_USUAL = GlobalStyles.Button.DISABLED_BORDER_COLOR;
            GlobalStyles.Button.DISABLED_TEXT_COLOR_USUAL = Color.decode("#7B899E");

            GlobalStyles.Button.DISABLED_COLOR_PRIMARY = new Color(75, 86, 98);
            GlobalStyles.Button.DISABLED_BORDER_COLOR_PRIMARY =
                    GlobalStyles.Button.DISABLED_COLOR_PRIMARY;
            GlobalStyles.Button.DISABLED_TEXT_COLOR_PRIMARY = new Color(177, 186, 198);

            GlobalStyles.Assertion.VALID_STATUS_COLOR = Color.decode("#375244");
            GlobalStyles.Assertion.FAILED_STATUS_COLOR = Color.decode("#532E35");
            // Unknown status shares the palette entry used by the wizard selector.
            GlobalStyles.Assertion.UNKNOWN_STATUS_COLOR = DarkThemePalette.COLOR_27;

            GlobalStyles.TabbedPaneControl.UNSELECTED_ITEM_BACKGROUND_COLOR =
                    Color.decode("#263140");

            GlobalStyles.KafkaMessagePanel.HEADER_TITLE_COLOR =
                    Color.decode("#B6BECB");
            GlobalStyles.KafkaMessagePanel.MESSAGE_TITLE_COLOR =
                    Color.decode("#E8EBEF");
            // Background and current-line highlight both use Common.BACKGROUND_COLOR, so the
            // current line is not set apart from the rest of the text.
            GlobalStyles.KafkaRSyntaxArea.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.KafkaRSyntaxArea.FOREGROUND_COLOR = Color.WHITE;
            GlobalStyles.KafkaRSyntaxArea.CARET_COLOR = Color.WHITE;
            GlobalStyles.KafkaRSyntaxArea.MATCHED_BRACKET_BORDER_COLOR = Color.WHITE;
            GlobalStyles.KafkaRSyntaxArea.CURRENT_LINE_COLOR =
                    GlobalStyles.Common.BACKGROUND_COLOR;
            GlobalStyles.KafkaRSyntaxArea.MATCHED_BRACKET_BG_COLOR =
                    GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SELECTION_COLOR = GlobalStyles.defaultSelectedColor();
            GlobalStyles.KafkaRSyntaxArea.SCHEME_LITERAL_STRING_COLOR = DarkThemePalette.RSyntaxTextAreaSyntax.LITERAL_STRING_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_LITERAL_NUMBER_COLOR = DarkThemePalette.RSyntaxTextAreaSyntax.LITERAL_NUMBER_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_VARIABLE_COLOR = DarkThemePalette.RSyntaxTextAreaSyntax.VARIABLE_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_ERROR_COLOR = DarkThemePalette.RSyntaxTextAreaSyntax.ERROR_COLOR;
            GlobalStyles.KafkaRSyntaxArea.SCHEME_SEPARATOR = DarkThemePalette.RSyntaxTextAreaSyntax.SEPARATOR_COLOR;
        }

        // Shared tail, run for both themes. It derives values from whichever Common fields the
        // branch just set. Example: in light, TITLE_COLOR gets the ENABLED_TEXT_COLOR decoded from
        // "#1F2834", in dark the one decoded from "#E8EBEF".
        GlobalStyles.Fonts.TITLE_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;

        // The locked table background copies the value assigned to BACKGROUND_COLOR on this line.
        GlobalStyles.Table.BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
        GlobalStyles.Table.LOCKED_BACKGROUND_COLOR = GlobalStyles.Table.BACKGROUND_COLOR;

        // These come after the branch. For both themes, the combo-box enabled and toolbar values
        // left by this method are the base Common colors, whatever a branch assigned earlier.
        GlobalStyles.ComboBox.ENABLED_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;
        GlobalStyles.ComboBox.HOVERED_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;

        GlobalStyles.Toolbar.ENABLED_TEXT_COLOR = GlobalStyles.Common.ENABLED_TEXT_COLOR;
        GlobalStyles.Toolbar.ENABLED_COLOR = GlobalStyles.Common.BACKGROUND_COLOR;

        // Primary-button hover colors are identical in both themes.
        GlobalStyles.Button.HOVERED_COLOR_PRIMARY = Color.decode("#00586B");
        GlobalStyles.Button.HOVERED_BORDER_COLOR_PRIMARY = GlobalStyles.Button.HOVERED_COLOR_PRIMARY;
        GlobalStyles.Button.HOVERED_TEXT_COLOR_PRIMARY = Color.WHITE;

        // Stores the base text color in the Swing defaults table under each component's foreground
        // key. Components created afterwards pick these up through their look-and-feel. Ones
        // already on screen keep their old colors until their UI is reinstalled.
        UIManager.put("Panel.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Button.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Panel.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("MenuBar.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ComboBox.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("List.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Table.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Table.dropCellForeground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("TableHeader.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ToolBar.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        // Tab foreground is fixed black for both themes instead of following the base text color.
        UIManager.put("TabbedPane.foreground", Color.BLACK);
        UIManager.put("Label.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("CheckBox.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Desktop.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ProgressBar.foreground", GlobalStyles.ProgressBar.FOREGROUND);
        UIManager.put("InternalFrame.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("SplitPane.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ScrollBar.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Spinner.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("OptionPane.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("OptionPane.messageForeground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ToggleButton.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("Slider.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("RadioButton.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("ScrollPane.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("TextArea.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("TextField.foreground", GlobalStyles.Common.ENABLED_TEXT_COLOR);
        UIManager.put("TextField.caretForeground", GlobalStyles.Common.ENABLED_TEXT_COLOR);

        // Background keys take the base background. The disabled combo box reads
        // ComboBox.DISABLED_BACKGROUND_COLOR, and the progress bar reads its own style field.
        UIManager.put("Button.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Panel.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("MenuBar.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ComboBox.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ComboBox.disabledBackground", GlobalStyles.ComboBox.DISABLED_BACKGROUND_COLOR);
        UIManager.put("List.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Table.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Table.dropCellBackground", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("TableHeader.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ToolBar.background", GlobalStyles.Common.BACKGROUND_COLOR);
        // The tab area background is a fixed light gray for both themes, while the selected tab
        // follows the base background.
        UIManager.put("TabbedPane.background", Color.LIGHT_GRAY);
        UIManager.put("TabbedPane.selected", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Label.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("CheckBox.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Desktop.background", GlobalStyles.Common.BACKGROUND_COLOR);
        // ProgressBar.BACKGROUND is not assigned in this method, so this key gets whatever value
        // that field holds.
        UIManager.put("ProgressBar.background", GlobalStyles.ProgressBar.BACKGROUND);
        UIManager.put("InternalFrame.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("SplitPane.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ScrollBar.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Spinner.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("OptionPane.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ToggleButton.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("Slider.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("RadioButton.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("ScrollPane.background", GlobalStyles.Common.BACKGROUND_COLOR);
        UIManager.put("TextField.background", GlobalStyles.Common.BACKGROUND_COLOR);

        // Tree keys use the tree-style background: the dark branch copies it from Common, the
        // light branch sets a fixed RGB value.
        UIManager.put("Tree.background", GlobalStyles.TreeStyle.BACKGROUND_COLOR);
        UIManager.put("Tree.textBackground", GlobalStyles.TreeStyle.BACKGROUND_COLOR);
    }

    /**
     * Resolves the effective theme to light or dark. If the core's theme feature check reports
     * disabled, the answer is light regardless of the setting. Otherwise only a stored value
     * matching "Dark" gives false; "Light", "Auto" and any other text give true. Example: with no
     * stored value the lookup returns the default "Auto", which does not match "Dark", so the
     * result is light.
     */
    public static boolean isLightTheme() {
        if (!ApplicationEnvironment.getSoapUICore().getOptimizelyManager().isThemeEnabled()) {
            return true;
        }
        // Calls ThemeType.equals(String), an overload that compares the stored string with the
        // display name "Dark".
        return !ThemeType.THEME_DARK.equals(ApplicationEnvironment.getSettings()
                .getString(UISettings.THEME, ThemeType.THEME_AUTO.toString()));
    }

    /**
     * Theme choices, each carrying the display string that the stored theme value is compared
     * with.
     */
    public enum ThemeType {
        THEME_LIGHT("Light"),
        THEME_DARK("Dark"),
        THEME_AUTO("Auto");

        /**
         * Display string used both for comparison and as toString's result.
         */
        private String strRepresentation;

        ThemeType(String strRepresentation) {
            this.strRepresentation = strRepresentation;
        }

        /**
         * Overloads rather than overrides equals because it takes a String. A call with a
         * ThemeType or other Object argument goes to the inherited Enum.equals instead. The
         * comparison is delegated to StringUtils.sameString with the display string.
         */
        public boolean equals(String other) {
            return StringUtils.sameString(other, strRepresentation);
        }

        /**
         * Returns the display string instead of the constant name; for example, THEME_AUTO gives
         * "Auto". isLightTheme depends on this for the default it passes to the settings lookup.
         */
        @Override
        public String toString() {
            return strRepresentation;
        }
    }

}
